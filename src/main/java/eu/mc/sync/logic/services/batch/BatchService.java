package eu.mc.sync.logic.services.batch;

import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.logic.services.general.BackoffPolicy;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.DiscordApi;
import eu.mc.sync.rest.service.SendOutcome;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Upstream: collects Minecraft events and sends them in {@link InteractionTO}-Batches to the API.
 *
 * <p>One batch is held open ({@link #pending}) until the API confirms it; the next tick simply
 * tries it again once its back-off has expired. Each batch keeps its id across retries.
 *
 * <p>Retries are capped at {@link #MAX_ATTEMPTS}, so a batch that never gets through cannot block
 * the outgoing line forever.
 */
public class BatchService {

    /** How often we try to collect a batch and send it. */
    static final int FLUSH_INTERVAL_SECONDS = 3;

    /** Caps the backlog so a long outage cannot fill up memory indefinitely. */
    static final int MAX_QUEUED = 500;

    /** How often a batch is attempted before we give up on it. */
    static final int MAX_ATTEMPTS = 5;

    /** How long shutdown may wait for remaining events to be accepted. */
    static final int SHUTDOWN_FLUSH_SECONDS = 5;

    private final DiscordApi api;
    private final PlatformAdapter platform;

    /** The in-memory spool for events that have not been sent yet. */
    private final ConcurrentLinkedQueue<InteractionTO> messageQueue = new ConcurrentLinkedQueue<>();

    /** Mirrors the size of {@link #messageQueue} so the cap does not have to walk the queue. */
    private final AtomicInteger queueSize = new AtomicInteger();

    private final ScheduledExecutorService batchScheduler;

    /**
     * The batch the API has not confirmed yet.
     */
    private volatile PendingBatch pending;

    /**
     * How long an open batch is kept back before the next attempt (3s to 2min).
     */
    private final BackoffPolicy backoff =
            new BackoffPolicy(TimeUnit.SECONDS.toMillis(3), TimeUnit.MINUTES.toMillis(2));

    /**
     * Whether the overflow warning has already been shown. Once per run is enough. Volatile, because
     * the cap is enforced from the threads that queue events.
     */
    private volatile boolean warnedAboutOverflow;

    public BatchService(DiscordApi api, PlatformAdapter platform) {
        this.api = api;
        this.platform = platform;
        // One thread serialises ticks, retries and the final flush, so pending is only ever
        // touched by one send at a time.
        this.batchScheduler = Executors.newScheduledThreadPool(1, new BatchThreadFactory());

        // The first tick runs FLUSH_INTERVAL_SECONDS after construction, not immediately.
        startBatchScheduler();
    }

    /**
     * Takes over an incoming event from the Minecraft side. Never sends directly -- that is
     * exclusively the batch scheduler's job.
     */
    public void queueInteraction(InteractionTO interaction) {
        // The counter is bumped after the offer, so it can briefly lag the queue. trimQueue's poll
        // guard covers that gap.
        messageQueue.offer(interaction);
        queueSize.incrementAndGet();
        // The cap is enforced on the calling thread at enqueue time, not by the scheduler.
        trimQueue();
    }

    // ========================================================================
    // BATCH HANDLING
    // ========================================================================

    private void startBatchScheduler() {
        // Fixed rate on a single thread: a slow tick delays the next ones but never overlaps them.
        batchScheduler.scheduleAtFixedRate(new Runnable() {
                                               @Override
                                               public void run() {
                                                   tick();
                                               }
                                           }, FLUSH_INTERVAL_SECONDS, FLUSH_INTERVAL_SECONDS,
                TimeUnit.SECONDS);
    }

    /**
     * One tick: goes back to {@link #pending} first, and only when there is none takes a new one.
     */
    void tick() {
        try {
            // While a batch is open, new events stay in the spool and go out together once it
            // settles.
            if (pending != null) {
                // A batch that is not yet due waits for a later tick, so retries land on the
                // 3-second tick grid.
                if (pending.isDue(System.currentTimeMillis())) {
                    send(pending);
                }
                return;
            }
            sendNextBatch();
        } catch (RuntimeException e) {
            // Protects the scheduler: an exception escaping here would cancel the fixed-rate
            // schedule for good, and the forwarding would end there quietly.
            platform.logSevere("Unexpected error while sending to Discord: " + e.getMessage());
        }
    }

    /**
     * Takes the waiting messages and sends them in one batch. Does nothing when the spool is already
     * empty.
     */
    private void sendNextBatch() {
        List<InteractionTO> batch = drainQueue();
        if (batch.isEmpty()) {
            return; // nothing to do
        }
        // The id is created once per batch and kept across every retry of that batch.
        send(new PendingBatch(batch, UUID.randomUUID().toString()));
    }

    /**
     * Makes one attempt. Leaves the batch open for a retry or drops it for good once
     * {@link #MAX_ATTEMPTS} have failed.
     */
    private void send(PendingBatch batch) {
        // The attempt is counted before the call, so every failed outcome counts toward
        // MAX_ATTEMPTS.
        batch.recordAttempt();

        SendOutcome outcome = api.sendInteractionBatch(batch.interactions(), batch.batchId());
        if (outcome == SendOutcome.DELIVERED) {
            settle();
            return;
        }
        // DISCARD settles the batch like a delivery. It is never retried.
        if (outcome == SendOutcome.DISCARD) {
            settle();
            return;
        }
        // With MAX_ATTEMPTS 5, the fifth failed attempt drops the batch instead of scheduling a
        // sixth.
        if (batch.attempts() >= MAX_ATTEMPTS) {
            // Without this it would stay the pending batch for good and block every other
            // message behind it.
            platform.logSevere("MC-Sync: gave up on " + batch.size() + " events after "
                    + batch.attempts() + " attempts.");
            settle();
            return;
        }

        long now = System.currentTimeMillis();
        // The delay comes from the back-off, which stays between 3 seconds and 2 minutes. Only a
        // settle resets it.
        batch.retryAfter(backoff.nextDelayMillis(), now);
        pending = batch;
    }

    /** Drops the batch after it has been settled (by confirmation or by giving up). */
    private void settle() {
        pending = null;
        // The reset means the next batch's first retry starts from the short end of the back-off
        // again.
        backoff.reset();
    }

    /** Empties the spool completely and hands the contents over in the order they came in. */
    private List<InteractionTO> drainQueue() {
        List<InteractionTO> batch = new ArrayList<>();
        InteractionTO message;
        // There is no size limit per batch; everything queued at this moment goes out in one
        // request.
        while ((message = messageQueue.poll()) != null) {
            queueSize.decrementAndGet();
            batch.add(message);
        }
        return batch;
    }

    /**
     * Drops the oldest messages when the cap has been exceeded, warning once. Does nothing when the
     * spool is within range.
     */
    private void trimQueue() {
        int dropped = 0;
        // Example: 501 queued leaves 500, with the oldest event dropped. The poll check stops the
        // loop if the counter runs ahead of the queue.
        while (queueSize.get() > MAX_QUEUED && messageQueue.poll() != null) {
            queueSize.decrementAndGet();
            dropped++;
        }
        // Warns only once per service instance. The flag is not cleared when sending works again.
        if (dropped > 0 && !warnedAboutOverflow) {
            warnedAboutOverflow = true;
            platform.logSevere("MC-Sync: the connection to the API has been down for a while. "
                    + "Older events are being dropped so that memory does not fill up.");
        }
    }

    // ========================================================================
    // SHUTDOWN
    // ========================================================================

    /**
     * Hands in the last events still waiting in the spool before the process goes away.
     */
    public void shutdown() {
        if (batchScheduler == null) {
            return;
        }

        // Queued on the same single thread, so the final flush does not run while a tick is
        // still sending.
        batchScheduler.execute(new Runnable() {
            @Override
            public void run() {
                flushBeforeShutdown();
            }
        });

        batchScheduler.shutdown();
        try {
            // The 5 seconds cover both a tick still running and the final flush.
            if (!batchScheduler.awaitTermination(SHUTDOWN_FLUSH_SECONDS, TimeUnit.SECONDS)) {
                platform.logSevere(
                        "MC-Sync: the last batch did not get out -- the API is not answering.");
                // Interrupts the flush. Events it has not handed over by then are lost.
                batchScheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            batchScheduler.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Last chance for the unconfirmed batch and whatever is still in the spool. Runs on the scheduler
     * thread.
     */
    private void flushBeforeShutdown() {
        PendingBatch open = pending;
        if (open != null) {
            pending = null;
            // One attempt only. The outcome is ignored and nothing is retried.
            api.sendInteractionBatch(open.interactions(), open.batchId());
        }

        // Sent after the open batch, so older events still go out first.
        List<InteractionTO> remaining = drainQueue();
        if (!remaining.isEmpty()) {
            api.sendInteractionBatch(remaining, UUID.randomUUID().toString());
        }
    }

    /** Creates a daemon thread so it cannot keep the server process alive. */
    private static final class BatchThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mc-sync-batch");
            thread.setDaemon(true);
            return thread;
        }
    }
}
