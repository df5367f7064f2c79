/*
 * Checks that join, chat, death and quit lines typed into the server process reach the API as
 * interactions in the typed order, after the server_start entry.
 */
package eu.mc.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import stubs.ApiStandIn;

class EventsIT {

    @Test
    void carriesPlayerEventsToTheApiInOrder() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, true, null, null);
        ServerRun run = ServerRun.start(api, "api.token=secret\n");
        run.type("join Steve");
        run.type("chat Steve hello");
        run.type("death Steve Steve fell from a high place");
        run.type("quit Steve");
        // Five entries: server_start plus one per typed line. In 'death Steve Steve fell from a
        // high place' the first word names the player, and the rest becomes the message 'Steve
        // fell from a high place'.
        ServerRun.await(() -> ServerRun.interactions(api).size() == 5);
        assertEquals(Arrays.asList("server_start Server: started", "join Steve: joined the server",
                "message Steve: hello", "death Steve: Steve fell from a high place",
                "leave Steve: left the server"), ServerRun.interactions(api));
        run.stop();
        api.stop();
    }
}
