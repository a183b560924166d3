/*
 * Wraps each TickingBlockEntity.tick call in Level.tickBlockEntities with nanoTime readings. The
 * elapsed nanoseconds go to the BLOCK_ENTITIES total and, with the level and the block entity, to
 * LagCapture. A tick that throws records nothing.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Times each block entity's tick for the {@link LagMonitor} and a running {@link LagCapture}. */
@Mixin(Level.class)
abstract class LevelMixin {
	@WrapOperation(
			method = "tickBlockEntities",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/entity/TickingBlockEntity;tick()V"))
	private void torvatia$blockEntity(TickingBlockEntity blockEntity, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(blockEntity);
		long nanos = System.nanoTime() - start;
		LagMonitor.add(LagMonitor.Section.BLOCK_ENTITIES, nanos);
		// A mixin's this is typed as the mixin class, so the cast through Object is how the Level
		// being ticked is reached.
		LagCapture.blockEntity((Level) (Object) this, blockEntity, nanos);
	}
}
