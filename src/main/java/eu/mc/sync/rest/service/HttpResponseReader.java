package eu.mc.sync.rest.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Liest Antworten der API.
 */
public class HttpResponseReader {

    /** Schreibt den Koerper als JSON in UTF-8 und schickt die Anfrage ab; gibt den Status zurueck. */
    public int send(HttpURLConnection connection, String json) throws IOException {
        // Must be set before getOutputStream. The stream is closed before the status is read so
        // the whole body has been written.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    /** Der Koerper einer erfolgreichen Antwort als Text. */
    public String readBody(HttpURLConnection connection) throws IOException {
        return new String(readBytes(connection), StandardCharsets.UTF_8);
    }

    /** Der Koerper einer erfolgreichen Antwort. */
    public byte[] readBytes(HttpURLConnection connection) throws IOException {
        // getInputStream throws IOException on a 4xx or 5xx status, so call this only after the
        // status is checked.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
