package eu.mc.sync.rest.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import eu.mc.sync.logic.model.rest.DiscordMessageTO;
import eu.mc.sync.logic.service.SchedulerService;
import eu.mc.sync.logic.services.general.BackoffPolicy;
import eu.mc.sync.logic.services.message.DiscordMessageDispatcher;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holt Discord-Nachrichten ueber {@code GET /messages}, der Rueckfallweg, wenn
 * der Strom nicht offen ist, und das Nachholen nach jeder neuen Verbindung.
 */
public class MessageService {

    /** Wie lange die API eine Antwort zurueckhalten darf, in Sekunden. */
    static final int WAIT_SECONDS = 25;

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader reader;
    private final DiscordMessageDispatcher dispatcher;
    private final Runnable onCommandsPending;

    /** Wie lange nach einem Fehler gewartet wird (5s bis 2min). */
    private final BackoffPolicy backoff =
            new BackoffPolicy(TimeUnit.SECONDS.toMillis(5), TimeUnit.MINUTES.toMillis(2));

    public MessageService(PlatformAdapter platform, Gson gson, HttpConnectionService connections,
                          HttpResponseReader reader, DiscordMessageDispatcher dispatcher,
                          Runnable onCommandsPending) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.reader = reader;
        this.dispatcher = dispatcher;
        this.onCommandsPending = onCommandsPending;
    }

    /**
     * Holt die wartenden Nachrichten und spielt sie aus.
     *
     * @return wie viele ausgespielt wurden
     */
    public int broadcastMessagesFromDiscord() {
        // Uses the usual read timeout and leaves the back-off untouched. A failure gives 0.
        Answer answer = fetch("/messages", HttpConnectionService.READ_TIMEOUT_MILLIS);
        return answer == null ? 0 : deliver(answer);
    }

    /**
     * Wartet bei der API auf Nachrichten und spielt sie aus.
     *
     * @return Sekunden bis zur naechsten Runde
     */
    public int awaitMessagesFromDiscord() {
        // The read timeout is the wait plus 10 s, 25 + 10 = 35000 ms, so an answer held back by
        // the API is not cut off.
        Answer answer = fetch("/messages?wait=" + WAIT_SECONDS,
                (int) TimeUnit.SECONDS.toMillis(WAIT_SECONDS + 10));
        if (answer == null) {
            // After a failure the next round waits by the back-off: 5, 10, 20, 40, 80, then 120 s.
            // Milliseconds are truncated to whole seconds.
            return (int) TimeUnit.MILLISECONDS.toSeconds(backoff.nextDelayMillis());
        }
        // Any answer, even an empty one, resets the back-off to 5 s.
        backoff.reset();
        deliver(answer);
        // The API can set the pace. Without nextPollSeconds, the scheduler's fallback applies.
        return answer.nextPollSeconds == null
                ? SchedulerService.SelfSchedulingTask.FALLBACK_DELAY_SECONDS
                : answer.nextPollSeconds;
    }

    private int deliver(Answer answer) {
        int delivered = 0;
        if (answer.messages != null) {
            for (DiscordMessageTO message : answer.messages) {
                // Counts only the messages the dispatcher accepted.
                if (dispatcher.dispatch(message)) {
                    delivered++;
                }
            }
        }
        // The answer only flags waiting commands; fetching them is left to onCommandsPending.
        if (answer.commandsPending) {
            onCommandsPending.run();
        }
        return delivered;
    }

    /** Die Antwort, oder {@code null}, wenn die API nicht zu haben war. */
    private Answer fetch(String path, int readTimeoutMillis) {
        try {
            HttpURLConnection connection =
                    connections.openUrl("GET", connections.url(path), readTimeoutMillis);
            int status = connection.getResponseCode();
            // Any status other than 200 is a failure and is logged even outside dev mode, unlike
            // network errors.
            if (status != HttpURLConnection.HTTP_OK) {
                platform.logSevere("MC-Sync: could not fetch Discord messages (HTTP " + status + ").");
                return null;
            }
            Answer answer = gson.fromJson(reader.readBody(connection), Answer.class);
            // An empty or "null" body counts as an answer with nothing in it, not as a failure.
            return answer == null ? new Answer() : answer;
        } catch (IOException | JsonParseException e) {
            if (platform.getDevMode()) {
                platform.logInfo("Could not fetch Discord messages: " + e.getMessage());
            }
            return null;
        }
    }

    /** Was {@code GET /messages} antwortet. */
    private static final class Answer {
        private List<DiscordMessageTO> messages;
        /**
         * A missing commandsPending reads as false. A missing nextPollSeconds stays null, hence
         * the Integer type.
         */
        private boolean commandsPending;
        private Integer nextPollSeconds;
    }
}
