package eu.mc.sync.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ordering of Minecraft version numbers, and a way to refuse to compare two
 * things that are not versions.
 */
public final class McVersions {

    /**
     * Any run of digits counts, so "1.21-pre3" reads as [0, 21, 3, 0].
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * Number of numeric parts compared; shorter versions are padded with zeros.
     */
    private static final int PARTS = 4;

    private McVersions() {
    }

    /**
     * Numeric components, or null when {@code version} is not a version at all.
     */
    static List<Integer> key(String version) {
        if (version == null) {
            return null;
        }
        List<Integer> parts = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(version);
        // Only the first four numbers count; in "1.2.3.4.5" the 5 is ignored.
        while (matcher.find() && parts.size() < PARTS) {
            try {
                parts.add(Integer.parseInt(matcher.group()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (parts.isEmpty()) {
            return null;
        }
        // "26.1" gives [26, 1, 0, 0] and "1.21" gives [0, 21, 0, 0], so 26.1 ranks newer.
        if (parts.get(0) == 1) {
            // A leading 1 (as in "1.21") counts as 0, so such versions rank
            // below any version with a higher first number.
            parts.set(0, 0);
        }
        // Padding makes "1.21" and "1.21.0" equal: both give [0, 21, 0, 0].
        while (parts.size() < PARTS) {
            parts.add(0);
        }
        return parts;
    }

    public static boolean parses(String version) {
        return key(version) != null;
    }

    /**
     * Negative when {@code left} is older, zero when equal, positive when newer.
     *
     * @throws IllegalArgumentException if either argument is not a version;
     *         callers that cannot guarantee that must check {@link #parses}
     */
    public static int compare(String left, String right) {
        List<Integer> a = key(left);
        List<Integer> b = key(right);
        if (a == null || b == null) {
            throw new IllegalArgumentException(
                    "Not a Minecraft version: " + (a == null ? left : right));
        }
        // Parts are compared left to right; the first difference decides.
        for (int index = 0; index < PARTS; index++) {
            int result = a.get(index).compareTo(b.get(index));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
