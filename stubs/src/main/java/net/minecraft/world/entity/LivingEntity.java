// Stand-in for Minecraft's living entity: a type only.
package net.minecraft.world.entity;

public abstract class LivingEntity {
}
