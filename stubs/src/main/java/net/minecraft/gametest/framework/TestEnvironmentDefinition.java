// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.gametest.framework;

import net.minecraft.server.level.ServerLevel;

/**
 * What a batch of tests sets up in the level before running and puts back afterwards; the value
 * {@link #setup} returns is handed to {@link #teardown}.
 */
public interface TestEnvironmentDefinition<SaveDataType> {
    SaveDataType setup(ServerLevel level);

    default void teardown(ServerLevel level, SaveDataType saveData) {
    }
}
