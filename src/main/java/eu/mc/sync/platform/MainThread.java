package eu.mc.sync.platform;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reicht Arbeit an den Hauptthread des Servers weiter und wartet auf ihr
 * Ergebnis.
 */
public final class MainThread {

    /** Fuehrt eine Aufgabe auf dem Hauptthread aus. */
    public interface Scheduler {
        void run(Runnable task);
    }

    /** Die Arbeit, die dort laeuft. */
    public interface Work {
        CommandOutcome call();
    }

    private MainThread() {
    }

    /**
     * Wartet hoechstens {@code timeoutSeconds}. Laeuft die Zeit ab oder wirft
     * die Arbeit, ist das Ergebnis fehlgeschlagen.
     */
    public static CommandOutcome call(Scheduler scheduler, Work work, int timeoutSeconds) {
        // The future is completed on the main thread and awaited here. If the scheduler only
        // queues the task and the caller is the main thread itself, the wait runs into the
        // timeout.
        CompletableFuture<CommandOutcome> result = new CompletableFuture<CommandOutcome>();
        try {
            scheduler.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        result.complete(work.call());
                    } catch (Throwable t) {
                        result.completeExceptionally(t);
                    }
                }
            });
            return result.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            return CommandOutcome.failed("The server did not run the command within "
                    + timeoutSeconds + " seconds.");
        } catch (ExecutionException e) {
            return CommandOutcome.failed(describe(e.getCause()));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it.
            Thread.currentThread().interrupt();
            return CommandOutcome.failed("Interrupted while waiting for the server.");
        } catch (RuntimeException e) {
            return CommandOutcome.failed(describe(e));
        }
    }

    private static String describe(Throwable t) {
        // Falls back to the class name, so the text is never null.
        return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
    }
}
