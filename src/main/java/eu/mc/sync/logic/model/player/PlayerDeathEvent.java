package eu.mc.sync.logic.model.player;

/**
 * A player died; the death message as the game shows it.
 */
public final class PlayerDeathEvent {

    private final String playerName;
    private final String deathMessage;

    /**
     * Both values are stored as given. The name is kept apart from the message so it can be logged
     * on its own.
     */
    public PlayerDeathEvent(String playerName, String deathMessage) {
        this.playerName = playerName;
        this.deathMessage = deathMessage;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getDeathMessage() {
        return deathMessage;
    }
}
