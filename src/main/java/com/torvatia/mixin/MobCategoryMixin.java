/*
 * Passes every mob category's per-chunk spawn cap through TpsGuard.scaleMobCap, so callers receive
 * the scaled value instead of the plain one.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.torvatia.guard.TpsGuard;
import com.torvatia.optim.Optimization;

import net.minecraft.world.entity.MobCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mob spawn caps, scaled through {@link TpsGuard#scaleMobCap}.
 */
@Mixin(MobCategory.class)
abstract class MobCategoryMixin {
	@ModifyReturnValue(method = "getMaxInstancesPerChunk", at = @At("RETURN"))
	private int torvatia$spawnLimit(int max) {
		// Records on the TPS guard optimization that this hook actually ran.
		Optimization.TPS_GUARD.markHookSeen();
		return TpsGuard.scaleMobCap(max);
	}
}
