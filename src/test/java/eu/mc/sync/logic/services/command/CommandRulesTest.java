/*
 * Checks how commands from Discord are vetted and run. CommandPolicy judges a command line by its
 * mode (whitelist, allow plus listed patterns, all, off). RemoteCommandService passes each
 * ServerCommandTO through the policy and the platform, then reports a status and output through a
 * CommandTransport. The private Transport records those reports as text so that they can be
 * compared. MainThread.call turns a task that never runs, or one that throws, into a failed
 * CommandOutcome.
 */
package eu.mc.sync.logic.services.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.mc.sync.TestPlatform;
import eu.mc.sync.logic.model.rest.CommandResultTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.MainThread;
import eu.mc.sync.rest.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandRulesTest {

    @Test
    void whitelistModeAllowsOnlyTheWhitelistCommandsWithTheirArguments() {
        CommandPolicy policy = new CommandPolicy("whitelist", "say *");
        // A leading slash and the minecraft: namespace are stripped, and case is ignored, before
        // matching.
        assertTrue(policy.allows("/minecraft:WHITELIST add Bob"));
        assertTrue(policy.allows("whitelist list"));
        // whitelist add needs a player name, so the line is refused without one.
        assertFalse(policy.allows("whitelist add"));
        // The patterns given in whitelist mode are not used, so say * does not let this through.
        assertFalse(policy.allows("say hi"));
        assertFalse(policy.allows("op Bob"));
        // An unknown mode falls back to whitelist.
        assertEquals("whitelist", new CommandPolicy("nonsense", "").getMode());
    }

    @Test
    void allowModeAddsTheListedPatternsWordByWord() {
        // Patterns are split on commas, with surrounding spaces and empty entries dropped.
        CommandPolicy policy = new CommandPolicy("allow", " say * , kick Steve,,  ");
        assertTrue(policy.allows("say hello there"));
        // Matching ignores case in both the command and its arguments.
        assertTrue(policy.allows("Kick steve"));
        // * needs at least one word, so a bare say is refused.
        assertFalse(policy.allows("say"));
        assertFalse(policy.allows("kick Alex"));
        // Allow mode keeps the whitelist commands on top of its own patterns.
        assertTrue(policy.allows("whitelist remove Bob"));
        assertTrue(new CommandPolicy("all", "").allows("op Bob"));
    }

    @Test
    void offRefusesEverythingButTheInternalQueries() {
        CommandPolicy off = new CommandPolicy("off", "say *");
        assertFalse(off.allows("whitelist add Bob"));
        // The rejection reason names the mode that refused the command.
        assertTrue(off.rejectionReason("say hi").contains("commands.mode: off"));

        Transport transport = new Transport();
        TestPlatform platform = new TestPlatform() {
            @Override
            public List<String> onlinePlayers() {
                return Arrays.asList("Steve", "Alex");
            }
        };
        RemoteCommandService service = new RemoteCommandService(platform, transport, off);
        // /mcsync:players is still answered in off mode, with onlinePlayers() joined by commas.
        service.execute(new ServerCommandTO("c-1", "/mcsync:players", "Alice"));
        service.execute(new ServerCommandTO("c-2", "say hi", "Alice"));
        assertEquals("[c-1 {\"status\":\"ok\",\"output\":\"Steve,Alex\"}, c-2 {\"status\":\"forbidden\","
                + "\"output\":\"This Minecraft server does not accept commands from Discord (commands.mode: off).\"}]",
                transport.reports.toString());
    }

    @Test
    void runsACommandIdOnceAndReportsWhatThePlatformCannotDo() {
        List<String> ran = new ArrayList<>();
        TestPlatform platform = new TestPlatform() {
            @Override
            public CommandOutcome executeConsoleCommand(String command) {
                ran.add(command);
                if (command.startsWith("whitelist remove")) {
                    throw new IllegalStateException("no such player");
                }
                return CommandOutcome.of(true);
            }
        };
        Transport transport = new Transport();
        RemoteCommandService service = new RemoteCommandService(platform, transport, new CommandPolicy("whitelist", ""));
        service.execute(new ServerCommandTO("c-1", "whitelist add Bob", "Alice"));
        // Repeating id c-1 neither runs the command again nor reports it a second time.
        service.execute(new ServerCommandTO("c-1", "whitelist add Bob", "Alice"));
        // The exception message thrown by the platform becomes the output of the failed status.
        service.execute(new ServerCommandTO("c-2", "whitelist remove Bob", "Alice"));
        // A plain TestPlatform cannot run console commands, so c-3 reports unsupported. A null
        // issuer is accepted.
        new RemoteCommandService(new TestPlatform(), transport, new CommandPolicy("whitelist", ""))
                .execute(new ServerCommandTO("c-3", "whitelist list", null));
        assertEquals(Arrays.asList("whitelist add Bob", "whitelist remove Bob"), ran);
        assertEquals("[c-1 {\"status\":\"ok\",\"output\":\"\"}, c-2 {\"status\":\"failed\",\"output\":\"no such player\"}, "
                + "c-3 {\"status\":\"unsupported\",\"output\":\"This build of MC-Sync cannot run commands on this platform.\"}]",
                transport.reports.toString());
    }

    @Test
    void mainThreadFailsOnATimeoutOrAThrow() {
        // The scheduler drops the task, so call gives up after its timeout of 1 and reports a
        // failure. The null Work is never run.
        CommandOutcome late = MainThread.call(new MainThread.Scheduler() {
            @Override
            public void run(Runnable task) {
                // The server thread never gets to it.
            }
        }, null, 1);
        assertFalse(late.isSuccess());
        // A Work that throws gives a supported but failed outcome, with the exception message as
        // output.
        CommandOutcome thrown = MainThread.call(new MainThread.Scheduler() {
            @Override
            public void run(Runnable task) {
                task.run();
            }
        }, new MainThread.Work() {
            @Override
            public CommandOutcome call() {
                throw new IllegalArgumentException("Unknown command");
            }
        }, 1);
        assertTrue(thrown.isSupported() && !thrown.isSuccess());
        assertEquals("Unknown command", thrown.getOutput());
    }

    /** Keeps each report as "id json". */
    private static final class Transport implements CommandTransport {
        final List<String> reports = new ArrayList<>();

        @Override
        public List<ServerCommandTO> fetchPending() {
            return Collections.emptyList();
        }

        @Override
        public void report(String id, CommandResultTO result) {
            // The JSON comes from JsonUtils' Gson, so the expected strings follow its field names
            // and field order.
            reports.add(id + " " + JsonUtils.createGson().toJson(result));
        }
    }
}
