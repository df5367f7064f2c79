// Stand-in for Minecraft's advancement holder: only its id.
package net.minecraft.advancements;

public class AdvancementHolder {

    private final String id;

    public AdvancementHolder(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
