package eu.mc.sync.logic.services.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A command as an admin wrote it into the allow list: the leading {@code /} is optional, words are
 * compared case-insensitively, a {@code namespace:} prefix on the base word is dropped. Every further
 * literal word has to match the received command, {@code *} accepts anything in that position (so
 * {@code announce *} covers every announcement).
 */
public final class CommandPattern {

    private static final String ANY_WORD = "*";

    private final List<String> words;

    private CommandPattern(List<String> words) {
        this.words = words;
    }

    /**
     * Parses a config entry. Returns {@code null} for blank or unusable entries so the policy can
     * drop them quietly -- a typo must lock something down, not open it up.
     */
    public static CommandPattern parse(String pattern) {
        if (pattern == null) {
            return null;
        }

        List<String> words = words(pattern);
        if (words.isEmpty()) {
            return null;
        }

        // The same normalisation as received commands: "/Minecraft:Say" becomes "say".
        words.set(0, CommandPolicy.baseCommand(words.get(0)));
        // Entries such as "/" or "ns:" leave an empty base word and are dropped.
        if (words.get(0).isEmpty()) {
            return null;
        }

        return new CommandPattern(words);
    }

    /**
     * Does this received command match the pattern? The base word is compared like entries are parsed
     * (case-insensitive, namespace prefix dropped), every literal argument word has to match, {@code *}
     * matches anything, and a command without the pattern's arguments does not match at all -- so
     * {@code broadcast *} does not allow a bare {@code broadcast}.
     */
    public boolean matches(String command) {
        List<String> actual = words(command);
        // A pattern works as a prefix. Extra trailing words still match, so "whitelist list x"
        // passes "whitelist list".
        if (actual.isEmpty() || actual.size() < words.size()) {
            return false;
        }

        // Only the base word is reduced, so "/minecraft:whitelist add x" matches "whitelist add
        // *".
        actual.set(0, CommandPolicy.baseCommand(actual.get(0)));
        for (int i = 0; i < words.size(); i++) {
            String expected = words.get(i);
            if (!ANY_WORD.equals(expected) && !expected.equals(actual.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The normalized base word. */
    public String commandWord() {
        return words.get(0);
    }

    @Override
    public String toString() {
        return String.join(" ", words);
    }

    private static List<String> words(String value) {
        List<String> words = new ArrayList<>();
        if (value == null) {
            return words;
        }
        // Trimming first avoids an empty leading token. The isEmpty check drops the single "" that
        // a blank input splits into. Locale.ROOT keeps case folding independent of the server
        // locale.
        for (String word : value.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }
}
