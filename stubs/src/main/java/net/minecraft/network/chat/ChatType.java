// Stand-in for Minecraft's chat type: a type only.
package net.minecraft.network.chat;

public final class ChatType {

    private ChatType() {
    }

    public static final class Bound {
    }
}
