/*
 * Each handler first logs a short line when dev mode is on, then passes the same event object
 * unchanged to the interaction service. The class keeps no state beyond its two references.
 * Because the dev-mode flag is asked from the platform on every call, a changed setting applies to
 * the next event.
 */
package eu.mc.sync.logic.service;

import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;
import eu.mc.sync.logic.services.interaction.InteractionService;
import eu.mc.sync.platform.PlatformAdapter;

/**
 * Takes the platform's player events and hands each one on to the {@link InteractionService}.
 */
public class EventCoordinator {

    private final PlatformAdapter platform;
    private final InteractionService interactionService;

    public EventCoordinator(PlatformAdapter platform, InteractionService interactionService) {
        this.platform = platform;
        this.interactionService = interactionService;
    }

    public void handleJoin(PlayerJoinEvent event) {
        logIfDevMode("Join: " + event.getPlayerName());
        interactionService.handleJoin(event);
    }

    public void handleQuit(PlayerQuitEvent event) {
        logIfDevMode("Quit: " + event.getPlayerName());
        interactionService.handleQuit(event);
    }

    public void handleDeath(PlayerDeathEvent event) {
        logIfDevMode("Death: " + event.getPlayerName());
        interactionService.handleDeath(event);
    }

    public void handleChat(ChatEvent event) {
        // Only the player's name is logged, never the chat text itself.
        logIfDevMode("Chat: " + event.getPlayerName());
        interactionService.handleChat(event);
    }

    public void handleAdvancement(PlayerAdvancementDoneEvent event) {
        logIfDevMode("Advancement: " + event.getPlayerName() + " " + event.getAdvancementKey());
        interactionService.handleAdvancement(event);
    }

    private void logIfDevMode(String message) {
        // Queried per event rather than cached, so logging follows the platform's current setting.
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
