/*
 * Tests FileConfig.loadOrCreate. Keys and values are trimmed, dev.mode is accepted in upper case,
 * and unset keys take their defaults. A path that is a folder reports exactly one error through
 * the callback and keeps every default.
 */
package eu.mc.sync.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileConfigTest {

    @Test
    void trimsValuesAndFallsBackToTheDefaults() throws Exception {
        Path file = Files.createTempDirectory("mcsync-config").resolve("mc-sync.properties");
        // 'api.token =  abc ' must come out as 'abc'. The inner spaces of 'say *, kick *' are
        // kept.
        Files.write(file, "api.token =  abc \ndev.mode=TRUE\ncommands.allowed= say *, kick * \n".getBytes());
        FileConfig config = FileConfig.loadOrCreate(file, null);
        assertEquals("abc", config.getApiToken());
        assertTrue(config.isDevMode());
        assertEquals("say *, kick *", config.getAllowedCommands());
        assertEquals("install", config.getUpdateMode());
        assertEquals("whitelist", config.getCommandMode());
    }

    @Test
    void reportsAFileItCannotUseAndKeepsTheDefaults() throws Exception {
        Path folder = Files.createTempDirectory("mcsync-config");
        List<String> errors = new ArrayList<>();
        // A folder is passed where a properties file is expected.
        FileConfig config = FileConfig.loadOrCreate(folder, errors::add);
        assertEquals(1, errors.size());
        assertFalse(config.isDevMode());
        // The token default is an empty string, and the update mode falls back to install.
        assertEquals("", config.getApiToken());
        assertEquals("install", config.getUpdateMode());
    }
}
