/*
 * Loads the settings from a properties file, first creating the file and its folders from a
 * default text when it is missing. Each getter reads one key, falls back to a built-in default
 * when the key is absent, and trims the result. loadOrCreate is the only way to build an instance.
 * Any read or write failure goes to the supplied callback and leaves an empty property set, so
 * every getter then returns its fallback.
 */
package eu.mc.sync.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * The settings in {@code config/mc-sync.properties}. A missing file is written with the defaults;
 * a file that cannot be read or written leaves the defaults in force.
 */
public final class FileConfig {

    /**
     * Written as-is when the file is created. Each value here matches the fallback its getter
     * uses, so a fresh file and a missing key give the same setting.
     */
    private static final String DEFAULTS = ""
            + "# The API token that Discord's /chat-sync add hands out.\n"
            + "api.token=\n"
            + "# true: log more of what MC-Sync does.\n"
            + "dev.mode=false\n"
            + "# off, notify or install: what to do when a newer build exists.\n"
            + "update.mode=install\n"
            + "# off, whitelist, allow or all: which commands from Discord may run.\n"
            + "commands.mode=whitelist\n"
            + "# With commands.mode=allow: further commands, comma-separated, * for any word (say *).\n"
            + "commands.allowed=\n";

    private final Properties properties;

    private FileConfig(Properties properties) {
        this.properties = properties;
    }

    public static FileConfig loadOrCreate(Path file, Consumer<String> errors) {
        Properties properties = new Properties();
        try {
            if (!Files.exists(file)) {
                // Creates any missing parent folders first, so the write below can succeed on a
                // first start.
                Files.createDirectories(file.getParent());
                Files.write(file, DEFAULTS.getBytes(StandardCharsets.UTF_8));
            }
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(in);
            }
        } catch (IOException | RuntimeException e) {
            errors.accept("MC-Sync: cannot use " + file + " (" + e + "), the defaults apply.");
            // Drops any keys loaded before the failure, so a partly read file never mixes with the
            // defaults.
            properties.clear();
        }
        return new FileConfig(properties);
    }

    public String getApiToken() {
        return get("api.token", "");
    }

    public boolean isDevMode() {
        return Boolean.parseBoolean(get("dev.mode", "false"));
    }

    public String getUpdateMode() {
        return get("update.mode", "install");
    }

    public String getCommandMode() {
        return get("commands.mode", "whitelist");
    }

    public String getAllowedCommands() {
        return get("commands.allowed", "");
    }

    private String get(String key, String fallback) {
        // Trimming lets "dev.mode = true " still count as true. Boolean.parseBoolean ignores case
        // and treats every other value, including "yes", as false.
        return properties.getProperty(key, fallback).trim();
    }
}
