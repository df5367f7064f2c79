/*
 * Checks that ServerReport writes key=value lines and encodes the server icon.
 */
package eu.mc.sync.logic.services.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ServerReportTest {

    @Test
    void keepsEachValueOnOneLineAndLeavesOutWhatIsNotKnown() {
        // Line breaks inside a value become spaces. Blank values and a negative maxPlayers are
        // left out, while zero players is kept. Names are trimmed, with blanks and nulls dropped.
        assertEquals("motd=Hello World\nplayers=0\nnames=Steve,Alex", ServerReport.builder()
                .motd("Hello\nWorld").version("  ").players(0).maxPlayers(-1)
                .names(Arrays.asList(" Steve", "", null, "Alex")).build());
        // When nothing is known, the report is NONE.
        assertEquals(ServerReport.NONE, ServerReport.builder().motd(null).names(null).build());
    }

    @Test
    void encodesTheIconOrNothing() throws Exception {
        File icon = File.createTempFile("server-icon", ".png");
        Files.write(icon.toPath(), new byte[] {1, 2, 3});
        assertEquals("data:image/png;base64,AQID", ServerReport.iconFromFile(icon));
        // One byte over MAX_ICON_BYTES gives NONE, and so does a missing file.
        Files.write(icon.toPath(), new byte[ServerReport.MAX_ICON_BYTES + 1]);
        assertEquals(ServerReport.NONE, ServerReport.iconFromFile(icon));
        assertEquals(ServerReport.NONE, ServerReport.iconFromFile(new File(icon.getPath() + ".missing")));
    }
}
