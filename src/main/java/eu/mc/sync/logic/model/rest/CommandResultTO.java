package eu.mc.sync.logic.model.rest;

/**
 * What became of a command from Discord, as it is reported back to the API.
 */
public final class CommandResultTO {

    /**
     * status takes only the four values set by the factory methods; the private constructor keeps
     * it so.
     */
    private final String status;

    /**
     * Holds the command output, or the reason for forbidden and unsupported.
     */
    private final String output;

    private CommandResultTO(String status, String output) {
        this.status = status;
        this.output = output;
    }

    public static CommandResultTO ok(String output) {
        return new CommandResultTO("ok", output);
    }

    public static CommandResultTO failed(String output) {
        return new CommandResultTO("failed", output);
    }

    /** Rejected by the command policy. */
    public static CommandResultTO forbidden(String reason) {
        return new CommandResultTO("forbidden", reason);
    }

    /** This platform cannot run commands. */
    public static CommandResultTO unsupported(String reason) {
        return new CommandResultTO("unsupported", reason);
    }
}
