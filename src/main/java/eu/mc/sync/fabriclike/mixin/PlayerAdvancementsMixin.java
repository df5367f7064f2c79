/*
 * Injects at the return of the server's advancement award method to report a player finishing an
 * advancement. A report is sent only when the award call returned true, a McSyncCommon instance
 * exists, and the advancement's progress is done after this criterion. For an advancement with
 * several criteria, the earlier awards therefore report nothing and only the last one does.
 */
package eu.mc.sync.fabriclike.mixin;

import eu.mc.sync.fabriclike.FabricLikeEntrypoint;
import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementsMixin {

    @Shadow
    private ServerPlayer player;

    @Shadow
    public abstract AdvancementProgress getOrStartProgress(AdvancementHolder advancement);

    @Inject(method = "award", at = @At("RETURN"))
    private void mcsync$onAward(AdvancementHolder advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // A false return means the criterion was not newly granted, so no progress changed.
        if (!cir.getReturnValueZ()) return;
        McSyncCommon common = FabricLikeEntrypoint.common();
        if (common == null || player == null || advancement == null) return;
        if (!getOrStartProgress(advancement).isDone()) return;
        common.onAdvancement(new PlayerAdvancementDoneEvent(
                player.getName().getString(), advancement.id().toString()));
    }
}
