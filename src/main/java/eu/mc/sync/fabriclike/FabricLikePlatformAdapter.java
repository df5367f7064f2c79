package eu.mc.sync.fabriclike;

import eu.mc.sync.config.FileConfig;
import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.services.status.ServerReport;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.MainThread;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FabricLikePlatformAdapter implements PlatformAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger("mc-sync");

    /**
     * Read once, when the adapter is built in onInitialize; load errors go to the error log.
     */
    private final FileConfig config = FileConfig.loadOrCreate(
            FabricLoader.getInstance().getConfigDir().resolve("mc-sync.properties"),
            LOGGER::error);

    /**
     * Set on SERVER_STARTING and cleared on SERVER_STOPPING. Each method copies it to a local
     * first, so the null check and the use see the same value.
     */
    private MinecraftServer server;

    void setServer(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String getApiToken() {
        return config.getApiToken();
    }

    @Override
    public void logInfo(String msg) {
        LOGGER.info(msg);
    }

    @Override
    public void logSevere(String msg) {
        LOGGER.error(msg);
    }

    @Override
    public void broadcast(String msg) {
        MinecraftServer current = server;
        McSyncCommon common = FabricLikeEntrypoint.common();
        // Nothing is sent when no server or player list exists.
        if (current == null || current.getPlayerList() == null) {
            return;
        }
        for (ServerPlayer player : current.getPlayerList().getPlayers()) {
            // Players who chose /mcsync mute get no Discord chat.
            if (common == null || !common.mutes().isMuted(player.getName().getString())) {
                player.sendSystemMessage(Component.literal(msg));
            }
        }
    }

    @Override
    public boolean getDevMode() {
        return config.isDevMode();
    }

    @Override
    public String getUpdateMode() {
        return config.getUpdateMode();
    }

    @Override
    public String getCommandMode() {
        return config.getCommandMode();
    }

    @Override
    public String getAllowedCommands() {
        return config.getAllowedCommands();
    }

    @Override
    public List<String> onlinePlayers() {
        MinecraftServer current = server;
        if (current == null) {
            return Collections.emptyList();
        }
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove names.
        return Arrays.asList(current.getPlayerNames());
    }

    @Override
    public String serverStatus() {
        MinecraftServer current = server;
        if (current == null) {
            return "";
        }
        return ServerReport.builder()
                .motd(current.getMotd())
                .version(current.getServerVersion())
                .players(current.getPlayerCount())
                .maxPlayers(current.getMaxPlayers())
                .names(onlinePlayers())
                .build();
    }

    @Override
    public String serverIcon() {
        // The path is relative, so it resolves against the process's working directory.
        return ServerReport.iconFromFile(new File("server-icon.png"));
    }

    @Override
    public CommandOutcome executeConsoleCommand(String command) {
        MinecraftServer current = server;
        if (current == null) {
            return CommandOutcome.failed("The Minecraft server is not running right now.");
        }
        // The command runs on the server thread; this call hands the work to it and passes 10 to
        // MainThread.call.
        return MainThread.call(new MainThread.Scheduler() {
            @Override
            public void run(Runnable task) {
                current.execute(task);
            }
        }, new MainThread.Work() {
            @Override
            public CommandOutcome call() {
                // Runs with the server's own command source, as the console would.
                current.getCommands().performPrefixedCommand(
                        current.createCommandSourceStack(), command);
                // Reports true once the command has been dispatched; the command's own result is
                // not inspected.
                return CommandOutcome.of(true);
            }
        }, 10);
    }
}
