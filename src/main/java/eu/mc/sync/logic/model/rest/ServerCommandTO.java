package eu.mc.sync.logic.model.rest;

/**
 * A command from Discord that should run on this server.
 */
public final class ServerCommandTO {

    private String id;

    private String command;

    /**
     * issuedBy may be null; isComplete does not look at it.
     */
    private String issuedBy;

    public ServerCommandTO(String id, String command, String issuedBy) {
        this.id = id;
        this.command = command;
        this.issuedBy = issuedBy;
    }

    public String getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    /** Runnable at all: it has an id and a command. */
    public boolean isComplete() {
        // An empty command string still counts as complete.
        return id != null && command != null;
    }
}
