/*
 * Lets Mixin apply each mixin of its configuration only when the torvatia.selftest system property
 * is true; every other callback does nothing.
 */
package com.torvatia.selftest;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Config plugin of torvatia-selftest.mixins.json: its mixins stand in for another mod in the
 * conflict check, so they apply only in a self-test run ({@code -Dtorvatia.selftest=true}).
 */
public final class SelfTestMixinPlugin implements IMixinConfigPlugin {
    @Override public void onLoad(String mixinPackage) { }
    @Override public String getRefMapperConfig() { return null; }
    /**
     * Boolean.getBoolean gives true only when the property's text is "true", ignoring case; unset
     * or any other value skips every mixin, whatever the target.
     */
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return Boolean.getBoolean("torvatia.selftest"); }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) { }
    /**
     * null adds no mixins beyond those the configuration lists.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) { }
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) { }
}
