// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.biome;

import net.minecraft.resources.Identifier;

/** A named set of biome parameters, e.g. the overworld's. */
public record MultiNoiseBiomeSourceParameterList(Identifier preset) {
}
