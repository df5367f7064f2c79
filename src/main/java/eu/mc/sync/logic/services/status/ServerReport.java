package eu.mc.sync.logic.services.status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Was der Server vom Befinden der Welt erzaehlt, als Zeilen im Format
 * {@code schluessel=wert}.
 */
public final class ServerReport {

    public static final String NONE = "";

    private final List<String> lines = new ArrayList<String>();

    private ServerReport() {
    }

    public static ServerReport builder() {
        return new ServerReport();
    }

    /**
     * Zeilenumbrueche der MOTD werden zu Leerzeichen, damit sie das
     * Zeilenformat nicht bricht.
     */
    public ServerReport motd(String value) {
        // \R matches every line break, including \r\n, so the MOTD always stays on one line.
        return text("motd", value == null ? null : value.replaceAll("\\R", " "));
    }

    public ServerReport version(String value) {
        return text("version", value);
    }

    public ServerReport players(int online) {
        return number("players", online);
    }

    public ServerReport maxPlayers(int max) {
        return number("max", max);
    }

    /**
     * Namen kommagetrennt; leere Namen werden uebersprungen.
     */
    public ServerReport names(List<String> names) {
        // An empty list adds nothing; a list of only blank names also adds nothing, because text
        // drops the empty result.
        if (names == null || names.isEmpty()) {
            return this;
        }
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(name.trim());
        }
        // For example, [" a", null, "b "] gives names=a,b.
        return text("names", joined.toString());
    }

    /**
     * Nichts berichtet, also entsteht auch nichts: dann wird {@link #NONE}
     * geliefert.
     */
    public String build() {
        // Lines are joined with \n and no trailing newline.
        if (lines.isEmpty()) {
            return NONE;
        }
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
        return text.toString();
    }

    private ServerReport text(String key, String value) {
        // Null or blank values add no line, and stored values are trimmed.
        if (value != null && !value.trim().isEmpty()) {
            lines.add(key + "=" + value.trim());
        }
        return this;
    }

    private ServerReport number(String key, int value) {
        // Negative counts are left out, but zero is kept: players(0) gives players=0, while
        // players(-1) adds nothing.
        if (value >= 0) {
            lines.add(key + "=" + value);
        }
        return this;
    }

    /**
     * Groessere Symbole werden nicht gelesen.
     */
    static final int MAX_ICON_BYTES = 512 * 1024;

    /**
     * Kodiert ein Symbol als {@code data:}-URL.
     */
    public static String iconUrl(byte[] png) {
        if (png == null || png.length == 0) {
            return NONE;
        }
        // Standard Base64 with padding turns every 3 bytes into 4 characters, so a 300-byte PNG
        // becomes 400 characters after the prefix.
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
    }

    /**
     * Liest das Symbol der Welt und liefert es zurueck, kodiert.
     * <p>
     * Leer statt zu werfen, wenn die Datei fehlt, zu gross ist oder nicht
     * gelesen werden kann.
     */
    public static String iconFromFile(File icon) {
        // The size is checked before opening the file, so a larger file is never read. A missing
        // path or a directory fails isFile.
        if (icon == null || !icon.isFile() || icon.length() > MAX_ICON_BYTES) {
            return NONE;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(icon);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return iconUrl(out.toByteArray());
        } catch (IOException e) {
            return NONE;
        } finally {
            // The stream is closed on success and on IOException alike, and errors from close are
            // ignored.
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            // Nichts zu retten.
        }
    }
}
