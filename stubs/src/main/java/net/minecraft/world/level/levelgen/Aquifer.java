// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.commons.lang3.mutable.MutableDouble;

/** Decides what fills the open spaces of generated terrain: air, water or lava. */
public interface Aquifer {
    static Aquifer create(ChunkPos pos, PositionalRandomFactory random, int minY, int height, FluidPicker picker,
            int skipSamplingAboveY) {
        // Minecraft's create also takes the chunk's noise and noise router; here the aquifer draws
        // only on the positional random and the given cut-off height.
        return new NoiseBasedAquifer(pos, random, minY, height, picker, skipSamplingAboveY);
    }

    /**
     * The block at a position given the terrain's substance there: null for solid ground
     * (substance above zero), otherwise air or a fluid.
     */
    @Nullable
    BlockState computeSubstance(int blockX, int blockY, int blockZ, double substance);

    /** Whether the block last computed is a fluid that should be updated once placed. */
    boolean shouldScheduleFluidUpdate();

    @FunctionalInterface
    interface FluidPicker {
        FluidStatus computeFluid(int x, int y, int z);
    }

    /** A fluid filling everything below its level. */
    record FluidStatus(int fluidLevel, BlockState fluidType) {
        public BlockState at(int y) {
            return y < fluidLevel ? fluidType : Blocks.AIR.defaultBlockState();
        }
    }

    /**
     * Local aquifers on a jittered grid of 16 x 12 x 16 blocks: a block takes the fluid of its
     * nearest aquifer location, with barriers where two different aquifers meet.
     */
    class NoiseBasedAquifer implements Aquifer {
        private static final int X_SPACING = 16;
        private static final int Y_SPACING = 12;
        private static final int Z_SPACING = 16;
        private static final double FLOWING_UPDATE_SIMULARITY = similarity(10 * 10, 12 * 12);

        private final PositionalRandomFactory positionalRandomFactory;
        private final FluidPicker globalFluidPicker;
        private final FluidStatus[] aquiferCache;
        private final long[] aquiferLocationCache;
        private final int skipSamplingAboveY;
        private final int minGridX;
        private final int minGridY;
        private final int minGridZ;
        private final int gridSizeX;
        private final int gridSizeZ;
        private boolean shouldScheduleFluidUpdate;

        NoiseBasedAquifer(ChunkPos pos, PositionalRandomFactory random, int minY, int height, FluidPicker picker,
                int skipSamplingAboveY) {
            this.positionalRandomFactory = random;
            this.globalFluidPicker = picker;
            this.skipSamplingAboveY = skipSamplingAboveY;
            this.minGridX = Math.floorDiv(pos.getMinBlockX() - 5, X_SPACING);
            int maxGridX = Math.floorDiv(pos.getMinBlockX() + 15 - 5, X_SPACING) + 1;
            this.minGridY = Math.floorDiv(minY + 1, Y_SPACING) - 1;
            int maxGridY = Math.floorDiv(minY + height - 1 + 1, Y_SPACING) + 1;
            this.minGridZ = Math.floorDiv(pos.getMinBlockZ() - 5, Z_SPACING);
            int maxGridZ = Math.floorDiv(pos.getMinBlockZ() + 15 - 5, Z_SPACING) + 1;
            this.gridSizeX = maxGridX - minGridX + 1;
            this.gridSizeZ = maxGridZ - minGridZ + 1;
            int size = gridSizeX * (maxGridY - minGridY + 1) * gridSizeZ;
            this.aquiferCache = new FluidStatus[size];
            this.aquiferLocationCache = new long[size];
            Arrays.fill(aquiferLocationCache, Long.MAX_VALUE);
        }

        private int getIndex(int gridX, int gridY, int gridZ) {
            int x = gridX - minGridX;
            int y = gridY - minGridY;
            int z = gridZ - minGridZ;
            return (y * gridSizeZ + z) * gridSizeX + x;
        }

