/*
 * Keeps a server-sent-events connection to /stream open on a single daemon thread and parses each
 * "data:" line as a stream event. A hello sets the heartbeat interval, resets the back-off, counts
 * the connection and marks the stream connected. Messages go to the dispatcher and commands to the
 * remote command service. When a connection ends, is refused or fails, connected is cleared and
 * the thread sleeps for the next back-off delay before reconnecting. start and stop are
 * synchronized and flip the volatile running flag that both loops read. isConnected and
 * connectCount may be read from other threads.
 */
package eu.mc.sync.rest.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import eu.mc.sync.logic.model.rest.StreamEventTO;
import eu.mc.sync.logic.services.command.RemoteCommandService;
import eu.mc.sync.logic.services.general.BackoffPolicy;
import eu.mc.sync.logic.services.message.DiscordMessageDispatcher;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Der Nachrichtenstrom {@code GET /stream}: Nachrichten und Befehle kommen
 * sofort an. Ein verlorener oder abgelehnter Strom wird mit wachsendem Abstand
 * neu versucht; solange fragt der {@code DownstreamService} nach.
 */
public class StreamService {

    /** Bis zum ersten {@code hello}: so oft kommt ein Herzschlag. */
    static final int DEFAULT_HEARTBEAT_SECONDS = 20;

    /**
     * Prefix of SSE data lines. Other lines, such as event:, id:, comments and blank separators,
     * are skipped.
     */
    private static final String DATA = "data:";

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final DiscordMessageDispatcher dispatcher;
    private final RemoteCommandService commandService;

    /** Abstand der Versuche nach einem Verlust (1s bis 1min). */
    private final BackoffPolicy backoff =
            new BackoffPolicy(TimeUnit.SECONDS.toMillis(1), TimeUnit.MINUTES.toMillis(1));

    /**
     * Incremented once per accepted hello, not per socket opened, so refused or silent connections
     * are not counted.
     */
    private final AtomicLong connectCount = new AtomicLong();

    private volatile boolean running;
    private volatile boolean connected;
    /**
     * Sets the read timeout of the next connection to twice this value, for example 20 gives 40
     * seconds. A hello changes it only for connections opened afterwards, because the current
     * timeout is already set.
     */
    private volatile int heartbeatSeconds = DEFAULT_HEARTBEAT_SECONDS;
    private Thread thread;

    public StreamService(PlatformAdapter platform, Gson gson, HttpConnectionService connections,
                         HttpResponseReader reader, DiscordMessageDispatcher dispatcher,
                         RemoteCommandService commandService) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.dispatcher = dispatcher;
        this.commandService = commandService;
    }

    /** Startet den Strom auf einem eigenen Daemon-Thread. */
    public synchronized void start() {
        // A second start while running is a no-op and starts no second reader thread.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    readStream();
                    // Cleared after every connection ends, so isConnected is false throughout the
                    // back-off sleep.
                    connected = false;
                    // After stop the loop exits without sleeping. Otherwise delays grow 1, 2, 4
                    // ... seconds up to the 60-second cap until a hello resets them.
                    if (running) {
                        sleep(backoff.nextDelayMillis());
                    }
                }
            }
        }, "mc-sync-stream");
        thread.setDaemon(true);
        thread.start();
    }

    /** Der Thread endet mit dem naechsten Ereignis; er haelt den Server als Daemon nicht auf. */
    public synchronized void stop() {
        // running is cleared before the interrupt, so that a sleep ended by the interrupt also
        // sees the loop stopping.
        running = false;
        connected = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public long connectCount() {
        return connectCount.get();
    }

    /** Eine Verbindung, bis sie endet, verstummt oder abgelehnt wird. */
    private void readStream() {
        try {
            // Stiller als zwei Herzschlaege: die Verbindung gilt als verloren.
            HttpURLConnection connection = connections.openUrl("GET", connections.url("/stream"),
                    (int) TimeUnit.SECONDS.toMillis(2L * heartbeatSeconds));
            // Replaces the JSON Accept header that openUrl sets, since this endpoint answers as an
            // event stream.
            connection.setRequestProperty("Accept", "text/event-stream");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // A refusal does not reset the back-off, so repeated refusals push the retry delay
                // toward its cap.
                logIfDevMode("Message stream refused (HTTP " + status + ").");
                return;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // running is checked before each line, so a stopped stream ends once the next line
                // arrives or the read times out.
                while (running && (line = in.readLine()) != null) {
                    if (line.startsWith(DATA)) {
                        // For example "data: {...}" becomes "{...}". Each data line is parsed
                        // alone; consecutive data lines are not joined into one event.
                        handle(line.substring(DATA.length()).trim());
                    }
                }
            }
        } catch (IOException e) {
            logIfDevMode("Message stream lost: " + e.getMessage());
        }
    }

    private void handle(String json) {
        StreamEventTO event;
        try {
            event = gson.fromJson(json, StreamEventTO.class);
        } catch (JsonParseException e) {
            logIfDevMode("Unreadable stream event skipped: " + e.getMessage());
            return;
        }
        // Gson returns null for an empty payload, which is skipped like an unknown event.
        if (event == null) {
            return;
        }
        if (event.isHello()) {
            // A missing, zero or negative interval keeps the previous value, so the timeout never
            // drops to zero.
            if (event.getHeartbeatSeconds() != null && event.getHeartbeatSeconds() > 0) {
                heartbeatSeconds = event.getHeartbeatSeconds();
            }
            // The back-off resets only on hello, so a server that accepts the request but never
            // greets still gets growing delays.
            backoff.reset();
            connectCount.incrementAndGet();
            connected = true;
        } else if (event.isMessage()) {
            // Dispatch and submit run on this stream thread, so the next line is read only after
            // they return.
            dispatcher.dispatch(event.toDiscordMessage());
        } else if (event.isCommand()) {
            commandService.submit(event.toServerCommand());
        }
        // Herzschlaege halten nur die Verbindung offen; Unbekanntes wird uebergangen.
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupt during the back-off sleep ends the loop, and the flag is restored for
            // the code that follows.
            running = false;
        }
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
