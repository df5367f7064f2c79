package eu.mc.sync.logic.services.command;

import eu.mc.sync.platform.PlatformAdapter;

import java.util.List;
import java.util.Locale;

/**
 * Internal {@code mcsync:} queries, answered in-process by the plugin and therefore allowed in every
 * mode -- even with {@code commands.mode: off}.
 */
public final class InternalQuery {

    public static final String ONLINE_PLAYERS = "mcsync:players";
    public static final String STATISTICS = "mcsync:stats";
    public static final String SERVER_STATUS = "mcsync:status";
    public static final String SERVER_ICON = "mcsync:icon";

    private InternalQuery() {
    }

    /** Is this exactly one of our internal queries (leading {@code /} optional)? */
    public static boolean is(String command) {
        // Exact match after normalisation. Arguments or extra words make the command an ordinary
        // one: "mcsync:players x" is not a query.
        String normalized = normalize(command);
        return ONLINE_PLAYERS.equals(normalized) || STATISTICS.equals(normalized)
                || SERVER_STATUS.equals(normalized) || SERVER_ICON.equals(normalized);
    }

    /**
     * Answers a recognized query from {@code platform}. {@code mcsync:players} returns all online
     * players comma-joined; {@code mcsync:stats}, {@code mcsync:status} and {@code mcsync:icon} return
     * what the platform provides. Empty string when nobody is online or the query is unknown.
     */
    public static String answer(String command, PlatformAdapter platform) {
        String normalized = normalize(command);
        if (STATISTICS.equals(normalized)) {
            return platform.playerStatistics();
        }
        if (SERVER_STATUS.equals(normalized)) {
            return platform.serverStatus();
        }
        if (SERVER_ICON.equals(normalized)) {
            return platform.serverIcon();
        }
        if (!ONLINE_PLAYERS.equals(normalized)) {
            return "";
        }
        List<String> players = platform.onlinePlayers();
        // Both a null list and an empty list give "".
        if (players == null || players.isEmpty()) {
            return "";
        }
        // Joined without spaces: "Alex,Steve".
        return String.join(",", players);
    }

    private static String normalize(String command) {
        if (command == null) {
            return "";
        }
        String trimmed = command.trim();
        // Strips repeated leading slashes the same way CommandPolicy.baseCommand does. The
        // namespace, however, is kept here.
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1).trim();
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }
}
