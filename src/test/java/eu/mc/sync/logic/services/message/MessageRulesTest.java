/*
 * Checks that DiscordMessageDispatcher broadcasts each Discord message once, and that
 * StreamEventTO treats a body of the wrong JSON shape as absent while still reading its other
 * fields.
 */
package eu.mc.sync.logic.services.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.mc.sync.TestPlatform;
import eu.mc.sync.logic.model.rest.DiscordMessageTO;
import eu.mc.sync.logic.model.rest.StreamEventTO;
import eu.mc.sync.rest.util.JsonUtils;

import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MessageRulesTest {

    @Test
    void showsAMessageSeenTwiceOnce() {
        TestPlatform platform = new TestPlatform();
        DiscordMessageDispatcher dispatcher = new DiscordMessageDispatcher(platform);
        LocalDateTime created = LocalDateTime.of(2026, 12, 11, 9, 30);
        assertTrue(dispatcher.dispatch(new DiscordMessageTO("hi", created)));
        // The same text with the same created time is the same message, so dispatch returns false
        // and nothing is broadcast.
        assertFalse(dispatcher.dispatch(new DiscordMessageTO("hi", created)));
        // One second later counts as a new message, even with the same text.
        assertTrue(dispatcher.dispatch(new DiscordMessageTO("hi", created.plusSeconds(1))));
        // A null text is not broadcast.
        assertFalse(dispatcher.dispatch(new DiscordMessageTO(null, created)));
        assertEquals(Arrays.asList("hi", "hi"), platform.broadcasts);
    }

    @Test
    void aMessageOrCommandThatIsNotTextIsNoneAndTheRestIsStillRead() {
        StreamEventTO message = JsonUtils.createGson().fromJson(
                "{\"type\":\"message\",\"message\":{\"text\":\"hi\"},\"created\":\"2026-12-11T09:30:00\",\"seq\":7}",
                StreamEventTO.class);
        // message is an object, not a string, so isMessage() is false and getMessage() is null,
        // while seq and created still parse.
        assertFalse(message.isMessage());
        assertNull(message.getMessage());
        assertEquals(7L, message.getSeq());
        assertEquals(LocalDateTime.of(2026, 12, 11, 9, 30), message.getCreated());
        StreamEventTO command = JsonUtils.createGson().fromJson(
                "{\"type\":\"command\",\"commandId\":\"c-1\",\"command\":[\"op\",\"Bob\"]}", StreamEventTO.class);
        // command is an array, not a string, so this event is not a command.
        assertFalse(command.isCommand());
    }
}
