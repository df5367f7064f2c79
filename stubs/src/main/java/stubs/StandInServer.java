// Stand-in for the host program: does the Fabric loader's part (loads mods/ and the classpath, calls
// each "main" entrypoint that a fabric.mod.json names) and the Minecraft server's part (fires the
// events for the lines typed on stdin). No world, no network, no mixins woven.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Stands in for the Fabric loader and a dedicated Minecraft server: start() runs each mod's main
 * entrypoints and then its command and starting listeners, and handle() turns typed lines into
 * player events on the server's thread.
 */
public final class StandInServer {

    private final MinecraftServer server = new MinecraftServer();

    private StandInServer() {
    }

    /** Loads the mods, registers their commands and fires SERVER_STARTING. */
    public static StandInServer start() throws Exception {
        List<URL> jars = new ArrayList<>();
        File[] files = new File("mods").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : files == null ? new File[0] : files) {
            jars.add(jar.toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), StandInServer.class.getClassLoader());
        Enumeration<URL> manifests = loader.getResources("fabric.mod.json");
        while (manifests.hasMoreElements()) {
            try (Reader in = new InputStreamReader(manifests.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                System.out.println("loading " + mod.get("id").getAsString());
                // Each entry is read only as a plain class name, whereas Fabric also accepts an
                // object entry with a value key.
                for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    Class<?> type = Class.forName(main.getAsString(), true, loader);
                    ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        StandInServer host = new StandInServer();
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            // The registry access argument is null here, whereas Fabric passes a real one.
            callback.register(host.server.getCommands().getDispatcher(), null, Commands.CommandSelection.DEDICATED);
        }
        for (ServerLifecycleEvents.ServerStarting listener : ServerLifecycleEvents.SERVER_STARTING.listeners()) {
            listener.onServerStarting(host.server);
        }
        System.out.println("server started");
        return host;
    }

    /** Carries out one typed line; false once the server has stopped. */
    public boolean handle(String line) {
        String[] words = line.trim().split(" ", 3);
        String name = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        ServerPlayer player = server.player(name);
        switch (words[0]) {
            case "join":
                player = new ServerPlayer(name);
                server.getPlayerList().getPlayers().add(player);
                for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
                    // The packet sender is null here, unlike Fabric.
                    listener.onPlayReady(new ServerGamePacketListenerImpl(player), null, server);
                }
                break;
            case "quit":
                for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
                    listener.onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
                }
                server.getPlayerList().getPlayers().remove(player);
                break;
            case "chat":
                for (ServerMessageEvents.ChatMessage listener : ServerMessageEvents.CHAT_MESSAGE.listeners()) {
                    // The chat parameters are null here, unlike Fabric.
                    listener.onChatMessage(new PlayerChatMessage(Component.literal(rest)), player, null);
                }
                break;
            case "death":
                for (ServerLivingEntityEvents.AfterDeath listener : ServerLivingEntityEvents.AFTER_DEATH.listeners()) {
                    listener.afterDeath(player, new DamageSource(rest));
                }
                break;
            case "run":
                try {
                    server.getCommands().getDispatcher().execute(rest, player.createCommandSourceStack());
                } catch (IllegalArgumentException e) {
                    player.sendSystemMessage(Component.literal(e.getMessage()));
                }
                break;
            case "stop":
                for (ServerLifecycleEvents.ServerStopping listener : ServerLifecycleEvents.SERVER_STOPPING.listeners()) {
                    listener.onServerStopping(server);
                }
                server.halt();
                System.out.println("server stopped");
                return false;
            default:
                System.out.println("unknown line: " + line);
        }
        return true;
    }

    /** Reads lines from stdin until {@code stop} (or its end) and runs each on the server's thread. */
    public static void main(String[] args) throws Exception {
        StandInServer host = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running) {
            String typed = (line = in.readLine()) == null ? "stop" : line;
            FutureTask<Boolean> task = new FutureTask<>(() -> host.handle(typed));
            host.server.execute(task);
            try {
                running = task.get();
            } catch (ExecutionException e) {
                System.out.println("failed: " + line + ": " + e.getCause());
            }
        }
    }
}
