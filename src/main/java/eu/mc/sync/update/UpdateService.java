package eu.mc.sync.update;

import com.google.gson.Gson;

import eu.mc.sync.logic.BuildInfo;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.service.HttpConnectionService;
import eu.mc.sync.rest.service.HttpResponseReader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * Asks the API once per start whether a newer build exists, and depending on the update mode
 * ({@code off}, {@code notify}, {@code install}) says so or installs it for the next start.
 */
public class UpdateService {

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader reader = new HttpResponseReader();

    public UpdateService(PlatformAdapter platform, Gson gson) {
        this.platform = platform;
        this.gson = gson;
        this.connections = new HttpConnectionService(platform);
    }

    /** Checks on a daemon thread, so the server's start never waits for it. */
    public void checkInBackground() {
        // With "off" no thread starts and the API is never asked.
        if ("off".equals(mode())) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, "mc-sync-update");
        // A daemon thread never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** One check; a failure is logged, never thrown. */
    void check() {
        try {
            BuildInfo build = BuildInfo.get();
            // All three values are URL-encoded, so spaces or ampersands in them cannot break the
            // query.
            HttpURLConnection connection = connections.open("GET", "/updates?loader=" + encode(build.getLoader())
                    + "&minecraft=" + encode(build.getMinecraftVersion())
                    + "&version=" + encode(build.getModVersion()));
            int status = connection.getResponseCode();
            // 204 means there is no newer build; it is not an error.
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                platform.logSevere("MC-Sync: update check failed (HTTP " + status + ").");
                return;
            }
            Update update = gson.fromJson(reader.readBody(connection), Update.class);
            Path running = runningJar();
            // Without a jar to replace, only the notice is possible, whatever the mode.
            if ("notify".equals(mode()) || running == null) {
                platform.logInfo("MC-Sync " + update.version + " is available: " + update.url);
                return;
            }
            install(update, running);
        } catch (Exception e) {
            platform.logSevere("MC-Sync: update check failed: " + e);
        }
    }

    /** Puts the new jar beside the running one, which goes when the server exits. */
    private void install(Update update, Path running) throws Exception {
        HttpURLConnection download = connections.openUrl("GET", update.url, 60000);
        if (download.getResponseCode() != HttpURLConnection.HTTP_OK) {
            platform.logSevere("MC-Sync: download of " + update.version + " failed (HTTP "
                    + download.getResponseCode() + ").");
            return;
        }
        Path target = running.resolveSibling("mc-sync-" + update.version + ".jar");
        // Writing to .part first means the final name only ever appears with the complete
        // download.
        Path part = running.resolveSibling(target.getFileName() + ".part");
        Files.write(part, reader.readBytes(download));
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
        // Removal waits for JVM exit, so the jar stays in place while its classes are still in
        // use.
        running.toFile().deleteOnExit();
        platform.logInfo("MC-Sync " + update.version + " installed as " + target.getFileName()
                + "; it is loaded at the next start.");
    }

    /** The jar this mod runs from, or null when it does not run from one. */
    private static Path runningJar() throws Exception {
        File source = new File(UpdateService.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI());
        return source.isFile() && source.getName().endsWith(".jar") ? source.toPath() : null;
    }

    private String mode() {
        String mode = platform.getUpdateMode();
        // Unset means "install", and " Notify" or "NOTIFY" count as "notify"; any value other than
        // off or notify installs.
        return mode == null ? "install" : mode.trim().toLowerCase(Locale.ROOT);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** What {@code GET /updates} answers. */
    private static final class Update {
        private String version;
        private String url;
    }
}
