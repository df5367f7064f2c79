/*
 * End-to-end tests of commands the API sends to the mod. Each test starts ApiStandIn and launches
 * a server process through ServerRun with a config. It then queues commands with api.cmd and reads
 * the result the mod posts back under that command's id. They check the default whitelist mode: an
 * allowed command runs on the server thread, while 'op' is refused and never reaches the console.
 * They also check the built-in mcsync: commands and the allow mode with a wildcard list.
 */
package eu.mc.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import stubs.ApiStandIn;

class CommandsIT {

    @Test
    void runsCommandsFromTheStreamUnderTheWhitelist() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, true, null, null);
        ServerRun run = ServerRun.start(api, "api.token=secret\n");
        run.type("join Steve");
        run.type("join Alex");
        // Commands are queued only after the mod has connected at least once.
        ServerRun.await(() -> api.connectCount() > 0);

        // result() blocks until a result exists under the id that api.cmd returned.
        assertEquals("ok", result(api, api.cmd("whitelist add Bob")).get("status").getAsString());
        assertTrue(run.printed("console: whitelist add Bob [Server thread]"));
        JsonObject op = result(api, api.cmd("op Bob"));
        assertEquals("forbidden", op.get("status").getAsString());
        assertEquals("This Minecraft server does not allow 'op' (commands.mode: whitelist).",
                op.get("output").getAsString());
        // The refused command must leave no console line at all.
        assertTrue(!run.printed("console: op Bob"));
        assertEquals("Steve,Alex", result(api, api.cmd("mcsync:players")).get("output").getAsString());
        // The output is key=value lines. players=2 and names=Steve,Alex follow from the two joins
        // above, in join order.
        assertEquals("motd=A Minecraft Server\nversion=1.21.11\nplayers=2\nmax=20\nnames=Steve,Alex",
                result(api, api.cmd("mcsync:status")).get("output").getAsString());
        run.stop();
        api.stop();
    }

    @Test
    void fetchesPendingCommandsWhenPollingAndAllowsTheAllowList() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, false, null, null);
        ServerRun run = ServerRun.start(api, "api.token=secret\ncommands.mode=allow\ncommands.allowed=say *\n");
        assertEquals("ok", result(api, api.cmd("say hi")).get("status").getAsString());
        assertTrue(run.printed("console: say hi"));
        run.stop();
        api.stop();
    }

    /**
     * Polls through ServerRun.await for up to 30 seconds, so a missing result fails with a timeout
     * rather than returning null.
     */
    private static JsonObject result(ApiStandIn api, String id) throws InterruptedException {
        ServerRun.await(() -> api.results().containsKey(id));
        return api.results().get(id);
    }
}
