package eu.mc.sync.logic.services.batch;

import eu.mc.sync.logic.model.rest.InteractionTO;

import java.util.List;

/**
 * A batch the API has not confirmed yet: its events, its id (kept across retries), how often it was
 * attempted and when it may be attempted again.
 */
final class PendingBatch {

    private final List<InteractionTO> interactions;
    private final String batchId;
    private int attempts;
    /**
     * Starts at 0, so a new batch is due at once.
     */
    private long dueAtMillis;

    /**
     * The list is held, not copied, so the caller must not change it while the batch waits.
     */
    PendingBatch(List<InteractionTO> interactions, String batchId) {
        this.interactions = interactions;
        this.batchId = batchId;
    }

    List<InteractionTO> interactions() {
        return interactions;
    }

    String batchId() {
        return batchId;
    }

    int size() {
        return interactions.size();
    }

    int attempts() {
        return attempts;
    }

    void recordAttempt() {
        attempts++;
    }

    /** Holds the batch back for {@code delayMillis} from {@code now}. */
    void retryAfter(long delayMillis, long now) {
        // Example: now 10000 and delay 5000 make the batch due from 15000 on.
        dueAtMillis = now + delayMillis;
    }

    boolean isDue(long now) {
        return now >= dueAtMillis;
    }
}
