/*
 * Replaces the 0.5 constant in ItemEntity.mergeWithNeighbours with 2.0 while TpsGuard reports item
 * merging as active; otherwise the game's value passes through unchanged. Every call also tells
 * the TPS guard optimization that its hook ran.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.torvatia.guard.TpsGuard;
import com.torvatia.optim.Optimization;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wider item merging while {@link TpsGuard} has its item merge measure engaged.
 */
@Mixin(ItemEntity.class)
abstract class ItemEntityMixin {
	/**
	 * The half block the merge search reaches out sideways becomes 2 blocks, so fewer item
	 * entities stay around to tick.
	 */
	@ModifyExpressionValue(method = "mergeWithNeighbours", at = @At(value = "CONSTANT", args = "doubleValue=0.5"))
	private double torvatia$wideMerge(double inflate) {
		// The hook is marked on every call, engaged or not, so reaching it is recorded whatever
		// state the guard is in.
		Optimization.TPS_GUARD.markHookSeen();
		return TpsGuard.itemMergeActive() ? 2.0 : inflate;
	}
}
