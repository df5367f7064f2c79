// Stand-in for Fabric's loader API: the mod's main entrypoint, as the stand-in server calls it.
package net.fabricmc.api;

public interface ModInitializer {

    void onInitialize();
}
