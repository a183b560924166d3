// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.gametest;

/** Game-test switches. */
public final class ForgeGameTestHooks {
    private ForgeGameTestHooks() {
    }

    /** True when the game was started with {@code -Dforge.enableGameTest=true}. */
    public static boolean isGametestEnabled() {
        return Boolean.getBoolean("forge.enableGameTest");
    }
}
