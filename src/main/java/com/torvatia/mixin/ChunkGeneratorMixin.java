/*
 * Wraps the supplyAsync call inside ChunkGenerator.createBiomes, so the biome task goes through
 * WorldgenHooks.dispatch under the name biomes. dispatch receives the supplier, the executor and
 * the wrapped call, and returns the future that createBiomes goes on to use.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torvatia.gen.WorldgenHooks;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hands the biome stage ("biomes") to {@link WorldgenHooks#dispatch}: the dedicated worldgen pool runs it
 * when the pool is active, and the step profiler times it either way.
 */
@Mixin(ChunkGenerator.class)
abstract class ChunkGeneratorMixin {
	@WrapOperation(
			method = "createBiomes",
			at = @At(value = "INVOKE", target = "Ljava/util/concurrent/CompletableFuture;supplyAsync(Ljava/util/function/Supplier;Ljava/util/concurrent/Executor;)Ljava/util/concurrent/CompletableFuture;"))
	private <U> CompletableFuture<U> torvatia$biomes(Supplier<U> supplier, Executor executor, Operation<CompletableFuture<U>> original) {
		// Passing original lets dispatch still run the unchanged supplyAsync on the executor the
		// game chose.
		return WorldgenHooks.dispatch("biomes", supplier, executor, original);
	}
}
