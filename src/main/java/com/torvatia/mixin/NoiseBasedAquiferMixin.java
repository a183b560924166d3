/*
 * When WorldgenHooks.fastAquifer() is on, cancels the aquifer's substance computation at its head
 * and returns the result of torvatia$computeSubstance instead. That method picks the block from
 * the global fluid picker, the similarity of the nearest aquifer locations and the barrier
 * pressure between them, and assigns shouldScheduleFluidUpdate on each return path.
 * torvatia$nearestFast supplies the nearest locations, reading the shared aquiferLocationCache
 * through torvatia$location and leaving its four best results in the d and p fields. Its cell and
 * column caches are instance state, so calls in the same cell and column reuse earlier work.
 */
package com.torvatia.mixin;

import com.torvatia.gen.WorldgenHooks;
import com.torvatia.optim.Optimization;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

import org.apache.commons.lang3.mutable.MutableDouble;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the aquifer's substance computation with one that keeps the twelve nearby aquifer
 * locations of the current grid cell cached, and the partial x/y squared distances to them for
 * the current column, so consecutive blocks only redo the z part of the nearest-location search.
 */
@Mixin(Aquifer.NoiseBasedAquifer.class)
abstract class NoiseBasedAquiferMixin {
	@Shadow
	private boolean shouldScheduleFluidUpdate;

	/**
	 * Packed BlockPos of each grid cell's aquifer location, indexed by getIndex; Long.MAX_VALUE
	 * marks a slot that torvatia$location has not filled yet.
	 */
	@Shadow
	@Final
	private long[] aquiferLocationCache;

	@Shadow
	@Final
	private Aquifer.FluidPicker globalFluidPicker;

	@Shadow
	@Final
	private PositionalRandomFactory positionalRandomFactory;

	@Shadow
	@Final
	private static double FLOWING_UPDATE_SIMULARITY;

	/**
	 * Above this Y the nearest-location search is skipped and the global fluid is returned
	 * directly.
	 */
	@Shadow
	@Final
	private int skipSamplingAboveY;

	/** Squared distances of the four nearest aquifer locations, nearest first. */
	@Unique
	private int torvatia$d1;
	@Unique
	private int torvatia$d2;
	@Unique
	private int torvatia$d3;
	@Unique
	private int torvatia$d4;
	/** Cache indices of the four nearest aquifer locations, nearest first. */
	@Unique
	private int torvatia$p1;
	@Unique
	private int torvatia$p2;
	@Unique
	private int torvatia$p3;
	@Unique
	private int torvatia$p4;

	/**
	 * Mixin binds this to the target's own method, so the body never runs.
	 */
	@Shadow
	private int getIndex(int gridX, int gridY, int gridZ) { throw new AssertionError(); }

	@Shadow
	private Aquifer.FluidStatus getAquiferStatus(int index) { throw new AssertionError(); }

	@Shadow
	private double calculatePressure(
			int blockX, int blockY, int blockZ, MutableDouble barrierNoiseValue,
			Aquifer.FluidStatus firstFluid, Aquifer.FluidStatus secondFluid) {
		throw new AssertionError();
	}

	@Shadow
	private static double similarity(int firstDistance, int secondDistance) { throw new AssertionError(); }

	/**
	 * Grid cell whose twelve candidates fill the arrays below; MIN_VALUE forces a fill on the
	 * first call, because a floorDiv by 16 can never produce it.
	 */
	@Unique
    private int torvatia$cellX = Integer.MIN_VALUE;
	@Unique
    private int torvatia$cellY;
	@Unique
    private int torvatia$cellZ;
	/**
	 * Block column (x, y) for which part[] was computed; MIN_VALUE forces a recompute.
	 */
	@Unique
    private int torvatia$partX = Integer.MIN_VALUE;
	@Unique
    private int torvatia$partY;
	/**
	 * For each candidate n in 0..11: its cache index, its location coordinates, and dx² + dy² to
	 * the current column.
	 */
	@Unique
    private final int[] torvatia$idx = new int[12];
	@Unique
    private final int[] torvatia$cx = new int[12];
	@Unique
    private final int[] torvatia$cy = new int[12];
	@Unique
    private final int[] torvatia$cz = new int[12];
	@Unique
    private final int[] torvatia$part = new int[12];

	/**
	 * Cancels the target method only when the fast aquifer is enabled; otherwise it returns and
	 * the target runs unchanged.
	 */
	@Inject(method = "computeSubstance", at = @At("HEAD"), cancellable = true)
	private void torvatia$fastSubstance(
			int blockX,
			int blockY,
			int blockZ,
			double substance,
			CallbackInfoReturnable<BlockState> cir) {
		if (!WorldgenHooks.fastAquifer()) return;
		Optimization.FAST_AQUIFER.markHookSeen();
		cir.setReturnValue(this.torvatia$computeSubstance(blockX, blockY, blockZ, substance));
	}

