package eu.mc.sync.platform;

import eu.mc.sync.logic.services.player.DiscordChatMutes;

import java.util.Collections;
import java.util.List;

/**
 * Only the first five methods must be implemented; all the others have defaults.
 */
public interface PlatformAdapter {

    String getApiToken();

    void logInfo(String message);

    void logSevere(String message);

    void broadcast(String message);

    boolean getDevMode();

    /**
     * Wie mit Aktualisierungen umgegangen wird. Standard ist {@code install}.
     */
    default String getUpdateMode() {
        return "install";
    }

    /**
     * Wie Discord Befehle ausfuehren darf. Standard ist {@code whitelist}.
     */
    default String getCommandMode() {
        return "whitelist";
    }

    /**
     * Welche Befehle die Whitelist erlaubt. Standard: keine.
     */
    default String getAllowedCommands() {
        return "";
    }

    /**
     * Fuehrt einen Konsolenbefehl aus. Standard: nicht unterstuetzt.
     */
    default CommandOutcome executeConsoleCommand(String command) {
        // Platforms that do not override this report every command as unsupported.
        return CommandOutcome.unsupported();
    }

    /**
     * Wo der Stumm-Schalter liegt. Standard: nur im Arbeitsspeicher.
     */
    default DiscordChatMutes.Store muteStore() {
        // The default store keeps mutes only until restart.
        return DiscordChatMutes.IN_MEMORY;
    }

    /**
     * Namen der gerade angemeldeten Spieler. Standard: keine.
     */
    default List<String> onlinePlayers() {
        return Collections.emptyList();
    }

    /**
     * The default reports no statistics, as an empty string.
     */
    default String playerStatistics() {
        return "";
    }

    /**
     * Was {@code /status} ausgibt
     */
    default String serverStatus() {
        return "";
    }

    /**
     * Das Symbol der Welt, kodiert als {@code data:image/png;base64,...}.
     * <p>
     * Leerer Text heisst: keines vorhanden.
     */
    default String serverIcon() {
        return "";
    }
}
