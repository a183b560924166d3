package com.torvatia.mixin.selftest;

import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Self-test mixin: attaches an empty hook to a PlayerList method so the mixin setup can be
 * checked against it.
 */
@Mixin(PlayerList.class)
abstract class PlayerListSelfTestMixin {

    /**
     * Runs at the start of setSimulationDistance; the int parameter mirrors that method's
     * argument, followed by the CallbackInfo that Mixin requires.
     */
    @Inject(method = "setSimulationDistance", at = @At("HEAD"))
    private void torvatia$selfTest(int simulationDistance, CallbackInfo ci) {
        // No-op: the hook only has to be applied.
    }
}
