package eu.mc.sync.logic.model.rest;

/**
 * One event from the Minecraft side as the API takes it in {@code POST /interactions}.
 */
public final class InteractionTO {

    private final String playerName;
    private final String timestamp;
    private final String type;
    private final String message;

    /**
     * No getters: the fields exist only for Gson to write into the request body. timestamp is a
     * string in TimestampService's format.
     */
    public InteractionTO(String playerName, String timestamp, String type, String message) {
        this.playerName = playerName;
        this.timestamp = timestamp;
        this.type = type;
        this.message = message;
    }
}
