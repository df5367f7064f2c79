/*
 * Starts a server with no config file and checks the defaults the mod writes. It also checks that
 * without a token the API refuses the batch and records nothing. Then it starts again with a token
 * and expects exactly a start and a stop interaction.
 */
package eu.mc.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import stubs.ApiStandIn;

class LifecycleIT {

    @Test
    void writesTheDefaultConfigAndStartsAndStopsWithTheServer() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, true, null, null);

        // null means ServerRun writes no config, so the file read below is the one the mod
        // created.
        ServerRun first = ServerRun.start(api, null);
        String config = new String(Files.readAllBytes(first.dir.resolve("config/mc-sync.properties")),
                StandardCharsets.UTF_8);
        for (String line : new String[] {"api.token=", "dev.mode=false", "update.mode=install",
                "commands.mode=whitelist", "commands.allowed="}) {
            // Each line is matched with a newline on both sides, so it must be a whole line with
            // exactly this value and cannot be the file's last line.
            assertTrue(config.contains("\n" + line + "\n"), line);
        }
        // No token: the API answers 401, and the batch is dropped.
        ServerRun.await(() -> first.printed("MC-Sync: the API refused 1 events (HTTP 401)."));
        // Fails when the process is still alive after the 15-second wait that stop() allows.
        assertTrue(first.stop(), "the process did not exit");
        assertTrue(api.interactions().isEmpty());

        ServerRun second = ServerRun.start(api, "api.token=secret\n");
        // Waits for the start entry before stopping, so the stop is typed only after the mod has
        // reported its start.
        ServerRun.await(() -> !api.interactions().isEmpty());
        assertTrue(second.stop(), "the process did not exit");
        assertEquals(Arrays.asList("server_start Server: started", "server_stop Server: stopped"),
                ServerRun.interactions(api));
        api.stop();
    }
}
