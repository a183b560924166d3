/*
 * Applies every mixin of its configuration. After each one is applied, passes the target's name,
 * its transformed class node and the mixin's info to Hooks.record.
 */
package com.torvatia.util;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Config plugin of torvatia.mixins.json: tells {@link Hooks} which hooks each mixin applied, so
 * that {@link Conflicts} can report the missing ones.
 */
public final class HookPlugin implements IMixinConfigPlugin {
    @Override public void onLoad(String mixinPackage) { }
    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) { }
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) { }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // postApply runs once per mixin and target after the transformation, so the ClassNode
        // handed on already holds the injected code.
        Hooks.record(targetClassName, targetClass, mixinInfo);
    }
}
