// Stand-in for Minecraft's dedicated server: its players, its command manager and its own thread.
package net.minecraft.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {

    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(
            task -> new Thread(task, "Server thread"));

    public PlayerList getPlayerList() {
        return playerList;
    }

    public String[] getPlayerNames() {
        return playerList.getPlayers().stream()
                .map(player -> player.getName().getString()).toArray(String[]::new);
    }

    public int getPlayerCount() {
        return playerList.getPlayers().size();
    }

    public int getMaxPlayers() {
        // Fixed at 20; the real value comes from the server's settings.
        return 20;
    }

    public String getMotd() {
        // Fixed text; the real motd is read from the settings.
        return "A Minecraft Server";
    }

    public String getServerVersion() {
        // Fixed here, whatever version the real server runs.
        return "1.21.11";
    }

    /** Runs the task on the server's own thread. */
    public void execute(Runnable task) {
        serverThread.execute(task);
    }

    /** Lets the server's thread end once its tasks are done. */
    public void halt() {
        serverThread.shutdown();
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null);
    }

    public ServerPlayer player(String name) {
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.getName().getString().equals(name)) {
                return player;
            }
        }
        return null;
    }
}
