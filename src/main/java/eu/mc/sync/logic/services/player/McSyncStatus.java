package eu.mc.sync.logic.services.player;

import eu.mc.sync.logic.BuildInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Was {@code /mcsync status} sagt.
 * <p>
 * Reine Logik, ohne Abhaengigkeit von der Plattform.
 */
public final class McSyncStatus {

    private McSyncStatus() {
    }

    /**
     * Baut die Ausgabe fuer {@code /mcsync status}.
     * <p>
     * Ohne Token wird nur erklaert, wie er einzutragen ist. Sonst werden der
     * Zustand des Stroms, der Befehlsmodus und der Aktualisierungsmodus
     * angezeigt.
     */
    public static List<String> lines(boolean streamConnected, boolean tokenConfigured,
            String commandMode, String updateMode) {
        List<String> lines = new ArrayList<String>();
        // The build line comes first in every case, even without a token. The § codes are
        // Minecraft colour codes.
        lines.add("§9[MC-Sync] §7" + BuildInfo.get());

        // Without a token, the output stops after the setup steps, so stream state and modes are
        // never shown.
        if (!tokenConfigured) {
            lines.add("§cKein API-Token eingetragen.");
            lines.add("§7In Discord §f/chat-sync add §7ausfuehren und den Token in die");
            lines.add("§7Konfiguration dieses Servers schreiben, dann neu starten.");
            return lines;
        }

        lines.add(streamConnected
                ? "§aVerbunden. §7Nachrichten aus Discord kommen sofort an."
                : "§eKein offener Strom. §7Es wird gefragt statt zugestellt — das ist der Rueckfallweg und funktioniert.");
        lines.add("§7Befehle aus Discord: §f" + safe(commandMode));
        lines.add("§7Aktualisierung: §f" + safe(updateMode));
        return lines;
    }

    private static String safe(String value) {
        // Null or blank values show as "?", and other values are trimmed.
        return value == null || value.trim().isEmpty() ? "?" : value.trim();
    }
}
