package eu.mc.sync.logic.services.message;

import eu.mc.sync.logic.model.rest.DiscordMessageTO;
import eu.mc.sync.platform.PlatformAdapter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Entscheidet, welche Discord-Nachrichten ausgespielt werden. Dedupliziert
 * ueber Zeitstempel PLUS Nachrichteninhalt, so dass dieselbe Nachricht nur
 * einmal ausgespielt wird, auch wenn sie ueber mehrere Wege ankommt. Gemerkt
 * werden die letzten {@link #MEMORY} Fingerabdruecke.
 */
public final class DiscordMessageDispatcher {

    final static int MEMORY = 64;

    private final PlatformAdapter platform;
    private final Deque<String> order = new ArrayDeque<>();
    private final Set<String> recent = new HashSet<>();

    public DiscordMessageDispatcher(PlatformAdapter platform) {
        this.platform = platform;
    }

    /**
     * @return {@code true} wenn ausgespielt wurde, {@code false} wenn die
     * Nachricht leer war oder schon einmal ausgespielt wurde.
     */
    public synchronized boolean dispatch(DiscordMessageTO message) {
        // A missing message is neither played nor remembered, so it cannot block a later one.
        if (message == null || message.getMessage() == null) {
            return false;
        }

        String fingerprint = fingerprint(message);
        // Set.add returns false for a fingerprint already held, so a repeat among the last MEMORY
        // messages stops here before any broadcast.
        if (!recent.add(fingerprint)) {
            return false;
        }

        order.addLast(fingerprint);
        // Deque and set are trimmed together so they always hold the same fingerprints; once 64
        // newer messages have passed, an old one would be played again.
        while (order.size() > MEMORY) {
            recent.remove(order.removeFirst());
        }

        platform.broadcast(message.getMessage());
        platform.logInfo(message.getMessage());
        return true;
    }

    private String fingerprint(DiscordMessageTO message) {
        // A created value of 1000 with text hi gives 1000|hi; the same text at another time counts
        // as a new message.
        return message.getCreated() + "|" + message.getMessage();
    }
}