        @Override
        @Nullable
        public BlockState computeSubstance(int blockX, int blockY, int blockZ, double substance) {
            if (substance > 0.0) {
                this.shouldScheduleFluidUpdate = false;
                return null;
            }
            FluidStatus global = this.globalFluidPicker.computeFluid(blockX, blockY, blockZ);
            if (blockY > this.skipSamplingAboveY) {
                this.shouldScheduleFluidUpdate = false;
                return global.at(blockY);
            }
            if (global.at(blockY).is(Blocks.LAVA)) {
                this.shouldScheduleFluidUpdate = false;
                return Blocks.LAVA.defaultBlockState();
            }
            // The four nearest aquifer locations among the twelve around the block's grid cell.
            int cellX = Math.floorDiv(blockX - 5, X_SPACING);
            int cellY = Math.floorDiv(blockY + 1, Y_SPACING);
            int cellZ = Math.floorDiv(blockZ - 5, Z_SPACING);
            int dist1 = Integer.MAX_VALUE, dist2 = Integer.MAX_VALUE, dist3 = Integer.MAX_VALUE, dist4 = Integer.MAX_VALUE;
            int index1 = 0, index2 = 0, index3 = 0, index4 = 0;
            for (int offX = 0; offX <= 1; offX++) {
                for (int offY = -1; offY <= 1; offY++) {
                    for (int offZ = 0; offZ <= 1; offZ++) {
                        int gridX = cellX + offX;
                        int gridY = cellY + offY;
                        int gridZ = cellZ + offZ;
                        int index = this.getIndex(gridX, gridY, gridZ);
                        long location = this.aquiferLocationCache[index];
                        if (location == Long.MAX_VALUE) {
                            RandomSource random = this.positionalRandomFactory.at(gridX, gridY, gridZ);
                            location = BlockPos.asLong(gridX * X_SPACING + random.nextInt(10),
                                    gridY * Y_SPACING + random.nextInt(9), gridZ * Z_SPACING + random.nextInt(10));
                            this.aquiferLocationCache[index] = location;
                        }
                        int dx = BlockPos.getX(location) - blockX;
                        int dy = BlockPos.getY(location) - blockY;
                        int dz = BlockPos.getZ(location) - blockZ;
                        int dist = dx * dx + dy * dy + dz * dz;
                        if (dist1 >= dist) {
                            index4 = index3;
                            index3 = index2;
                            index2 = index1;
                            index1 = index;
                            dist4 = dist3;
                            dist3 = dist2;
                            dist2 = dist1;
                            dist1 = dist;
                        } else if (dist2 >= dist) {
                            index4 = index3;
                            index3 = index2;
                            index2 = index;
                            dist4 = dist3;
                            dist3 = dist2;
                            dist2 = dist;
                        } else if (dist3 >= dist) {
                            index4 = index3;
                            index3 = index;
                            dist4 = dist3;
                            dist3 = dist;
                        } else if (dist4 >= dist) {
                            index4 = index;
                            dist4 = dist;
                        }
                    }
                }
            }
            FluidStatus status1 = this.getAquiferStatus(index1);
            double sim12 = similarity(dist1, dist2);
            BlockState state = status1.at(blockY);
            if (sim12 <= 0.0) {
                if (sim12 >= FLOWING_UPDATE_SIMULARITY) {
                    FluidStatus status2 = this.getAquiferStatus(index2);
                    this.shouldScheduleFluidUpdate = !status1.equals(status2);
                } else {
                    this.shouldScheduleFluidUpdate = false;
                }
                return state;
            }
            if (state.is(Blocks.WATER)
                    && this.globalFluidPicker.computeFluid(blockX, blockY - 1, blockZ).at(blockY - 1).is(Blocks.LAVA)) {
                this.shouldScheduleFluidUpdate = true;
                return state;
            }
            MutableDouble barrier = new MutableDouble(Double.NaN);
            FluidStatus status2 = this.getAquiferStatus(index2);
            double pressure12 = sim12 * this.calculatePressure(blockX, blockY, blockZ, barrier, status1, status2);
            if (substance + pressure12 > 0.0) {
                this.shouldScheduleFluidUpdate = false;
                return null;
            }
            FluidStatus status3 = this.getAquiferStatus(index3);
            double sim13 = similarity(dist1, dist3);
            if (sim13 > 0.0) {
                double pressure13 = sim12 * sim13 * this.calculatePressure(blockX, blockY, blockZ, barrier, status1, status3);
                if (substance + pressure13 > 0.0) {
                    this.shouldScheduleFluidUpdate = false;
                    return null;
                }
            }
            double sim23 = similarity(dist2, dist3);
            if (sim23 > 0.0) {
                double pressure23 = sim12 * sim23 * this.calculatePressure(blockX, blockY, blockZ, barrier, status2, status3);
                if (substance + pressure23 > 0.0) {
                    this.shouldScheduleFluidUpdate = false;
                    return null;
                }
            }
            boolean differ12 = !status1.equals(status2);
            boolean differ23 = sim23 >= FLOWING_UPDATE_SIMULARITY && !status2.equals(status3);
            boolean differ13 = sim13 >= FLOWING_UPDATE_SIMULARITY && !status1.equals(status3);
            if (differ12 || differ23 || differ13) {
                this.shouldScheduleFluidUpdate = true;
            } else {
                this.shouldScheduleFluidUpdate = sim13 >= FLOWING_UPDATE_SIMULARITY
                        && similarity(dist1, dist4) >= FLOWING_UPDATE_SIMULARITY
                        && !status1.equals(this.getAquiferStatus(index4));
            }
            return state;
        }

