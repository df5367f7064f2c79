/*
 * Launches StandInServer in a separate JVM, in a fresh temp folder that holds the mod jar and an
 * optional config. Tests then type lines to its stdin and search its merged output. A daemon
 * reader thread collects each output line into a list that printed() scans. await() polls any
 * condition every 100 ms until a deadline. interactions() renders what ApiStandIn recorded as
 * short strings for equality checks.
 */
package eu.mc.sync;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import stubs.ApiStandIn;

/** The stand-in server in a process of its own, with the built mod jar in its mods/. */
public final class ServerRun {

    /**
     * Can be overridden with -Dmcsync.jar. The jar's parent folder is also the prefix that start()
     * strips from the child's classpath.
     */
    static final Path JAR = Paths.get(System.getProperty("mcsync.jar", "target/mc-sync.jar"));

    final Path dir;
    /**
     * The reader thread appends while test threads iterate in printed() and in streams. A
     * CopyOnWriteArrayList lets them do both without ConcurrentModificationException.
     */
    final List<String> output = new CopyOnWriteArrayList<>();
    private final Process process;
    private final PrintWriter in;

    private ServerRun(Path dir, Process process) {
        this.dir = dir;
        this.process = process;
        // Autoflush on println, so each typed line reaches the process at once instead of waiting
        // in a buffer.
        this.in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // readLine returns null once the process closes its output, which ends the loop
                // and the thread.
                while ((line = out.readLine()) != null) {
                    output.add(line);
                }
            } catch (IOException ignored) {
                // The process is gone.
            }
        });
        // A daemon thread, so a reader blocked on a live process does not keep the test JVM
        // running.
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts it in a new folder; {@code config} (null: none) becomes config/mc-sync.properties. */
    static ServerRun start(ApiStandIn api, String config) throws Exception {
        Path dir = Files.createTempDirectory("mcsync-run");
        Files.createDirectories(dir.resolve("mods"));
        // Copied under its own file name. UpdateIT later expects this name in mods/.
        Files.copy(JAR, dir.resolve("mods").resolve(JAR.getFileName()));
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.write(dir.resolve("config/mc-sync.properties"), config.getBytes(StandardCharsets.UTF_8));
        }
        // The host's classpath: the stand-ins and the libraries, not the mod's own classes.
        List<String> classpath = new ArrayList<>();
        // Drops every classpath entry whose string starts with the jar's folder, so the child
        // loads the mod only from mods/.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.startsWith(JAR.getParent().toString())) {
                classpath.add(entry);
            }
        }
        // Uses the java binary of the running JVM. Merging stderr into stdout makes errors land in
        // output too.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmcsync.api=" + api.url(), "-cp", String.join(File.pathSeparator, classpath), "stubs.StandInServer")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        ServerRun run = new ServerRun(dir, process);
        // start returns only after a line containing 'server started' appears, and otherwise fails
        // after 30 seconds.
        await(() -> run.printed("server started"));
        return run;
    }

    void type(String line) {
        in.println(line);
    }

    /**
     * Substring match over every line so far, so a text also matches a longer line that contains
     * it.
     */
    boolean printed(String text) {
        for (String line : output) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Types stop; true when the process then ends on its own within 15 seconds. */
    boolean stop() throws InterruptedException {
        type("stop");
        boolean ended = process.waitFor(15, TimeUnit.SECONDS);
        // Kills the process in every case, so no server outlives the test. The return value still
        // tells whether it ended by itself.
        process.destroyForcibly();
        return ended;
    }

    /** Each interaction the API took, as "type player: message". */
    static List<String> interactions(ApiStandIn api) {
        List<String> taken = new ArrayList<>();
        for (JsonObject interaction : api.interactions()) {
            // Each interaction must have type, playerName and message. A missing one makes get
            // return null, and getAsString then throws. For example, type join, playerName Steve
            // and message 'joined the server' give 'join Steve: joined the server'.
            taken.add(interaction.get("type").getAsString() + " " + interaction.get("playerName").getAsString()
                    + ": " + interaction.get("message").getAsString());
        }
        return taken;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(30, condition);
    }

    /** Waits for the condition; fails the test when it does not hold in time. */
    public static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
        // The multiplication is done in long. The default 30 seconds gives a deadline 30000 ms
        // ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // A condition that already holds returns at once. Otherwise it is checked again after each
        // 100 ms sleep, and once the deadline has passed the next failed check throws.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(100);
        }
    }
}
