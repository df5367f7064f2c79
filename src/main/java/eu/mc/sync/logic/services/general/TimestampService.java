package eu.mc.sync.logic.services.general;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The current time in the API's format, an ISO-8601 local date-time such as
 * {@code 2026-12-11T09:30:00}.
 */
public final class TimestampService {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private TimestampService() {
    }

    public static String get() {
        // Uses the server's local zone with no offset in the text; fractions of a second are
        // dropped.
        return LocalDateTime.now().format(FORMAT);
    }
}
