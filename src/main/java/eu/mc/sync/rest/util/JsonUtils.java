/*
 * Builds the Gson used for API JSON. Its one extra adapter writes and reads LocalDateTime as an
 * ISO local date-time string: the date, a 'T', then the time, with no offset or zone.
 */
package eu.mc.sync.rest.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Gson so, wie die API spricht: Zeiten als ISO-8601 ohne Zeitzone.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Returns a new Gson on each call, so callers that want to share one must keep it themselves.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(LocalDateTime.class, new TypeAdapter<LocalDateTime>() {
                    @Override
                    public void write(JsonWriter out, LocalDateTime value) throws IOException {
                        // Seconds are always printed. A fraction of a second is printed only when
                        // the nanoseconds are nonzero.
                        out.value(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value));
                    }

                    @Override
                    public LocalDateTime read(JsonReader in) throws IOException {
                        // A string that carries an offset or zone throws DateTimeParseException
                        // out of fromJson. JSON null never reaches this method, because nullSafe()
                        // wraps the adapter and reads null as null.
                        return LocalDateTime.parse(in.nextString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                    }
                }.nullSafe())
                .create();
    }
}
