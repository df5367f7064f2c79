package eu.mc.sync.logic.model.rest;

import java.time.LocalDateTime;

/**
 * A message from Discord, to be shown in game as it is.
 */
public final class DiscordMessageTO {

    private String message;

    private LocalDateTime created;

    /**
     * created has no zone or offset. message is stored as it is, with no escaping here.
     */
    public DiscordMessageTO(String message, LocalDateTime created) {
        this.message = message;
        this.created = created;
    }

    public String getMessage() {
        return message;
    }

    public LocalDateTime getCreated() {
        return created;
    }
}
