/*
 * Tests that chat from the API reaches players. It arrives over the stream, including a message
 * queued before the mod connected, and by polling when the API offers no stream. A non-string
 * message field must never be shown, and each message must appear exactly once per player.
 */
package eu.mc.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import stubs.ApiStandIn;

class DiscordMessagesIT {

    @Test
    void showsMessagesFromTheStreamOnceToEachPlayer() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, true, null, null);
        // Queued before the server starts, so it can only be delivered after the mod connects. It
        // must still reach Alex, who joined later.
        api.say("said while the stream was down");
        ServerRun run = ServerRun.start(api, "api.token=secret\n");
        run.type("join Steve");
        run.type("join Alex");
        ServerRun.await(() -> api.connectCount() > 0 && run.printed("to Alex: said while the stream was down"));

        JsonObject notText = new JsonObject();
        // A number, not a string, in the message field. The assertFalse below checks that it never
        // shows up as text.
        notText.addProperty("message", 42);
        api.push("message", notText);
        api.say("hello from Discord");
        ServerRun.await(() -> run.printed("to Steve: hello from Discord") && run.printed("to Alex: hello from Discord"));
        // Counts exact lines, so a repeated delivery to Steve gives 2 and fails.
        assertEquals(1, run.output.stream().filter(line -> line.equals("to Steve: hello from Discord")).count());
        assertFalse(run.printed("to Steve: 42"));
        run.stop();
        api.stop();
    }

    @Test
    void pollsWhenThereIsNoStream() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, false, null, null);
        ServerRun run = ServerRun.start(api, "api.token=secret\n");
        run.type("join Steve");
        // The message is queued only after this line has been printed, so it reaches the mod by
        // polling after start.
        ServerRun.await(() -> run.printed("loading"));
        api.say("polled from Discord");
        ServerRun.await(() -> run.printed("to Steve: polled from Discord"));
        run.stop();
        api.stop();
    }
}
