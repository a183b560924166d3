/*
 * Replaces the CompletableFuture.supplyAsync call in buildTerrain with WorldgenHooks.dispatch. The
 * stage label, the supplier, the executor the game picked and the original operation are passed
 * on. The future dispatch returns is the one buildTerrain goes on with, typed by U, so whatever
 * result the supplier yields passes through unchanged.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torvatia.gen.WorldgenHooks;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hands the terrain stage ("noise") to {@link WorldgenHooks#dispatch}: the dedicated worldgen pool runs it
 * when the pool is active, and the step profiler times it either way.
 */
@Mixin(NoiseBasedChunkGenerator.class)
abstract class NoiseBasedChunkGeneratorMixin {
	@WrapOperation(
			method = "buildTerrain",
			at = @At(value = "INVOKE", target = "Ljava/util/concurrent/CompletableFuture;supplyAsync(Ljava/util/function/Supplier;Ljava/util/concurrent/Executor;)Ljava/util/concurrent/CompletableFuture;"))
	private <U> CompletableFuture<U> torvatia$noise(Supplier<U> supplier, Executor executor, Operation<CompletableFuture<U>> original) {
		// original is passed on untouched; calling it runs the game's own supplyAsync with
		// whatever supplier and executor dispatch hands it.
		return WorldgenHooks.dispatch("noise", supplier, executor, original);
	}
}
