// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.block;

/** The blocks the stand-in world is made of. */
public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", null);
    public static final Block STONE = new Block("minecraft:stone", null);
    public static final Block WATER = new Block("minecraft:water", null);
    public static final Block LAVA = new Block("minecraft:lava", null);
    public static final Block HOPPER = new Block("minecraft:hopper", "minecraft:hopper");

    private Blocks() {}
}
