package eu.mc.sync.logic;

/**
 * Whether this build fits the Minecraft version the server is running.
 */
public final class VersionCheck {

    private VersionCheck() {
    }

    /**
     * Describes the problem, or returns null when the build is within its range.
     *
     * @param running the Minecraft version the platform reports, e.g. "1.21.11";
     *        null is returned when it is not a readable version
     */
    public static String problem(BuildInfo build, String running) {
        // An unreadable running version gives no warning rather than a false one.
        if (build == null || !McVersions.parses(running)) {
            return null;
        }

        // Prefers the declared lower bound and falls back to the build's own Minecraft version.
        String from = firstReadable(build.getSupportsFrom(), build.getMinecraftVersion());
        if (from == null) {
            // Neither value is a readable version, so there is nothing to compare against.
            return null;
        }
        String until = build.getSupportsUntil();

        // Both running and from parse here, so compare cannot throw.
        boolean tooOld = McVersions.compare(running, from) < 0;
        // An unreadable or empty upper bound means there is no upper limit. The bound is
        // exclusive: with an upper bound of "1.21.5", a server running 1.21.5 counts as too new.
        boolean tooNew = McVersions.parses(until)
                && McVersions.compare(running, until) >= 0;

        if (!tooOld && !tooNew) {
            return null;
        }

        return "This is the MC-Sync build for Minecraft " + describeRange(from, until)
                + ", but this server is " + running + ". It was loaded anyway -- Bukkit "
                + "does not check this -- and will fail as soon as it touches a part of "
                + "the API that changed. Please install the " + build.getLoader()
                + " build for Minecraft " + running + " instead.";
    }

    private static String describeRange(String from, String until) {
        if (!McVersions.parses(until)) {
            return from + " and newer";
        }
        // The upper bound is exclusive.
        return from + " up to (but not including) " + until;
    }

    /** A value this check can compare against, or null when neither one is. */
    private static String firstReadable(String preferred, String fallback) {
        if (McVersions.parses(preferred)) {
            return preferred;
        }
        return McVersions.parses(fallback) ? fallback : null;
    }
}
