package eu.mc.sync.rest.service;

import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Oeffnet die Verbindungen zur API: Basisadresse, Token, Zeitgrenzen.
 */
public class HttpConnectionService {

    static final String BASE_URL = "https://api.mc-sync.eu/v1";

    /** Ersetzt {@link #BASE_URL}, etwa fuer einen Server auf diesem Rechner. */
    static final String BASE_URL_PROPERTY = "mcsync.api";

    static final int CONNECT_TIMEOUT_MILLIS = 5000;

    static final int READ_TIMEOUT_MILLIS = 10000;

    private final PlatformAdapter platform;
    private final String baseUrl;

    public HttpConnectionService(PlatformAdapter platform) {
        this.platform = platform;
        // Read once, when the instance is built. The property replaces the whole base, and the
        // paths are appended to it.
        this.baseUrl = System.getProperty(BASE_URL_PROPERTY, BASE_URL);
    }

    /** Die volle Adresse eines Pfads der API, etwa {@code /messages}. */
    public String url(String path) {
        // Plain concatenation, so path must start with a slash: base + "/messages".
        return baseUrl + path;
    }

    /** Eine Verbindung zu einem Pfad der API mit der ueblichen Lesezeit. */
    public HttpURLConnection open(String method, String path) throws IOException {
        return openUrl(method, url(path), READ_TIMEOUT_MILLIS);
    }

    /** Eine Verbindung zu einer vollen Adresse, mit dem Token. */
    public HttpURLConnection openUrl(String method, String url, int readTimeoutMillis) throws IOException {
        // Nothing is sent yet; the request goes out on getResponseCode or getOutputStream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(readTimeoutMillis);
        // The token is fetched for each connection, not cached here.
        connection.setRequestProperty("Authorization", "Bearer " + platform.getApiToken());
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }
}
