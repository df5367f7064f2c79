/*
 * Turns server start and stop, console lines and player join, quit, death, chat and advancement
 * events into InteractionTO records, and queues each one on a BatchService. Every record carries
 * an actor (a player name, the fixed SERVER label or a console level) and a timestamp taken from
 * TimestampService at the moment of handling. It also carries a type tag such as "join" or
 * "death", and a text. Nothing is sent from here: the BatchService created in the constructor owns
 * delivery through the DiscordApi, and shutdown forwards to it.
 */
package eu.mc.sync.logic.services.interaction;

import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;
import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.logic.services.advancement.AdvancementKeyTranslationService;
import eu.mc.sync.logic.services.batch.BatchService;
import eu.mc.sync.logic.services.general.TimestampService;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.DiscordApi;

/**
 * Logic-interne Aufnahme aller Interactions. Leitet sie an den BatchService
 * weiter.
 */
public class InteractionService {

    private final DiscordApi api;
    private final BatchService batchService;

    /** Kennung des Servers selbst, fuer Ereignisse ohne Spieler. */
    private static final String SERVER = "Server";

    /**
     * Each instance builds its own BatchService from the given api and platform, so the queue
     * lives and dies with this object.
     */
    public InteractionService(PlatformAdapter platform, DiscordApi api) {
        this.api = api;
        this.batchService = new BatchService(api, platform);
    }

    public void handleServerStart() {
        batchService.queueInteraction(new InteractionTO(
                SERVER, TimestampService.get(), "server_start", "started"));
    }

    public void handleServerStop() {
        batchService.queueInteraction(new InteractionTO(
                SERVER, TimestampService.get(), "server_stop", "stopped"));
    }

    /**
     * The level fills the actor slot that player events fill with a name, so a line logged at INFO
     * is queued with actor "INFO" and type "console".
     */
    public void handleConsoleLine(String level, String message) {
        // Ohne Level wird die Zeile als Warnung gemeldet.
        batchService.queueInteraction(new InteractionTO(
                level == null ? "WARNING" : level, TimestampService.get(), "console", message));
    }

    public void handleJoin(PlayerJoinEvent event) {
        InteractionTO interaction = new InteractionTO(
                event.getPlayerName(), TimestampService.get(), "join", "joined the server");
        batchService.queueInteraction(interaction);
    }

    public void handleQuit(PlayerQuitEvent event) {
        InteractionTO interaction = new InteractionTO(
                event.getPlayerName(), TimestampService.get(), "leave", "left the server");
        batchService.queueInteraction(interaction);
    }

    public void handleDeath(PlayerDeathEvent event) {
        InteractionTO interaction = new InteractionTO(
                event.getPlayerName(), TimestampService.get(), "death",
                event.getDeathMessage());
        batchService.queueInteraction(interaction);
    }

    public void handleChat(ChatEvent event) {
        InteractionTO interaction = new InteractionTO(
                event.getPlayerName(), TimestampService.get(), "message",
                event.getMessage());
        batchService.queueInteraction(interaction);
    }

    /**
     * Rezept-Freischaltungen werden nicht gemeldet; alle anderen Fortschritte
     * werden mit uebersetzbarem Schluessel statt Rohschluessel gemeldet.
     */
    public void handleAdvancement(PlayerAdvancementDoneEvent event) {
        // Because this check comes first, a recipe unlock returns before translation and before a
        // timestamp is taken, so it never reaches the queue.
        if (AdvancementKeyTranslationService.isRecipeUnlock(event.getAdvancementKey())) {
            return;
        }

        String translatableKey = AdvancementKeyTranslationService.translateToTranslatableKey(
                event.getAdvancementKey());

        InteractionTO interaction = new InteractionTO(
                event.getPlayerName(), TimestampService.get(), "advancement",
                translatableKey);
        batchService.queueInteraction(interaction);
    }

    /** Faehrt den BatchService herunter. */
    public void shutdown() {
        // Only the batch service is stopped here; the DiscordApi passed in is left running for its
        // owner to shut down.
        batchService.shutdown();
    }
}
