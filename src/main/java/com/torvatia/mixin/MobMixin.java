package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torvatia.guard.GuardedMob;
import com.torvatia.guard.TpsGuard;
import com.torvatia.optim.Optimization;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Thins a mob's goal ticking while {@link TpsGuard} has mob AI throttling active.
 */
@Mixin(Mob.class)
abstract class MobMixin implements GuardedMob {
	/** Re-read the AI sampling interval on this cadence, in ticks. */
	@Unique
	private static final int REFRESH = 20;

	@Unique
	private int torvatia$interval = 1;

	@Unique
	private int torvatia$checkedAt = -1000;

	@Override
	public boolean torvatia$skipAi() {
		if (!TpsGuard.mobAiActive()) return false;
		Mob self = (Mob) (Object) this;
		// The second test catches a tick count that went backwards, which would otherwise hold off
		// the next refresh until it caught up.
		if (self.tickCount - this.torvatia$checkedAt >= REFRESH || self.tickCount < this.torvatia$checkedAt) {
			this.torvatia$checkedAt = self.tickCount;
			this.torvatia$interval = TpsGuard.aiInterval(self);
		}
		// Adding the entity id spreads mobs with the same interval across ticks. With interval 4
		// and id 7, the mob runs at tickCount 1, 5, 9. An interval of 1 never skips.
		return this.torvatia$interval > 1 && (self.tickCount + self.getId()) % this.torvatia$interval != 0;
	}

	/**
	 * A skipped mob only ticks its already running goals instead of the full goal selector tick.
	 */
	@WrapOperation(
			method = "serverAiStep",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/goal/GoalSelector;tick()V"))
	private void torvatia$goals(GoalSelector selector, Operation<Void> original) {
		Optimization.TPS_GUARD.markHookSeen();
		if (this.torvatia$skipAi()) {
			selector.tickRunningGoals(true);
		} else {
			original.call(selector);
		}
	}
}
