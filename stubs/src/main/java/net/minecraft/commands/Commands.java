// Stand-in for Minecraft's command manager: holds the Brigadier dispatcher; console commands are
// printed with the thread that runs them, not carried out.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class Commands {

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Only prints; Minecraft runs the command.
        System.out.println("console: " + command + " [" + Thread.currentThread().getName() + "]");
    }

    public enum CommandSelection {
        DEDICATED
    }
}
