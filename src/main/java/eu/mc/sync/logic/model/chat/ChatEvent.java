/*
 * Immutable pair of the writer's name and the message text, passed to EventCoordinator.handleChat
 * and on to the interaction service.
 */
package eu.mc.sync.logic.model.chat;

/**
 * A chat message a player wrote in game.
 */
public final class ChatEvent {

    private final String playerName;
    private final String message;

    public ChatEvent(String playerName, String message) {
        this.playerName = playerName;
        this.message = message;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getMessage() {
        return message;
    }
}
