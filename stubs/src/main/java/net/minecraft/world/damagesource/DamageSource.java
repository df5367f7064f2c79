// Stand-in for Minecraft's damage source: carries the death message that the stand-in server was given.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {

    private final String deathMessage;

    public DamageSource(String deathMessage) {
        this.deathMessage = deathMessage;
    }

    /**
     * Ignores killed; Minecraft's message names them.
     */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        return Component.literal(deathMessage);
    }
}
