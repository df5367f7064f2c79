/*
 * A PlatformAdapter that records instead of acting. logInfo and logSevere both append to logs,
 * broadcast appends to broadcasts, and the token and dev mode are fixed values. The lists are
 * CopyOnWriteArrayList, so other threads can add to them while a test reads.
 */
package eu.mc.sync;

import eu.mc.sync.platform.PlatformAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A platform for the rules' tests: a token, and what is broadcast and logged. */
public class TestPlatform implements PlatformAdapter {

    public final List<String> broadcasts = new CopyOnWriteArrayList<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();

    @Override
    public String getApiToken() {
        return "test-token";
    }

    @Override
    public void logInfo(String message) {
        logs.add(message);
    }

    @Override
    public void logSevere(String message) {
        // Shares one list with logInfo, so a test cannot tell the two levels apart.
        logs.add(message);
    }

    @Override
    public void broadcast(String message) {
        broadcasts.add(message);
    }

    @Override
    public boolean getDevMode() {
        return false;
    }
}
