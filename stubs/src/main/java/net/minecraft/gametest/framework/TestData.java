// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

/** How a test runs: its environment, structure, time limit, setup ticks and whether it must pass. */
public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks,
        int setupTicks, boolean required) {
}
