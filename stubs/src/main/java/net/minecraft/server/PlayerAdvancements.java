// Stand-in for Minecraft's per-player advancements: the mixin's target, never woven here.
package net.minecraft.server;

public class PlayerAdvancements {
}
