/*
 * Runs the update check in all three modes against ApiStandIn offering version 9.9.9. install
 * leaves only the new jar in mods/ once the server exits, notify only logs, and off makes no check
 * at all.
 */
package eu.mc.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import stubs.ApiStandIn;

class UpdateIT {

    @Test
    void installsNotifiesOrLeavesItAlone() throws Exception {
        // A copy of the built jar named mc-sync-9.9.9.jar, the same name install gives its target.
        Path offered = Files.createTempDirectory("mcsync-offer").resolve("mc-sync-9.9.9.jar");
        Files.copy(ServerRun.JAR, offered);
        ApiStandIn api = ApiStandIn.start(0, true, "9.9.9", offered);

        ServerRun install = ServerRun.start(api, "api.token=secret\n");
        ServerRun.await(() -> install.printed("MC-Sync 9.9.9 installed"));
        assertTrue(install.stop());
        // The new jar was written beside the running one, and the running jar was marked for
        // deletion on exit, so only mc-sync-9.9.9.jar remains.
        assertEquals(Collections.singletonList("mc-sync-9.9.9.jar"), mods(install));

        ServerRun notify = ServerRun.start(api, "api.token=secret\nupdate.mode=notify\n");
        ServerRun.await(() -> notify.printed("MC-Sync 9.9.9 is available"));
        assertTrue(notify.stop());
        // Notify must leave mods/ as ServerRun set it up, with only the copied build jar.
        assertEquals(Collections.singletonList(ServerRun.JAR.getFileName().toString()), mods(notify));

        // Counts taken before the off run, so the check afterwards shows it added no update check.
        int checks = api.updateChecks();
        int taken = api.interactions().size();
        ServerRun off = ServerRun.start(api, "api.token=secret\nupdate.mode=off\n");
        // Waits until the off run has reported to the API before the check count is compared.
        ServerRun.await(() -> api.interactions().size() > taken);
        assertTrue(off.stop());
        assertEquals(checks, api.updateChecks());
        api.stop();
    }

    private static java.util.List<String> mods(ServerRun run) {
        // File.list gives no order, so the names are sorted before comparing.
        String[] names = run.dir.resolve("mods").toFile().list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
