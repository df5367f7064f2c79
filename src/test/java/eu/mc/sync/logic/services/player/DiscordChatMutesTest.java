/*
 * Checks DiscordChatMutes, which keeps the players muted from Discord chat in a Store. Names are
 * trimmed and lower-cased on load, blank and null names are dropped, and the whole set is saved
 * after each toggle.
 */
package eu.mc.sync.logic.services.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DiscordChatMutesTest {

    @Test
    void togglesPerPlayerIgnoringCaseAndSavesEachChange() {
        Set<String> saved = new HashSet<>();
        DiscordChatMutes mutes = new DiscordChatMutes(new DiscordChatMutes.Store() {
            @Override
            public Set<String> load() {
                return new HashSet<>(Arrays.asList(" Alex ", "", null));
            }

            @Override
            public void save(Set<String> muted) {
                saved.clear();
                saved.addAll(muted);
            }
        });
        assertTrue(mutes.isMuted("ALEX"));
        // toggle returns the new state, here true because Steve is now muted.
        assertTrue(mutes.toggle("Steve"));
        assertEquals(new HashSet<>(Arrays.asList("alex", "steve")), saved);
        assertFalse(mutes.toggle("steve"));
        assertFalse(mutes.isMuted("Steve"));
        assertEquals(Collections.singleton("alex"), saved);
    }
}
