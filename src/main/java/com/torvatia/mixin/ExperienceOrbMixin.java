/*
 * Replaces the 0.5 constant in ExperienceOrb.scanForMerges with 2.0 while TpsGuard reports xp
 * merging as active; otherwise the game's value passes through unchanged. Every call also tells
 * the TPS guard optimization that its hook ran.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.torvatia.guard.TpsGuard;
import com.torvatia.optim.Optimization;

import net.minecraft.world.entity.ExperienceOrb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wider experience orb merging while {@link TpsGuard} has its xp merge measure engaged.
 */
@Mixin(ExperienceOrb.class)
abstract class ExperienceOrbMixin {
	/**
	 * The half block an orb's merge scan reaches out sideways becomes 2 blocks, so fewer orbs stay
	 * around to tick.
	 */
	@ModifyExpressionValue(method = "scanForMerges", at = @At(value = "CONSTANT", args = "doubleValue=0.5"))
	private double torvatia$wideMerge(double inflate) {
		// The hook is marked on every call, engaged or not, so reaching it is recorded whatever
		// state the guard is in.
		Optimization.TPS_GUARD.markHookSeen();
		return TpsGuard.xpMergeActive() ? 2.0 : inflate;
	}
}
