package eu.mc.sync.logic.services.general;

/**
 * Exponential back-off: starts at the initial delay, doubles with every call, never exceeds the
 * maximum. {@link #reset()} starts over after a success.
 */
public final class BackoffPolicy {

    private final long initialMillis;
    private final long maxMillis;
    private long nextMillis;

    public BackoffPolicy(long initialMillis, long maxMillis) {
        this.initialMillis = initialMillis;
        this.maxMillis = maxMillis;
        this.nextMillis = initialMillis;
    }

    public synchronized long nextDelayMillis() {
        long delay = nextMillis;
        // Returns the current delay, then doubles the next one. From 1s with a 1min cap this gives
        // 1, 2, 4, 8, 16, 32, 60, 60 seconds.
        nextMillis = Math.min(maxMillis, nextMillis * 2);
        return delay;
    }

    public synchronized void reset() {
        nextMillis = initialMillis;
    }
}
