// Stand-in for Fabric API's server lifecycle events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {

    /**
     * Fabric's class also has SERVER_STARTED and SERVER_STOPPED, missing here.
     */
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>();
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>();

    private ServerLifecycleEvents() {
    }

    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