	/**
	 * Returns null when substance, or substance plus any pressure term, is positive, and otherwise
	 * a fluid state.
	 */
	@Unique
    private @Nullable BlockState torvatia$computeSubstance(int blockX, int blockY, int blockZ, double substance) {
		if (substance > 0.0) {
			this.shouldScheduleFluidUpdate = false;
			return null;
		}
		Aquifer.FluidStatus fluidStatus = this.globalFluidPicker.computeFluid(blockX, blockY, blockZ);
		if (blockY > this.skipSamplingAboveY) {
			this.shouldScheduleFluidUpdate = false;
			return fluidStatus.at(blockY);
		}
		// Lava from the global picker is returned as is and never schedules an update.
		if (fluidStatus.at(blockY).is(Blocks.LAVA)) {
			this.shouldScheduleFluidUpdate = false;
			return Blocks.LAVA.defaultBlockState();
		}
		// Must run right before the reads below, because its results sit in the d and p fields and
		// the next call overwrites them.
		torvatia$nearestFast(blockX, blockY, blockZ);
		int dist1 = torvatia$d1, dist2 = torvatia$d2, dist3 = torvatia$d3, dist4 = torvatia$d4;
		int index1 = torvatia$p1, index2 = torvatia$p2, index3 = torvatia$p3, index4 = torvatia$p4;
		Aquifer.FluidStatus status1 = this.getAquiferStatus(index1);
		double sim1 = similarity(dist1, dist2);
		BlockState blockState = status1.at(blockY);
		// If the two nearest locations are not similar, no pressure is computed; an update is
		// scheduled only when sim1 still reaches FLOWING_UPDATE_SIMULARITY and the two statuses
		// differ.
		if (sim1 <= 0.0) {
			if (sim1 >= FLOWING_UPDATE_SIMULARITY) {
				Aquifer.FluidStatus status2 = this.getAquiferStatus(index2);
				this.shouldScheduleFluidUpdate = !status1.equals(status2);
			} else {
				this.shouldScheduleFluidUpdate = false;
			}
			return blockState;
		}
		// Water directly above global lava stays water and always schedules an update.
		if (blockState.is(Blocks.WATER) && this.globalFluidPicker.computeFluid(blockX, blockY - 1, blockZ).at(blockY - 1).is(Blocks.LAVA)) {
			this.shouldScheduleFluidUpdate = true;
			return blockState;
		}
		// The same MutableDouble, starting as NaN, goes to every calculatePressure call below.
		MutableDouble barrierNoiseValue = new MutableDouble(Double.NaN);
		Aquifer.FluidStatus status2 = this.getAquiferStatus(index2);
		double pressure1 = sim1 * this.calculatePressure(blockX, blockY, blockZ, barrierNoiseValue, status1, status2);
		// Every pressure term is scaled by sim1, and the later pairs also by their own similarity;
		// any term that lifts substance above zero returns null.
		if (substance + pressure1 > 0.0) {
			this.shouldScheduleFluidUpdate = false;
			return null;
		}
		Aquifer.FluidStatus status3 = this.getAquiferStatus(index3);
		double sim2 = similarity(dist1, dist3);
		if (sim2 > 0.0) {
			double pressure2 = sim1 * sim2 * this.calculatePressure(blockX, blockY, blockZ, barrierNoiseValue, status1, status3);
			if (substance + pressure2 > 0.0) {
				this.shouldScheduleFluidUpdate = false;
				return null;
			}
		}
		double sim3 = similarity(dist2, dist3);
		if (sim3 > 0.0) {
			double pressure3 = sim1 * sim3 * this.calculatePressure(blockX, blockY, blockZ, barrierNoiseValue, status2, status3);
			if (substance + pressure3 > 0.0) {
				this.shouldScheduleFluidUpdate = false;
				return null;
			}
		}
		// The first pair needs no similarity check, since sim1 > 0 on this path; the other pairs
		// count only when similar enough.
		boolean firstSecond = !status1.equals(status2);
		boolean secondThird = sim3 >= FLOWING_UPDATE_SIMULARITY && !status2.equals(status3);
		boolean firstThird = sim2 >= FLOWING_UPDATE_SIMULARITY && !status1.equals(status3);
		if (firstSecond || secondThird || firstThird) {
			this.shouldScheduleFluidUpdate = true;
		} else {
			// Otherwise the fourth-nearest location can still force an update when it is close
			// enough to the nearest and has a different status.
			this.shouldScheduleFluidUpdate = sim2 >= FLOWING_UPDATE_SIMULARITY
					&& similarity(dist1, dist4) >= FLOWING_UPDATE_SIMULARITY
					&& !status1.equals(this.getAquiferStatus(index4));
		}
		return blockState;
	}

