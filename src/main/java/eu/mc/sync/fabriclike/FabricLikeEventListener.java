/*
 * Forwards four Fabric server events (join, disconnect, chat message and death) to the current
 * McSyncCommon as model events that carry plain strings. Each callback looks up the instance when
 * the event fires instead of capturing it at registration. Events fired while no server is running
 * are therefore dropped, and a restarted server's new instance receives later events.
 */
package eu.mc.sync.fabriclike;

import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

public final class FabricLikeEventListener {

    private FabricLikeEventListener() {
    }

    /** Registers once; each event goes to the instance of the server that is running, if any. */
    public static void register() {

        // Player names are turned into plain strings with getString, so the events carry no
        // Minecraft text components.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            McSyncCommon common = FabricLikeEntrypoint.common();
            if (common != null) common.onJoin(new PlayerJoinEvent(
                    handler.getPlayer().getName().getString()
            ));
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            McSyncCommon common = FabricLikeEntrypoint.common();
            if (common != null) common.onQuit(new PlayerQuitEvent(
                    handler.getPlayer().getName().getString()
            ));
        });

        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, type) -> {
            McSyncCommon common = FabricLikeEntrypoint.common();
            // The decorated content is the message as shown in chat after server-side decoration,
            // not the raw text the player typed.
            if (common != null) common.onChat(new ChatEvent(
                    sender.getName().getString(),
                    message.decoratedContent().getString()
            ));
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            McSyncCommon common = FabricLikeEntrypoint.common();
            // AFTER_DEATH fires for every living entity, so the pattern match keeps players only;
            // the death message is then localized against that player.
            if (common != null && entity instanceof ServerPlayer player) {
                common.onDeath(new PlayerDeathEvent(
                        player.getName().getString(),
                        source.getLocalizedDeathMessage(player).getString()
                ));
            }
        });

    }
}
