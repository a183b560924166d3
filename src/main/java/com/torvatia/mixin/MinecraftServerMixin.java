/*
 * Four wrappers around calls in the server tick each read nanoTime before and after the wrapped
 * call and add the difference to one LagMonitor section. Datapack functions go to FUNCTIONS. The
 * connection listener and per-player chunk sending both go to NETWORK. The autosave call in
 * tickServer goes to AUTOSAVE. Each original call runs with its arguments unchanged, and a call
 * that throws skips the recording.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torvatia.lag.LagMonitor;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.server.network.ServerConnectionListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Times the server tick's own sections for the {@link LagMonitor}: the datapack functions, the
 * network and the chunks sent to each player, and the autosave.
 */
@Mixin(MinecraftServer.class)
abstract class MinecraftServerMixin {
	@WrapOperation(
			method = "tickChildren",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/ServerFunctionManager;tick()V"))
	private void torvatia$functions(ServerFunctionManager functions, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(functions);
		LagMonitor.add(LagMonitor.Section.FUNCTIONS, System.nanoTime() - start);
	}

	@WrapOperation(
			method = "tickChildren",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerConnectionListener;tick()V"))
	private void torvatia$network(ServerConnectionListener connection, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(connection);
		LagMonitor.add(LagMonitor.Section.NETWORK, System.nanoTime() - start);
	}

	@WrapOperation(
			method = "tickChildren",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/PlayerChunkSender;sendNextChunks(Lnet/minecraft/server/level/ServerPlayer;)V"))
	private void torvatia$chunkSending(PlayerChunkSender sender, ServerPlayer player, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(sender, player);
		// Chunk sending is booked to NETWORK, not CHUNKS, so it adds to the connection listener's
		// time. The wrapper fires on every call with a player, so NETWORK sums every player's
		// sends in the tick.
		LagMonitor.add(LagMonitor.Section.NETWORK, System.nanoTime() - start);
	}

	@WrapOperation(
			method = "tickServer",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/MinecraftServer;autoSave()V"))
	private void torvatia$autosave(MinecraftServer server, Operation<Void> original) {
		// autoSave is called from tickServer, not from tickChildren, so its time falls in none of
		// the three sections above.
		long start = System.nanoTime();
		original.call(server);
		LagMonitor.add(LagMonitor.Section.AUTOSAVE, System.nanoTime() - start);
	}
}
