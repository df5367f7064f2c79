package eu.mc.sync.logic.service;

import eu.mc.sync.platform.PlatformAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Self-scheduling runner for the message fetching.
 *
 * <p>Rather than a fixed delay, the task decides itself when it runs next, so rounds never
 * overlap.
 */
public class SchedulerService {

    /** A self-scheduling task: returns the amount of seconds until the next run. */
    public interface SelfSchedulingTask {

        /** Fallback delay in case the task throws. */
        int FALLBACK_DELAY_SECONDS = 5;

        /** Runs one round and returns the planned delay until the next round, in seconds. */
        int runAndSuggestDelaySeconds();
    }

    private final PlatformAdapter platform;

    private ScheduledExecutorService scheduler;
    private volatile boolean running;

    public SchedulerService(PlatformAdapter platform) {
        this.platform = platform;
    }

    /**
     * Starts the self-scheduling rhythm. The task is called again for each round.
     *
     * @param task the task to run periodically
     */
    public void startMessageFetching(SelfSchedulingTask task) {
        if (platform.getDevMode()) {
            platform.logInfo("Starting message fetching scheduler...");
        }

        // Set before the first schedule call, because schedule returns early while this is false.
        running = true;
        scheduler = Executors.newScheduledThreadPool(1, new SchedulerThreadFactory());

        // The first round runs at once; later rounds use the delay the task returns.
        schedule(task, 0);
    }

    private void schedule(SelfSchedulingTask task, long delaySeconds) {
        if (!running) {
            return;
        }

        try {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Checked again because shutdown may have cleared the flag after this round
                    // was scheduled.
                    if (!running) {
                        return;
                    }

                    // Stays at the fallback if the task throws, so a failing round is retried
                    // after 5 seconds.
                    int next = SelfSchedulingTask.FALLBACK_DELAY_SECONDS;
                    try {
                        next = task.runAndSuggestDelaySeconds();
                    } catch (RuntimeException e) {
                        platform.logSevere("Error in scheduled task: " + e.getMessage());
                    } finally {
                        // Being in finally keeps the rhythm going even when the task fails. The
                        // floor of 1 second stops a 0 or negative delay from spinning.
                        schedule(task, Math.max(1, next));
                    }
                }
            }, delaySeconds, TimeUnit.SECONDS);
        } catch (RejectedExecutionException ignored) {
            // The executor rejects work once it is shut down, so the rhythm stops here for good.
            running = false;
        }
    }

    public void shutdown() {
        running = false;

        // Shutdown before start has no executor to stop.
        if (scheduler == null) {
            return;
        }
        if (platform.getDevMode()) {
            platform.logInfo("Shutting down scheduler...");
        }

        scheduler.shutdown();
        try {
            // A round still in progress gets up to 5 seconds, then the thread is interrupted.
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
            // Restores the interrupt flag for the caller after forcing the stop.
            Thread.currentThread().interrupt();
        }
    }

    /** Creates a daemon thread so it cannot keep the server process alive. */
    private static final class SchedulerThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mc-sync-poll");
            thread.setDaemon(true);
            return thread;
        }
    }
}
