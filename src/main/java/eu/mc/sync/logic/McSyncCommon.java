/*
 * Holds one server session's services and gives the platform layer a single object to call. The
 * constructor builds the DiscordApi, mute list, interaction and downstream services, event
 * coordinator and update checker, all sharing the same platform adapter. init starts the services
 * and shutdown stops them. The on* methods pass player and chat events to the coordinator, and
 * console lines go to the interaction service.
 */
package eu.mc.sync.logic;

import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;
import eu.mc.sync.logic.service.DownstreamService;
import eu.mc.sync.logic.service.EventCoordinator;
import eu.mc.sync.logic.services.interaction.InteractionService;
import eu.mc.sync.logic.services.player.DiscordChatMutes;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.DiscordApi;
import eu.mc.sync.rest.util.JsonUtils;
import eu.mc.sync.update.UpdateService;

public class McSyncCommon {

    private final PlatformAdapter platform;
    private final DiscordApi api;
    private final InteractionService interactionService;
    private final DownstreamService downstreamService;
    private final EventCoordinator eventCoordinator;
    private final UpdateService updateService;
    private final DiscordChatMutes mutes;

    public McSyncCommon(PlatformAdapter platform) {
        this.platform = platform;
        this.api = new DiscordApi(platform);
        this.mutes = new DiscordChatMutes(platform.muteStore());
        this.interactionService = new InteractionService(platform, api);
        this.downstreamService = new DownstreamService(platform, api);
        // The coordinator takes the interaction service, so that service has to be constructed
        // first.
        this.eventCoordinator = new EventCoordinator(platform, interactionService);
        this.updateService = new UpdateService(platform, JsonUtils.createGson());
    }

    public void init() {
        // BuildInfo's toString supplies the mod version, loader and Minecraft version for this
        // line.
        logIfDevMode("Initializing " + BuildInfo.get() + " ...");
        downstreamService.start();
        updateService.checkInBackground();
        interactionService.handleServerStart();
        logIfDevMode("McSync Common initialized successfully!");
    }

    public void shutdown() {
        logIfDevMode("Shutting down McSync Common...");
        // Stop handling runs before the interaction service shuts down. This reverses init, where
        // start handling comes last, and the downstream service is stopped after both.
        interactionService.handleServerStop();
        interactionService.shutdown();
        downstreamService.shutdown();
        logIfDevMode("McSync Common shut down successfully!");
    }

    public DiscordChatMutes mutes() {
        return mutes;
    }

    public boolean isStreamConnected() {
        return api.isMessageStreamConnected();
    }

    public void onConsoleLine(String level, String message) {
        interactionService.handleConsoleLine(level, message);
    }

    public void onJoin(PlayerJoinEvent event) {
        eventCoordinator.handleJoin(event);
    }

    public void onQuit(PlayerQuitEvent event) {
        eventCoordinator.handleQuit(event);
    }

    public void onDeath(PlayerDeathEvent event) {
        eventCoordinator.handleDeath(event);
    }

    public void onChat(ChatEvent event) {
        eventCoordinator.handleChat(event);
    }

    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        eventCoordinator.handleAdvancement(event);
    }

    /**
     * The progress messages from init and shutdown are logged only when the platform reports dev
     * mode; otherwise these lines are skipped.
     */
    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
