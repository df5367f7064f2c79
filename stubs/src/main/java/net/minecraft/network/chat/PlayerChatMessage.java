// Stand-in for Minecraft's signed chat message: only its text.
package net.minecraft.network.chat;

public class PlayerChatMessage {

    private final Component content;

    public PlayerChatMessage(Component content) {
        this.content = content;
    }

    public Component decoratedContent() {
        return content;
    }
}
