/*
 * Posts one batch as a JSON object and maps the response to a SendOutcome, which tells the caller
 * whether to drop or keep the batch. An I/O failure always means RETRY and is logged only in dev
 * mode. Only refusals that a new attempt cannot change are logged as severe.
 */
package eu.mc.sync.rest.service;

import com.google.gson.Gson;

import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Schickt einen Batch an {@code POST /interactions} und sagt, was daraus wurde.
 */
public class InteractionBatchService {

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader reader;

    public InteractionBatchService(PlatformAdapter platform, Gson gson,
                                   HttpConnectionService connections, HttpResponseReader reader) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.reader = reader;
    }

    public SendOutcome sendInteractionBatch(List<InteractionTO> interactions, String batchId) {
        // A LinkedHashMap keeps batchId ahead of interactions in the serialized JSON.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("batchId", batchId);
        body.put("interactions", interactions);
        int status;
        try {
            HttpURLConnection connection = connections.open("POST", "/interactions");
            status = reader.send(connection, gson.toJson(body));
        } catch (IOException e) {
            if (platform.getDevMode()) {
                platform.logInfo("API not reachable, retrying later: " + e.getMessage());
            }
            return SendOutcome.RETRY;
        }
        // Classification happens outside the try, so only opening and sending can yield the I/O
        // RETRY path.
        SendOutcome outcome = outcome(status);
        if (outcome == SendOutcome.DISCARD) {
            platform.logSevere("MC-Sync: the API refused " + interactions.size()
                    + " events (HTTP " + status + ").");
        }
        return outcome;
    }

    /** 2xx angenommen; 408, 429 und 5xx spaeter noch einmal; jedes andere 4xx verworfen. */
    static SendOutcome outcome(int status) {
        // Worked cases: 200 or 204 gives DELIVERED, 404 gives DISCARD, 408 and 429 give RETRY, and
        // 503 gives RETRY. Statuses outside 2xx and 4xx, such as 302, also fall through to RETRY.
        if (status >= 200 && status < 300) {
            return SendOutcome.DELIVERED;
        }
        if (status >= 400 && status < 500 && status != 408 && status != 429) {
            return SendOutcome.DISCARD;
        }
        return SendOutcome.RETRY;
    }
}
