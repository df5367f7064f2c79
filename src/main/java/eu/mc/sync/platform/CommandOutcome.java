/*
 * Result of a console command in one of three shapes: not supported at all, ran with a success
 * flag and empty output, or failed with a message as output.
 */
package eu.mc.sync.platform;

/**
 * Was aus einem Konsolenbefehl wurde: gelaufen oder nicht, oder gar nicht
 * unterstuetzt.
 */
public final class CommandOutcome {

    /**
     * A single shared instance is enough because an unsupported result carries no per-call data:
     * it is neither supported nor successful and has empty output.
     */
    private static final CommandOutcome UNSUPPORTED = new CommandOutcome(false, false, "");

    private final boolean supported;
    private final boolean success;
    private final String output;

    private CommandOutcome(boolean supported, boolean success, String output) {
        this.supported = supported;
        this.success = success;
        this.output = output;
    }

    public static CommandOutcome of(boolean success) {
        return new CommandOutcome(true, success, "");
    }

    public static CommandOutcome failed(String message) {
        return new CommandOutcome(true, false, message);
    }

    public static CommandOutcome unsupported() {
        return UNSUPPORTED;
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOutput() {
        return output;
    }
}
