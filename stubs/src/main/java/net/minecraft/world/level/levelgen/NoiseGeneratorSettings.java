// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The shape of a generated dimension. */
public record NoiseGeneratorSettings(int seaLevel, int minY, int height) {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD = ResourceKey.create(
            Registries.NOISE_SETTINGS, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
}
