/*
 * Checks the version rules: McVersions.compare orders versions part by part as numbers and throws
 * on a word like "latest", and VersionCheck.problem gives null for a server version inside a
 * build's range, or for "snapshot", and otherwise a message naming the range.
 */
package eu.mc.sync.logic;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LogicRulesTest {

    @Test
    void ordersMinecraftVersionsAndRefusesWhatIsNone() {
        assertTrue(McVersions.compare("1.21.9", "1.21.11") < 0);
        assertTrue(McVersions.compare("1.21.11", "26.1") < 0);
        // A missing part counts as zero, so 1.21 equals 1.21.0.
        assertTrue(McVersions.compare("1.21", "1.21.0") == 0);
        assertThrows(IllegalArgumentException.class, () -> McVersions.compare("1.21", "latest"));
    }

    @Test
    void versionCheckNamesABuildOutsideItsRange() {
        BuildInfo build = BuildInfo.of("fabric", "1.21.11", "1.0.0", "1.21.9", "1.21.12");
        assertNull(VersionCheck.problem(build, "1.21.9"));
        assertNull(VersionCheck.problem(build, "1.21.11"));
        assertNull(VersionCheck.problem(build, "snapshot"));
        assertTrue(VersionCheck.problem(build, "1.21.8").contains("1.21.9 up to (but not including) 1.21.12"));
        assertTrue(VersionCheck.problem(build, "1.21.12").contains("server is 1.21.12"));
        // With both bounds empty, the floor is the build's own 1.21.11 and there is no upper
        // limit.
        BuildInfo open = BuildInfo.of("fabric", "1.21.11", "1.0.0", "", "");
        assertNull(VersionCheck.problem(open, "26.1"));
        assertTrue(VersionCheck.problem(open, "1.21.10").contains("1.21.11 and newer"));
    }
}
