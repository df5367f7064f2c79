/*
 * Tests the in-game mcsync command, typed as 'run <player> mcsync ...'. Status either reports a
 * missing token or, once connected, shows the connection, the update mode and the command mode.
 * Mute hides API chat from that one player, and a second mute undoes it. The expected texts
 * include § colour codes and are matched exactly as shown.
 */
package eu.mc.sync;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import stubs.ApiStandIn;

class McsyncCommandIT {

    @Test
    void statusExplainsTheTokenOrShowsTheConnection() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, true, null, null);
        // No config, so the token is empty and status must print the missing-token line.
        ServerRun noToken = ServerRun.start(api, null);
        noToken.type("join Steve");
        noToken.type("run Steve mcsync status");
        ServerRun.await(() -> noToken.printed("to Steve: §cKein API-Token eingetragen."));
        noToken.stop();

        ServerRun run = ServerRun.start(api, "api.token=secret\n");
        run.type("join Steve");
        // The mod counts as connected once it has read the stand-in's hello, so ask until it has.
        ServerRun.await(() -> {
            run.type("run Steve mcsync status");
            return run.printed("to Steve: §aVerbunden.");
        });
        // The remaining status lines may follow the connected line later, so this one is awaited.
        // install and whitelist are the defaults, because the config sets only a token.
        ServerRun.await(() -> run.printed("to Steve: §7Aktualisierung: §finstall"));
        assertTrue(run.printed("to Steve: §7Befehle aus Discord: §fwhitelist"));
        run.stop();
        api.stop();
    }

    @Test
    void muteHidesDiscordChatFromOnePlayerUntilToggledBack() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, true, null, null);
        ServerRun run = ServerRun.start(api, "api.token=secret\n");
        run.type("join Steve");
        run.type("join Alex");
        run.type("run Steve mcsync mute");
        ServerRun.await(() -> run.printed("to Steve: §9[MC-Sync] §7Discord-Chat ist fuer dich jetzt stumm."));
        api.say("first");
        ServerRun.await(() -> run.printed("to Alex: first"));
        // Checked once Alex has received the message.
        assertFalse(run.printed("to Steve: first"));

        // The same command a second time switches the mute back off.
        run.type("run Steve mcsync mute");
        ServerRun.await(() -> run.printed("to Steve: §9[MC-Sync] §7Discord-Chat wird dir wieder angezeigt."));
        api.say("second");
        ServerRun.await(() -> run.printed("to Steve: second"));
        run.stop();
        api.stop();
    }
}
