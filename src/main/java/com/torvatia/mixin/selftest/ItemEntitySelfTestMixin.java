/*
 * Gives ItemEntity a hook from another mixin configuration for the conflict check to classify,
 * while changing nothing in play.
 */
package com.torvatia.mixin.selftest;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Self-test mixin: a '*' injection on ItemEntity whose point, the call to Entity.tick, lies outside
 * the item merging code, so the conflict check must not block item merging for it.
 */
@Mixin(ItemEntity.class)
abstract class ItemEntitySelfTestMixin {

    /**
     * With method set to "*", the callback goes before every Entity.tick call in any ItemEntity
     * method; the empty body means applying it alters no behaviour.
     */
    @Inject(method = "*", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;tick()V"))
    private void torvatia$selfTest(CallbackInfo ci) {
        // No-op: the hook only has to be applied.
    }
}
