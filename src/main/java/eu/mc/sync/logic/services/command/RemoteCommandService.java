package eu.mc.sync.logic.services.command;

import eu.mc.sync.logic.model.rest.CommandResultTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.PlatformAdapter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the commands that the API hands out.
 *
 * <p>The actual execution is delegated to {@link PlatformAdapter#executeConsoleCommand(String)}.
 *
 * <p>Commands run on a single worker thread, in arrival order, and never twice
 * ({@link #rememberOrSkip(String)} -- a redelivered command must not take another swing at
 * {@code ban} or {@code op}).
 *
 * <p>Which commands get through is decided by {@link CommandPolicy}. Every outcome is sent back
 * through the {@link CommandTransport} as a {@link CommandResultTO}.
 */
public class RemoteCommandService {

    /**
     * How many of the most recently accepted command IDs to remember. Bounded so that a long-running
     * server cannot fill up on command IDs.
     */
    static final int MEMORY = 128;

    /** How long a graceful shutdown waits for the already-accepted commands. */
    static final int SHUTDOWN_TIMEOUT_SECONDS = 5;

    private final PlatformAdapter platform;

    private final CommandTransport transport;

    private final CommandPolicy policy;

    /** Single-threaded, so commands run one after another in the order they were queued. */
    private final ExecutorService worker;

    /** Insertion order of {@link #executed}, to trim the memory again. */
    private final Deque<String> order = new ArrayDeque<>();

    private final Set<String> executed = new HashSet<>();

    public RemoteCommandService(PlatformAdapter platform, CommandTransport transport) {
        this(platform, transport,
                new CommandPolicy(platform.getCommandMode(), platform.getAllowedCommands()));
    }

    RemoteCommandService(PlatformAdapter platform, CommandTransport transport, CommandPolicy policy) {
        this.platform = platform;
        this.transport = transport;
        this.policy = policy;
        // A daemon thread, so pending commands cannot keep the process alive.
        this.worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "mc-sync-commands");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Accepts a handed-in command and queues it; never throws. */
    public void submit(ServerCommandTO command) {
        // Null or incomplete commands are dropped without a report.
        if (command == null || !command.isComplete()) {
            return;
        }
        try {
            // After shutdown the executor rejects with a RuntimeException, which is logged and
            // swallowed here.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    execute(command);
                }
            });
        } catch (RuntimeException e) {
            logIfDevMode("Command no longer accepted: " + e.getMessage());
        }
    }

    /**
     * Queues a fetch of the pending commands on the worker, behind any commands already queued.
     */
    public void drainPending() {
        try {
            // Runs on the same worker, so fetched commands follow earlier submissions and share
            // the same duplicate memory.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    fetchAndExecute();
                }
            });
        } catch (RuntimeException e) {
            logIfDevMode("Command collection no longer accepted: " + e.getMessage());
        }
    }

    /** Stops accepting new commands, then lets the accepted ones finish for a short while. */
    public void shutdown() {
        worker.shutdown();
        try {
            // Accepted commands get 5 seconds. shutdownNow then interrupts the running one, and
            // queued ones never run.
            if (!worker.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                worker.shutdownNow();
            }
        } catch (InterruptedException e) {
            worker.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Collects the pending commands, runs them and reports each result. Runs on the worker thread.
     */
    private void fetchAndExecute() {
        List<ServerCommandTO> pending = transport.fetchPending();
        if (pending == null) {
            return;
        }
        for (ServerCommandTO command : pending) {
            // The same filter as submit: null or incomplete entries are skipped without a report.
            if (command != null && command.isComplete()) {
                execute(command);
            }
        }
    }

    /**
     * Runs one already-accepted command. Package scope for direct tests; otherwise reached through
     * {@link #submit(ServerCommandTO)} and {@link #drainPending()}.
     */
    void execute(ServerCommandTO command) {
        // The id is remembered before the query and policy checks. A redelivered query or rejected
        // command is therefore skipped silently rather than reported again.
        if (!rememberOrSkip(command.getId())) {
            // Already handled -- running it a second time could ban or op twice.
            logIfDevMode("Command " + command.getId() + " was already here; not running it twice.");
            return;
        }

        // Checked before the policy, so internal queries work even with commands.mode: off.
        if (InternalQuery.is(command.getCommand())) {
            // Internal query: answered here, allowed in every mode (even off).
            transport.report(command.getId(),
                    CommandResultTO.ok(InternalQuery.answer(command.getCommand(), platform)));
            return;
        }

        if (!policy.allows(command.getCommand())) {
            platform.logInfo("Command from Discord rejected (" + policy.getMode() + "): "
                    + command.getCommand());
            transport.report(command.getId(),
                    CommandResultTO.forbidden(policy.rejectionReason(command.getCommand())));
            return;
        }

        // Logged only after the policy check, so rejected commands are logged separately above.
        platform.logInfo("Command from Discord" + issuedBy(command) + ": " + command.getCommand());

        // executeSafely never throws, so every command that gets this far is reported.
        CommandOutcome outcome = executeSafely(command.getCommand());
        if (!outcome.isSupported()) {
            transport.report(command.getId(),
                    CommandResultTO.unsupported(
                            "This build of MC-Sync cannot run commands on this platform."));
            return;
        }
        if (outcome.isSuccess()) {
            transport.report(command.getId(), CommandResultTO.ok(outcome.getOutput()));
        } else {
            transport.report(command.getId(), CommandResultTO.failed(outcome.getOutput()));
        }
    }

    /** Delegates execution and never lets an exception leak out of the worker. */
    private CommandOutcome executeSafely(String command) {
        try {
            CommandOutcome outcome = platform.executeConsoleCommand(command);
            // A null outcome from the platform is treated as unsupported.
            return outcome == null ? CommandOutcome.unsupported() : outcome;
        } catch (Throwable t) {
            // Exceptions without a message fall back to the class name.
            String message = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
            platform.logSevere("Command from Discord failed: " + message);
            return CommandOutcome.failed(message);
        }
    }

    /**
     * Remembers the ID and reports whether it is new. {@code false} means: ran before, skip.
     */
    private synchronized boolean rememberOrSkip(String id) {
        if (!executed.add(id)) {
            return false;
        }
        order.addLast(id);
        // Example: the 129th ID evicts the oldest. An ID that returns after 128 newer ones would
        // run again.
        while (order.size() > MEMORY) {
            executed.remove(order.removeFirst());
        }
        return true;
    }

    private String issuedBy(ServerCommandTO command) {
        String name = command.getIssuedBy();
        // A null or empty name leaves the issuer out of the log line.
        return name == null || name.isEmpty() ? "" : " von " + name;
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
