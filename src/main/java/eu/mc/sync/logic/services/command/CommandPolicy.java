package eu.mc.sync.logic.services.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Decides which commands from Discord the server may run. Anything not covered by the active mode is
 * rejected outright and never reaches the command line.
 */
public final class CommandPolicy {

    /**
     * With this mode isEnabled is false and allows rejects every command.
     */
    public static final String MODE_OFF = "off";

    /** Only the fixed whitelist-management commands ({@link #WHITELIST_COMMANDS}) are allowed. */
    public static final String MODE_WHITELIST = "whitelist";

    /** The whitelist-management commands plus whatever the admin put in the allowlist. */
    public static final String MODE_ALLOW_LIST = "allow";

    /** Everything. Explicitly up to the admin. */
    public static final String MODE_ALL = "all";

    /**
     * The commands that user management from Discord needs -- allowed in every active mode. Fixed and
     * not configurable.
     */
    static final List<CommandPattern> WHITELIST_COMMANDS = patterns(
            "whitelist add *",
            "whitelist remove *",
            "whitelist list");

    private final String mode;
    private final List<CommandPattern> extraAllowed;

    public CommandPolicy(String mode, String allowedNames) {
        this.mode = normalizeMode(mode);
        this.extraAllowed = parseNames(allowedNames);
    }

    /** Is the server willing to accept commands at all? */
    public boolean isEnabled() {
        return !MODE_OFF.equals(mode);
    }

    /** May the command (leading {@code /} optional) run under the active mode? */
    public boolean allows(String command) {
        if (!isEnabled()) {
            return false;
        }
        // Returns before any parsing, so even a blank command passes in this mode.
        if (MODE_ALL.equals(mode)) {
            return true;
        }
        // A blank command or a bare "/" has no base word and is rejected before any pattern is
        // tried.
        if (baseCommand(command).isEmpty()) {
            return false;
        }
        // The whitelist commands pass in both the whitelist and the allow mode.
        if (anyMatches(WHITELIST_COMMANDS, command)) {
            return true;
        }
        // The configured list is consulted only in allow mode. In whitelist mode it is parsed but
        // ignored.
        return MODE_ALLOW_LIST.equals(mode) && anyMatches(extraAllowed, command);
    }

    private static boolean anyMatches(List<CommandPattern> patterns, String command) {
        for (CommandPattern pattern : patterns) {
            if (pattern.matches(command)) {
                return true;
            }
        }
        return false;
    }

    /** A human-readable reason why a command is rejected; names only the base command. */
    public String rejectionReason(String command) {
        if (!isEnabled()) {
            return "This Minecraft server does not accept commands from Discord (commands.mode: off).";
        }
        // Only the base command is echoed back, never its arguments.
        return "This Minecraft server does not allow '" + baseCommand(command) + "' (commands.mode: "
                + mode + ").";
    }

    public String getMode() {
        return mode;
    }

    // ---- helper ---------------------------------------------------------------------------------

    /**
     * Extracts the bare command name: strips a leading {@code /}, any arguments, and a {@code
     * namespace:} prefix, and lower-cases the result. {@code /minecraft:say hi} → {@code say}.
     *
     * <p>Package scope because {@link CommandPattern} reuses exactly this normalisation -- the
     * base-word comparison of a pattern and a received command has to behave identically.
     */
    static String baseCommand(String command) {
        if (command == null) {
            return "";
        }
        String trimmed = command.trim();
        // Strips repeated slashes and the whitespace after them: "/ /say hi" becomes "say".
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1).trim();
        }
        int space = indexOfWhitespace(trimmed);
        if (space >= 0) {
            // Arguments are cut before the colon search, so a colon inside an argument does not
            // count.
            trimmed = trimmed.substring(0, space);
        }
        // lastIndexOf keeps only the final segment: "a:b:say" becomes "say".
        int colon = trimmed.lastIndexOf(':');
        if (colon >= 0) {
            trimmed = trimmed.substring(colon + 1);
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }

    private static int indexOfWhitespace(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String normalizeMode(String mode) {
        if (mode == null) {
            // A missing mode falls back to whitelist.
            return MODE_WHITELIST;
        }
        String normalized = mode.trim().toLowerCase(Locale.ROOT);
        if (MODE_OFF.equals(normalized) || MODE_ALLOW_LIST.equals(normalized)
                || MODE_ALL.equals(normalized) || MODE_WHITELIST.equals(normalized)) {
            return normalized;
        }
        // An unknown or misspelled mode also falls back to whitelist, never to off or all.
        return MODE_WHITELIST;
    }

    private static List<CommandPattern> parseNames(String names) {
        if (names == null) {
            return Collections.emptyList();
        }
        // Comma-separated: "say, tp *" gives two patterns. Blank and unusable entries are dropped
        // by parse.
        return patterns(names.split(","));
    }

    private static List<CommandPattern> patterns(String... values) {
        List<CommandPattern> parsed = new ArrayList<>();
        for (String value : values) {
            CommandPattern pattern = CommandPattern.parse(value);
            if (pattern != null) {
                parsed.add(pattern);
            }
        }
        return Collections.unmodifiableList(parsed);
    }
}