	/**
	 * Returns the packed location of cell (gridX, gridY, gridZ) from the cache, computing and
	 * storing it on first use.
	 */
	@Unique
    private long torvatia$location(int index, int gridX, int gridY, int gridZ) {
		long cached = this.aquiferLocationCache[index];
		if (cached != Long.MAX_VALUE) return cached;
		// The random comes from positionalRandomFactory at the cell coordinates and gives offsets
		// 0..9 in x and z and 0..8 in y. Example: cell (2, -1, 0) gives x in 32..41 and y in
		// -12..-4.
		RandomSource random = this.positionalRandomFactory.at(gridX, gridY, gridZ);
		long packed = BlockPos.asLong(gridX * 16 + random.nextInt(10), gridY * 12 + random.nextInt(9), gridZ * 16 + random.nextInt(10));
		this.aquiferLocationCache[index] = packed;
		return packed;
	}

	@Unique
    private void torvatia$nearestFast(int blockX, int blockY, int blockZ) {
		// Example: blockX = 20 gives floorDiv(15, 16) = 0, so x cells 0 and 1; blockX = 4 gives
		// floorDiv(-1, 16) = -1. Offsets 0..1 in x and z and -1..1 in y give 2 * 3 * 2 = 12 cells.
		int cellX = Math.floorDiv(blockX - 5, 16);
		int cellY = Math.floorDiv(blockY + 1, 12);
		int cellZ = Math.floorDiv(blockZ - 5, 16);
		int[] idx = this.torvatia$idx;
		int[] cx = this.torvatia$cx;
		int[] cy = this.torvatia$cy;
		int[] cz = this.torvatia$cz;
		int[] part = this.torvatia$part;
		// The candidates are refilled only when the cell changes; resetting partX then forces the
		// partial distances to be recomputed against the new locations.
		if (cellX != this.torvatia$cellX || cellY != this.torvatia$cellY || cellZ != this.torvatia$cellZ) {
			int n = 0;
			for (int offX = 0; offX <= 1; offX++) {
				for (int offY = -1; offY <= 1; offY++) {
					for (int offZ = 0; offZ <= 1; offZ++) {
						int index = this.getIndex(cellX + offX, cellY + offY, cellZ + offZ);
						long p = this.torvatia$location(index, cellX + offX, cellY + offY, cellZ + offZ);
						idx[n] = index;
						cx[n] = BlockPos.getX(p);
						cy[n] = BlockPos.getY(p);
						cz[n] = BlockPos.getZ(p);
						n++;
					}
				}
			}
			this.torvatia$cellX = cellX;
			this.torvatia$cellY = cellY;
			this.torvatia$cellZ = cellZ;
			this.torvatia$partX = Integer.MIN_VALUE;
		}
		// The partial distances depend only on x and y, so a run of blocks along z in one column
		// reuses them.
		if (blockX != this.torvatia$partX || blockY != this.torvatia$partY) {
			for (int n = 0; n < 12; n++) {
				int dx = cx[n] - blockX;
				int dy = cy[n] - blockY;
				part[n] = dx * dx + dy * dy;
			}
			this.torvatia$partX = blockX;
			this.torvatia$partY = blockY;
		}
		int best1 = Integer.MAX_VALUE, best2 = Integer.MAX_VALUE, best3 = Integer.MAX_VALUE, best4 = Integer.MAX_VALUE;
		int bestIdx1 = 0, bestIdx2 = 0, bestIdx3 = 0, bestIdx4 = 0;
		// Keeps a sorted top four by shifting the worse entries down. Because of >=, a later
		// candidate at an equal distance takes the better slot. Example: distances 5, 3, 5 end as
		// best1 = 3, then the third candidate, then the first.
		for (int n = 0; n < 12; n++) {
			int dz = cz[n] - blockZ;
			int distSq = part[n] + dz * dz;
			if (best1 >= distSq) {
				bestIdx4 = bestIdx3;
				bestIdx3 = bestIdx2;
				bestIdx2 = bestIdx1;
				bestIdx1 = idx[n];
				best4 = best3;
				best3 = best2;
				best2 = best1;
				best1 = distSq;
			} else if (best2 >= distSq) {
				bestIdx4 = bestIdx3;
				bestIdx3 = bestIdx2;
				bestIdx2 = idx[n];
				best4 = best3;
				best3 = best2;
				best2 = distSq;
			} else if (best3 >= distSq) {
				bestIdx4 = bestIdx3;
				bestIdx3 = idx[n];
				best4 = best3;
				best3 = distSq;
			} else if (best4 >= distSq) {
				bestIdx4 = idx[n];
				best4 = distSq;
			}
		}
		// With twelve candidates all four slots are filled, so none of these keeps MAX_VALUE.
		this.torvatia$d1 = best1;
		this.torvatia$d2 = best2;
		this.torvatia$d3 = best3;
		this.torvatia$d4 = best4;
		this.torvatia$p1 = bestIdx1;
		this.torvatia$p2 = bestIdx2;
		this.torvatia$p3 = bestIdx3;
		this.torvatia$p4 = bestIdx4;
	}
}
