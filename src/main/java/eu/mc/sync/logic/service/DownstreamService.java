package eu.mc.sync.logic.service;

import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.DiscordApi;

/**
 * Pulls messages from Discord and forwards them to the Minecraft server.
 *
 * <p>While the event stream is up, the scheduler does no polling: it wakes up, catches up once per
 * new stream connection, and goes back to sleep. Only when the stream is not up does it fall back
 * to waiting for messages through the API directly.
 */
public class DownstreamService {

    /** How often, while the stream is up, we wake up to check on the connection. */
    static final int STREAM_IDLE_CHECK_SECONDS = 15;

    /** {@link #caughtUpForConnection} under which we have not caught up for any connection yet. */
    private static final long NOTHING_CAUGHT_UP = -1L;

    private final DiscordApi api;

    private final SchedulerService scheduler;

    /**
     * The stream connection we have already caught up once. A fresh connection number therefore
     * means: there may have been messages while we were (re-)connecting, so we pull them once
     * explicitly.
     */
    private long caughtUpForConnection = NOTHING_CAUGHT_UP;

    public DownstreamService(PlatformAdapter platform, DiscordApi api) {
        this.api = api;
        this.scheduler = new SchedulerService(platform);
    }

    /** Brings the event stream up and hands the wake-up duty over to the scheduler. */
    public void start() {
        // The scheduler's first round runs with no delay, right after the stream has been asked to
        // start.
        api.startMessageStream();
        scheduler.startMessageFetching(new SchedulerService.SelfSchedulingTask() {
            @Override
            public int runAndSuggestDelaySeconds() {
                return fetchOnce();
            }
        });
    }

    /** Stops the rhythm first, then shuts the API down. */
    public void shutdown() {
        scheduler.shutdown();
        api.shutdown();
    }

    /**
     * One round: catch up if the stream connection is new, wait for messages if the stream is down.
     *
     * @return the planned delay until the next round
     */
    int fetchOnce() {
        if (api.isMessageStreamConnected()) {
            long connection = api.messageStreamConnectCount();
            // NOTHING_CAUGHT_UP differs from any real count, so the first connected round after
            // start or after a drop always catches up.
            if (caughtUpForConnection != connection) {
                api.broadcastMessagesFromDiscord();
                // Recorded only after the broadcast returns. If it throws, the next round tries
                // the catch-up again.
                caughtUpForConnection = connection;
            }
            return STREAM_IDLE_CHECK_SECONDS;
        }
        // Reset so that the next connected round catches up even if the connect count has not
        // changed.
        caughtUpForConnection = NOTHING_CAUGHT_UP;
        // The API decides the delay. The scheduler raises 0 or negative values to 1 second.
        return api.awaitMessagesFromDiscord();
    }
}
