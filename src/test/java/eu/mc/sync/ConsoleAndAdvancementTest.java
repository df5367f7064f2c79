/*
 * Runs in the test JVM rather than in a separate process. It writes config/mc-sync.properties into
 * the working directory, points the mod at ApiStandIn through the mcsync.api property and starts
 * StandInServer in-process. It then calls the mixin's private handler by reflection. It checks
 * that a recipe advancement is not reported while a story advancement and a console warning are.
 * It also checks that firing the start listeners again adds no join listener and that later joins
 * and leaves are still reported.
 */
package eu.mc.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.mc.sync.fabriclike.FabricLikeEntrypoint;
import eu.mc.sync.fabriclike.mixin.PlayerAdvancementsMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import stubs.ApiStandIn;
import stubs.StandInServer;

/** In-process, since no stand-in weaves the mixin: drives it as the woven award() would. */
class ConsoleAndAdvancementTest {

    /** PlayerAdvancements as the mixin sees it once woven in. */
    static class WovenAdvancements extends PlayerAdvancementsMixin {
        @Override
        public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
            // Gives every advancement the same freshly built progress, so both awards below pass
            // the handler the same kind of progress.
            return new AdvancementProgress(true);
        }
    }

    @Test
    void reportsAdvancementsButNoRecipesAndConsoleLines() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, true, null, null);
        // The same property ServerRun passes to its child process with -D, set here in this JVM,
        // where it stays set for later tests.
        System.setProperty("mcsync.api", api.url());
        Files.createDirectories(Paths.get("config"));
        // Written relative to the working directory and overwrites any earlier file. With
        // update.mode=off, UpdateService.checkInBackground returns without starting a thread.
        Files.write(Paths.get("config/mc-sync.properties"), "api.token=secret\nupdate.mode=off\n".getBytes());
        StandInServer host = StandInServer.start();

        WovenAdvancements advancements = new WovenAdvancements();
        // The field is private in the mixin, so it is set by reflection to give the handler a
        // player named Steve.
        Field player = PlayerAdvancementsMixin.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(advancements, new ServerPlayer("Steve"));
        // Looked up by its exact parameter list, so changing the handler's signature makes
        // getDeclaredMethod throw NoSuchMethodException.
        Method award = PlayerAdvancementsMixin.class.getDeclaredMethod("mcsync$onAward",
                AdvancementHolder.class, String.class, CallbackInfoReturnable.class);
        award.setAccessible(true);
        // Of the two awards, only the story one appears in the expected interactions below.
        award.invoke(advancements, new AdvancementHolder("minecraft:recipes/misc/stick"), "has_planks",
                new CallbackInfoReturnable<Boolean>("award", false, true));
        award.invoke(advancements, new AdvancementHolder("minecraft:story/mine_stone"), "get_stone",
                new CallbackInfoReturnable<Boolean>("award", false, true));
        // Expected to arrive as a console interaction whose message carries a WARNING prefix.
        FabricLikeEntrypoint.common().onConsoleLine(null, "disk almost full");

        // Three entries are expected: the start, one advancement and the console line. Waiting for
        // exactly 3 also times out if the recipe award added a fourth.
        ServerRun.await(() -> api.interactions().size() == 3);
        // The advancement message is a title key derived from the id: minecraft:story/mine_stone
        // becomes advancements.story.mine_stone.title, with the slash turned into a dot.
        assertEquals(Arrays.asList("server_start Server: started",
                "advancement Steve: advancements.story.mine_stone.title",
                "console WARNING: disk almost full"), ServerRun.interactions(api));
        host.handle("stop");

        // A second world in the same process: the host starts the server again but loads no mod again.
        int joinListeners = ServerPlayConnectionEvents.JOIN.listeners().size();
        // Calls each SERVER_STARTING listener with a new MinecraftServer, as a second world start
        // in the same process would, without loading the mod again.
        for (ServerLifecycleEvents.ServerStarting listener : ServerLifecycleEvents.SERVER_STARTING.listeners()) {
            listener.onServerStarting(new MinecraftServer());
        }
        // The join listener count must not grow, or each join would be handled more than once.
        assertEquals(joinListeners, ServerPlayConnectionEvents.JOIN.listeners().size());
        host.handle("join Alex");
        host.handle("quit Alex");
        ServerRun.await(() -> ServerRun.interactions(api).contains("leave Alex: left the server"));
        // Entries 0 to 2 are the first world's, checked above. From index 3 come the stop, the
        // second start, and Alex's join and leave.
        assertEquals(Arrays.asList("server_stop Server: stopped", "server_start Server: started",
                "join Alex: joined the server", "leave Alex: left the server"),
                ServerRun.interactions(api).subList(3, ServerRun.interactions(api).size()));
        host.handle("stop");
        api.stop();
    }
}
