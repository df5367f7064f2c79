/*
 * Registers a /mcsync command with status and mute subcommands through Fabric's command
 * registration callback. status builds its lines from whether the shared common instance reports a
 * connected stream, whether a non-empty token is set, and the platform's command and update modes.
 * mute toggles a mute entry keyed by the executing player's name and tells them the new state.
 * Either subcommand may find common() null: status then reports the stream as not connected, and
 * mute does nothing.
 */
package eu.mc.sync.fabriclike;

import com.mojang.brigadier.Command;

import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.services.player.McSyncStatus;
import eu.mc.sync.platform.PlatformAdapter;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class FabricLikeCommands {

    private FabricLikeCommands() {
    }

    /** {@code /mcsync status} and {@code /mcsync mute}. */
    public static void register(PlatformAdapter platform) {
        // Token and modes are read inside each execution rather than here, so changed settings
        // show without registering again.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("mcsync")
                        .then(Commands.literal("status").executes(context -> {
                            McSyncCommon common = FabricLikeEntrypoint.common();
                            String token = platform.getApiToken();
                            for (String line : McSyncStatus.lines(
                                    common != null && common.isStreamConnected(),
                                    token != null && !token.isEmpty(),
                                    platform.getCommandMode(), platform.getUpdateMode())) {
                                context.getSource().sendSystemMessage(Component.literal(line));
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                        .then(Commands.literal("mute").executes(context -> {
                            CommandSourceStack source = context.getSource();
                            ServerPlayer player = source.getPlayer();
                            McSyncCommon common = FabricLikeEntrypoint.common();
                            // Returning 0 reports failure to Brigadier. A source that is not a
                            // player, such as the console, gets no message at all.
                            if (player == null || common == null) {
                                return 0;
                            }
                            // The returned flag is the new state: true means Discord chat is now
                            // hidden for this player.
                            boolean muted = common.mutes().toggle(player.getName().getString());
                            source.sendSystemMessage(Component.literal(muted
                                    ? "§9[MC-Sync] §7Discord-Chat ist fuer dich jetzt stumm."
                                    : "§9[MC-Sync] §7Discord-Chat wird dir wieder angezeigt."));
                            return Command.SINGLE_SUCCESS;
                        }))));
    }
}
