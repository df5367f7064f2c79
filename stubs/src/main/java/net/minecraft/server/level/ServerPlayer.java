// Stand-in for Minecraft's player: a name, and what it is sent is printed.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {

    private final String name;

    public ServerPlayer(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public void sendSystemMessage(Component message) {
        System.out.println("to " + name + ": " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }
}
