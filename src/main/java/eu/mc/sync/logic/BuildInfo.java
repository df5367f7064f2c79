/*
 * Reads the build description once, during class initialization, from a properties resource found
 * through the class loader, and keeps it as a single immutable instance returned by get. If the
 * resource is missing or cannot be read, the properties stay empty. The loader and version fields
 * then become "unknown" and the range bounds become empty strings. The of factory builds instances
 * directly, without reading the resource.
 */
package eu.mc.sync.logic;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * What build this is, read from the build properties resource in the jar.
 */
public final class BuildInfo {

    private static final String RESOURCE = "mcsync-build.properties";

    /**
     * This field is set during static initialization, so the resource is read the first time
     * BuildInfo is used and never again afterward.
     */
    private static final BuildInfo INSTANCE = load();

    private final String loader;
    private final String minecraftVersion;
    private final String modVersion;
    private final String supportsFrom;
    private final String supportsUntil;

    private BuildInfo(String loader, String minecraftVersion, String modVersion,
                      String supportsFrom, String supportsUntil) {
        this.loader = loader;
        this.minecraftVersion = minecraftVersion;
        this.modVersion = modVersion;
        this.supportsFrom = supportsFrom;
        this.supportsUntil = supportsUntil;
    }

    /**
     * Builds an instance directly from the given values.
     */
    static BuildInfo of(String loader, String minecraftVersion, String modVersion,
                        String supportsFrom, String supportsUntil) {
        return new BuildInfo(loader, minecraftVersion, modVersion, supportsFrom, supportsUntil);
    }

    private static BuildInfo load() {
        Properties properties = new Properties();
        // getResourceAsStream returns null rather than throwing when the resource is absent, which
        // is why in is checked before loading.
        try (InputStream in = BuildInfo.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException ignored) {
            // Falls back to the defaults below.
        }
        // The range bounds default to empty rather than "unknown". McVersions finds no digits in
        // an empty string, so it treats such a bound as unset.
        return new BuildInfo(
                properties.getProperty("loader", "unknown"),
                properties.getProperty("minecraft", "unknown"),
                properties.getProperty("version", "unknown"),
                properties.getProperty("supportsFrom", ""),
                properties.getProperty("supportsUntil", ""));
    }

    public static BuildInfo get() {
        return INSTANCE;
    }

    public String getLoader() {
        return loader;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    public String getModVersion() {
        return modVersion;
    }

    /** First Minecraft version this build supports; may be empty. */
    public String getSupportsFrom() {
        return supportsFrom;
    }

    /** First Minecraft version it does not; empty means no known upper bound. */
    public String getSupportsUntil() {
        return supportsUntil;
    }

    @Override
    public String toString() {
        return "MC-Sync " + modVersion + " (" + loader + ", Minecraft " + minecraftVersion + ")";
    }
}
