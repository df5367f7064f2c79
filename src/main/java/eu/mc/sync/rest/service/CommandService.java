/*
 * Carries remote commands over HTTP. fetchPending issues GET /commands, accepts only status 200,
 * and parses the body with Gson into a wrapper whose command list it returns. report posts a
 * result as JSON to the path for its id. Neither method throws: non-success statuses, I/O errors
 * and unreadable JSON are logged as severe. The fetch then returns an empty list, and a failed
 * report is simply dropped.
 */
package eu.mc.sync.rest.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import eu.mc.sync.logic.model.rest.CommandResultTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;
import eu.mc.sync.logic.services.command.CommandTransport;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * Befehle aus Discord ueber {@code GET /commands}, Ergebnisse ueber
 * {@code POST /commands/{id}/result}.
 */
public class CommandService implements CommandTransport {

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader reader;

    public CommandService(PlatformAdapter platform, Gson gson, HttpConnectionService connections,
                          HttpResponseReader reader) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.reader = reader;
    }

    @Override
    public List<ServerCommandTO> fetchPending() {
        try {
            HttpURLConnection connection = connections.open("GET", "/commands");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                platform.logSevere("MC-Sync: could not fetch commands (HTTP " + status + ").");
                return Collections.emptyList();
            }
            Pending pending = gson.fromJson(reader.readBody(connection), Pending.class);
            // Gson returns null for an empty body, and the field stays null when "commands" is
            // absent. Both cases give an empty list instead of null.
            return pending == null || pending.commands == null
                    ? Collections.<ServerCommandTO>emptyList() : pending.commands;
        } catch (IOException | JsonParseException e) {
            platform.logSevere("MC-Sync: could not fetch commands: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    @Override
    public void report(String id, CommandResultTO result) {
        try {
            HttpURLConnection connection = connections.open("POST", "/commands/" + id + "/result");
            int status = reader.send(connection, gson.toJson(result));
            // Any 2xx status counts as accepted, for example 204. A 302 or 500 is only logged, and
            // the result is not sent again.
            if (status / 100 != 2) {
                platform.logSevere("MC-Sync: result of command " + id + " refused (HTTP " + status + ").");
            }
        } catch (IOException e) {
            platform.logSevere("MC-Sync: could not report command " + id + ": " + e.getMessage());
        }
    }

    /** Was {@code GET /commands} antwortet. */
    private static final class Pending {
        /**
         * Filled by Gson from the "commands" array of the response.
         */
        private List<ServerCommandTO> commands;
    }
}
