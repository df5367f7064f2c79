package eu.mc.sync.logic.model.rest;

import com.google.gson.annotations.JsonAdapter;

import eu.mc.sync.rest.util.StrictText;

import java.time.LocalDateTime;

/**
 * One event as the server pushes it over the event stream.
 *
 * <p>The type field decides how the event is handled; the remaining fields are set depending on
 * the type. An unknown type simply lands in {@link #type} and is ignored.
 */
public final class StreamEventTO {

    /** The first push after connecting: which protocol, how often there will be a heartbeat. */
    public static final String TYPE_HELLO = "hello";

    /** A message to send into Discord. */
    public static final String TYPE_MESSAGE = "message";

    /** Keeps the connection alive. */
    public static final String TYPE_HEARTBEAT = "heartbeat";

    /** A command that should run on this server. */
    public static final String TYPE_COMMAND = "command";

    /**
     * No code here reads seq; it only appears in toString.
     */
    private Long seq;

    private String type;

    @JsonAdapter(StrictText.class)
    private String message;

    private LocalDateTime created;

    // ---- hello --------------------------------------------------------------------------------
    private Integer protocol;
    private Integer heartbeatSeconds;

    // ---- command ------------------------------------------------------------------------------
    private String commandId;

    @JsonAdapter(StrictText.class)
    private String command;

    private String issuedBy;

    public StreamEventTO() {
    }

    /**
     * The command fields stay null with this constructor, so an event built this way never counts
     * as a command.
     */
    public StreamEventTO(Long seq, String type, String message, LocalDateTime created,
                         Integer protocol, Integer heartbeatSeconds) {
        this.seq = seq;
        this.type = type;
        this.message = message;
        this.created = created;
        this.protocol = protocol;
        this.heartbeatSeconds = heartbeatSeconds;
    }

    public Long getSeq() {
        return seq;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public Integer getProtocol() {
        return protocol;
    }

    public Integer getHeartbeatSeconds() {
        return heartbeatSeconds;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getCommand() {
        return command;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    /** A deliverable message; a message event without text does not count as one. */
    public boolean isMessage() {
        // Only a null message disqualifies the event. An empty string still counts as deliverable.
        return TYPE_MESSAGE.equals(type) && message != null;
    }

    public boolean isHello() {
        return TYPE_HELLO.equals(type);
    }

    /** A runnable command; incomplete pushes are not one. */
    public boolean isCommand() {
        // issuedBy is not required, so a command without an issuer still counts as runnable.
        return TYPE_COMMAND.equals(type) && commandId != null && command != null;
    }

    /** Hands over the payload in the form the delivery layer expects. */
    public DiscordMessageTO toDiscordMessage() {
        // Does not check the type. On a non-message event this hands over a null message.
        return new DiscordMessageTO(message, created);
    }

    /** Hands over the command in the form the command layer expects. */
    public ServerCommandTO toServerCommand() {
        return new ServerCommandTO(commandId, command, issuedBy);
    }

    @Override
    public String toString() {
        // Shows only type and seq; the message and command text are left out.
        return "StreamEventTO[type=" + type + ", seq=" + seq + "]";
    }
}
