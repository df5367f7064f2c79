package eu.mc.sync.logic.model.player;

/**
 * A player completed an advancement, with its raw key (such as {@code minecraft:story/mine_stone}).
 */
public final class PlayerAdvancementDoneEvent {

    private final String playerName;
    private final String advancementKey;

    /**
     * The key stays raw, with its namespace. AdvancementKeyTranslationService turns it into a
     * language key.
     */
    public PlayerAdvancementDoneEvent(String playerName, String advancementKey) {
        this.playerName = playerName;
        this.advancementKey = advancementKey;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getAdvancementKey() {
        return advancementKey;
    }
}