        @Override
        public boolean shouldScheduleFluidUpdate() {
            return this.shouldScheduleFluidUpdate;
        }

        /** 1 when two locations are equally near, falling by 1 per 25 of squared-distance gap. */
        private static double similarity(int firstDistance, int secondDistance) {
            return 1.0 - Math.abs(secondDistance - firstDistance) / 25.0;
        }

        /**
         * How strongly the boundary between two aquifers pushes back: positive values put a solid
         * barrier between them. Lava next to water always gets one.
         */
        private double calculatePressure(int blockX, int blockY, int blockZ, MutableDouble barrierNoiseValue,
                FluidStatus firstFluid, FluidStatus secondFluid) {
            BlockState first = firstFluid.at(blockY);
            BlockState second = secondFluid.at(blockY);
            if (first.is(Blocks.LAVA) && second.is(Blocks.WATER) || first.is(Blocks.WATER) && second.is(Blocks.LAVA)) {
                return 2.0;
            }
            int levelGap = Math.abs(firstFluid.fluidLevel() - secondFluid.fluidLevel());
            if (levelGap == 0) {
                return 0.0;
            }
            double middle = 0.5 * (firstFluid.fluidLevel() + secondFluid.fluidLevel());
            double offset = Math.abs(blockY + 0.5 - middle);
            // One slope serves both sides of the middle level, where Minecraft divides the
            // distance differently above and below it.
            double gradient = (levelGap / 2.0 - offset) / 2.0;
            if (Double.isNaN(barrierNoiseValue.doubleValue())) {
                // Barrier noise in -1..1, one value per block; offset in y so it never repeats a
                // grid location's sequence.
                double noise = this.positionalRandomFactory.at(blockX, blockY + 0x10000, blockZ).nextDouble() * 2.0 - 1.0;
                barrierNoiseValue.setValue(noise);
            }
            return 2.0 * (barrierNoiseValue.doubleValue() + gradient);
        }

        /** The fluid of the aquifer at this cache slot; its location must already be computed. */
        private FluidStatus getAquiferStatus(int index) {
            FluidStatus cached = this.aquiferCache[index];
            if (cached != null) {
                return cached;
            }
            long location = this.aquiferLocationCache[index];
            int x = BlockPos.getX(location);
            int y = BlockPos.getY(location);
            int z = BlockPos.getZ(location);
            FluidStatus global = this.globalFluidPicker.computeFluid(x, y, z);
            FluidStatus status;
            if (global.at(y).is(Blocks.LAVA) || global.fluidLevel() > y + 8) {
                // Deep under the global fluid, the aquifer is part of it.
                status = global;
            } else {
                RandomSource random = this.positionalRandomFactory.at(x, y - 0x10000, z);
                // The level lies uniformly between six below and six above the location, for
                // example 14..26 at y 20, and lava comes one time in four below y -40; Minecraft
                // derives the level from floodedness and spread noise and the type from lava
                // noise.
                int level = y - 6 + random.nextInt(13);
                BlockState type = y < -40 && random.nextInt(4) == 0 ? Blocks.LAVA.defaultBlockState() : Blocks.WATER.defaultBlockState();
                status = new FluidStatus(level, type);
            }
            this.aquiferCache[index] = status;
            return status;
        }
    }
}
