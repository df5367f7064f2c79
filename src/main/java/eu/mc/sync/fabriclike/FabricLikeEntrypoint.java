/*
 * Hooks the mod into the Fabric server lifecycle: commands and event listeners are registered once
 * at load, while each server start builds a fresh McSyncCommon and each stop tears it down.
 * Listeners reach that instance through the static accessor, which returns null while no server is
 * running.
 */
package eu.mc.sync.fabriclike;

import eu.mc.sync.logic.McSyncCommon;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public class FabricLikeEntrypoint implements ModInitializer {

    private static McSyncCommon common;

    public static McSyncCommon common() {
        return common;
    }

    @Override
    public void onInitialize() {
        FabricLikePlatformAdapter platform = new FabricLikePlatformAdapter();
        FabricLikeCommands.register(platform);
        FabricLikeEventListener.register();

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            platform.setServer(server);
            // The server is set on the platform before the instance is built, so the new instance
            // sees it from construction on.
            common = new McSyncCommon(platform);
            common.init();
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // The null check lets a stop with no matching start pass without error.
            if (common != null) {
                common.shutdown();
                common = null;
            }
            platform.setServer(null);
        });
    }
}
