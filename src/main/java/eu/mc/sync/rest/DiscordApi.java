/*
 * Builds the REST side of the Discord link once and exposes narrow entry points to it. The
 * constructor creates a single Gson, connection service, response reader and message dispatcher.
 * It passes them to the batch, message, stream and command services, so all of them share one HTTP
 * setup and one deduplication memory. The public methods only forward to the matching service.
 */
package eu.mc.sync.rest;

import com.google.gson.Gson;

import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.logic.services.command.RemoteCommandService;
import eu.mc.sync.logic.services.message.DiscordMessageDispatcher;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.service.CommandService;
import eu.mc.sync.rest.service.HttpConnectionService;
import eu.mc.sync.rest.service.HttpResponseReader;
import eu.mc.sync.rest.service.InteractionBatchService;
import eu.mc.sync.rest.service.MessageService;
import eu.mc.sync.rest.service.SendOutcome;
import eu.mc.sync.rest.service.StreamService;
import eu.mc.sync.rest.util.JsonUtils;

import java.util.List;

public class DiscordApi {

    private final InteractionBatchService interactionBatchService;
    private final MessageService messageService;
    private final StreamService streamService;
    private final RemoteCommandService commandService;

    public DiscordApi(PlatformAdapter platform) {
        Gson gson = JsonUtils.createGson();
        HttpConnectionService connections = new HttpConnectionService(platform);
        HttpResponseReader reader = new HttpResponseReader();
        // Message polling and the stream both get this same dispatcher. A message that arrives
        // both ways is therefore broadcast once, because its created time plus its text is already
        // remembered.
        DiscordMessageDispatcher dispatcher = new DiscordMessageDispatcher(platform);

        // Entsteht zuerst: Strom und Nachrichtendienst brauchen ihn.
        commandService = new RemoteCommandService(platform,
                new CommandService(platform, gson, connections, reader));

        interactionBatchService =
                new InteractionBatchService(platform, gson, connections, reader);
        // The callback drains pending remote commands. It reads the commandService field, which is
        // already assigned by this point.
        messageService =
                new MessageService(platform, gson, connections, reader, dispatcher,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Ausstehende Befehle abarbeiten.
                                commandService.drainPending();
                            }
                        });
        streamService =
                new StreamService(platform, gson, connections, reader, dispatcher, commandService);
    }

    public SendOutcome sendInteractionBatch(List<InteractionTO> interactions, String batchId) {
        return interactionBatchService.sendInteractionBatch(interactions, batchId);
    }

    public int broadcastMessagesFromDiscord() {
        return messageService.broadcastMessagesFromDiscord();
    }

    /**
     * Wartet auf Nachrichten aus Discord und spielt sie aus.
     */
    public int awaitMessagesFromDiscord() {
        return messageService.awaitMessagesFromDiscord();
    }

    /**
     * Startet den Nachrichtenstrom.
     */
    public void startMessageStream() {
        streamService.start();
    }

    /**
     * The stream is stopped before the command service it feeds. The batch and message services
     * are not stopped here.
     */
    public void shutdown() {
        streamService.stop();
        commandService.shutdown();
    }

    /**
     * Fuer {@code /mcsync status}.
     */
    public boolean isMessageStreamConnected() {
        return streamService.isConnected();
    }

    /**
     * Wie oft der Nachrichtenstrom verbunden wurde.
     */
    public long messageStreamConnectCount() {
        return streamService.connectCount();
    }
}
