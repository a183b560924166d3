/*
 * Game-test methods, each driven by a GameTestHelper, check the mod's settings validation,
 * optimization toggles, stats snapshots, chest menu, pre-generation, lag capture, TPS guard steps,
 * aquifer parity and conflict detection against the running server. Where a test changes the
 * global config or an optimization, it first records the prior value and puts it back in a finally
 * block, so one test's changes do not leak into the next. Work that takes several ticks is started
 * directly and then checked through succeedWhen, which reruns its assertions until they pass. The
 * aquifer test generates on its own thread and reports back through an AtomicReference. Three
 * private helpers read lag sections, NBT wire size and profiler noise time.
 */
package com.torvatia.test;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;
import com.torvatia.gen.StepProfiler;
import com.torvatia.guard.GuardedMob;
import com.torvatia.guard.TpsGuard;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;
import com.torvatia.menu.VanillaMenu;
import com.torvatia.optim.Optimization;
import com.torvatia.pregen.ParityHash;
import com.torvatia.pregen.PregenManager;
import com.torvatia.pregen.PregenTask;
import com.torvatia.settings.Settings;
import com.torvatia.util.Conflicts;
import com.torvatia.util.Hooks;
import com.torvatia.util.Permissions;
import com.torvatia.util.StatsSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ProtoChunk;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class PolyTests {
    private PolyTests() {}

    public static void settingsRejectOutOfRange(GameTestHelper helper) {
        int before = PolyConfig.get().worldgenPoolThreads;
        // Settings.set returns null on success and an error text otherwise. cores() + 1 is the
        // smallest count over the limit, e.g. 9 on an 8-core machine.
        String tooMany = Settings.set("worldgenPool.threads", Integer.toString(PolyConfig.cores() + 1));
        helper.assertTrue(tooMany != null, "More threads than logical cores must be refused");
        helper.assertTrue(PolyConfig.get().worldgenPoolThreads == before,
                "A refused value must not be stored");
        helper.assertTrue(Settings.set("worldgenPool.threads", "abc") != null, "Text must be refused for a number");
        helper.assertTrue(Settings.set("pregen.keepTps", "maybe") != null, "Invalid boolean must be refused");
        helper.assertTrue(Settings.set("does.not.exist", "1") != null, "Unknown key must be refused");
        helper.succeed();
    }

    public static void settingsApplyAndCapThreads(GameTestHelper helper) {
        int before = PolyConfig.get().worldgenPoolThreads;
        try {
            // One thread is valid on any machine, so this success check never depends on the core
            // count.
            helper.assertTrue(Settings.set("worldgenPool.threads", "1") == null, "1 thread must be accepted");
            helper.assertTrue(PolyConfig.poolThreads() == 1, "Pool size must follow the setting");
            // Anything above the logical cores is clamped.
            PolyConfig.get().worldgenPoolThreads = 10000;
            helper.assertTrue(PolyConfig.poolThreads() <= PolyConfig.cores(),
                    "Pool size must never exceed the cores");
        } finally {
            // The field is written back directly and then saved, so the stored config matches the
            // original value even when an assertion above failed.
            PolyConfig.get().worldgenPoolThreads = before;
            PolyConfig.save();
        }
        helper.succeed();
    }

    public static void optimizationTogglePersists(GameTestHelper helper) {
        boolean before = Optimization.PARALLEL_STAGES.isEnabled();
        try {
            // setEnabled follows the same contract as Settings.set: null means the change was
            // accepted.
            helper.assertTrue(Optimization.PARALLEL_STAGES.setEnabled(!before) == null, "Toggle must succeed");
            helper.assertTrue(Optimization.PARALLEL_STAGES.isEnabled() == !before, "Toggle must change the state");
            // A config reload must show the new state (and not overwrite it).
            PolyConfig.load();
            helper.assertTrue(Optimization.PARALLEL_STAGES.isEnabled() == !before,
                    "Toggle must survive a config reload");
        } finally {
            Optimization.PARALLEL_STAGES.setEnabled(before);
        }
        helper.succeed();
    }

    public static void snapshotForRegularPlayer(GameTestHelper helper) {
        // A mock player stands for a regular player; the next assertion requires it to lack edit
        // rights.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.assertFalse(Permissions.canEdit(player), "A regular player must not be able to edit");
        CompoundTag s = StatsSnapshot.build(player);
        helper.assertTrue(s.getBooleanOr("canView", false) == PolyConfig.get().allowNonOpView,
                "canView must follow the config");
        // The menu fields are only expected when the snapshot grants viewing, which depends on the
        // config of the server running the test.
        if (s.getBooleanOr("canView", false)) {
            helper.assertTrue(s.contains("opts") && s.contains("settings") && s.contains("history"),
                    "Snapshot must contain the menu data");
            helper.assertTrue(s.getIntOr("poolMax", 0) == PolyConfig.cores(),
                    "Pool maximum must be the logical cores");
        }
        helper.succeed();
    }

    public static void vanillaMenuIsReadOnly(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Without non-op viewing the chest menu check does not apply, so the test passes straight
        // away.
        if (!PolyConfig.get().allowNonOpView) { helper.succeed(); return; }

        VanillaMenu.open(player);
        helper.assertTrue(player.containerMenu instanceof VanillaMenu,
                "The chest menu must open for a vanilla client");
        boolean before = Optimization.WORLDGEN_POOL.isEnabled();
        // A pickup click with button 0 on one fixed slot. Whatever that slot shows, WORLDGEN_POOL
        // must keep the state recorded just before.
        player.containerMenu.clicked(19, 0, ContainerInput.PICKUP, player);
        helper.assertTrue(Optimization.WORLDGEN_POOL.isEnabled() == before,
                "A regular player must not toggle optimizations");
        // getCarried is the stack on the cursor. It must stay empty, which shows that no item was
        // lifted out.
        helper.assertTrue(player.containerMenu.getCarried().isEmpty(), "Items must never be taken out of the menu");
        player.closeContainer();
        helper.succeed();
    }

    public static void hudStateIsSmall(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CompoundTag hud = StatsSnapshot.buildHud(player);
        CompoundTag full = StatsSnapshot.build(player);

        // Both sizes come from serializing the tags as NBT in memory; the log line reports these
        // as the network sizes.
        int hudBytes = wireBytes(hud);
        int fullBytes = wireBytes(full);
        Torvatia.LOGGER.info("[Torvatia] State sizes sent over the network: HUD {} bytes, menu {} bytes",
                hudBytes, fullBytes);
        helper.assertTrue(hud.getBooleanOr("hudOnly", false),
                "The HUD state must be marked so it never replaces the menu's data");
        if (hud.getBooleanOr("canView", false)) {
            helper.assertTrue(hud.contains("tps") && hud.contains("cps1") && hud.contains("mspt"),
                    "The HUD state must hold the HUD values");
            // The HUD payload must be under a fifth of the full one: 200 bytes passes against 1001
            // but fails against 1000.
            helper.assertTrue(hudBytes * 5 < fullBytes, "The HUD state must be much smaller than the menu's");
        }
        helper.succeed();
    }

    public static void pregenGeneratesAndUsesParallelStages(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        long before = StepProfiler.totalChunks();
        // A random area so the chunks are certainly not loaded and have to be generated.
        int cx = ThreadLocalRandom.current().nextInt(100000, 1000000);
        // The 49 expected below equals a 7 by 7 square, matching 3 as the radius around (cx, cx).
        boolean started = PregenManager.startPregen(level, cx, cx, 3, 64, false, null,
                level.getServer().createCommandSourceStack());
        helper.assertTrue(started, "Pre-generation must start");
        // succeedWhen reruns this check on later ticks until no assertion throws, so the first
        // assertion also serves as the wait for completion.
        helper.succeedWhen(() -> {
            PregenTask t = PregenManager.current();
            helper.assertTrue(t != null && t.state() == PregenTask.State.DONE, "Pre-generation still running");
            // The error count goes into the message to show why fewer than 49 were reported.
            helper.assertTrue(t.ok() == 49, "Expected 49 generated chunks, got " + t.ok()
                    + " (" + t.errors() + " errors)");
            helper.assertTrue(StepProfiler.totalChunks() > before, "The profiler must have seen new chunks");
            helper.assertTrue(ParityHash.terrain(level.dimension(), ChunkPos.pack(cx, cx)) != null,
                    "The terrain fingerprint of a new chunk must be recorded after its carvers stage");
            // A non-null blockReason means the stage is blocked. Its hook is only required to have
            // run when there is no block reason.
            if (Optimization.PARALLEL_STAGES.blockReason() == null) {
                helper.assertTrue(Optimization.PARALLEL_STAGES.isHookSeen(),
                        "The parallel-stage hook must have run");
            }
        });
    }

    public static void lagAnalysisSeesEntitiesAndBlockEntities(GameTestHelper helper) {
        // A hopper gives a ticking block entity and the pig a ticking entity, so both capture
        // hooks have something to record.
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.HOPPER);
        helper.spawn(EntityTypes.PIG, new BlockPos(2, 1, 2));

        // Cleared before starting, so no earlier analysis can satisfy the checks in succeedWhen.
        LagCapture.reset();
        boolean started = LagCapture.start(1, null, false);
        helper.assertTrue(started, "The analysis must start");
        helper.succeedWhen(() -> {
            helper.assertFalse(LagCapture.running(), "Analysis still running");
            CompoundTag last = LagCapture.last();
            helper.assertTrue(last != null && last.getIntOr("ticks", 0) > 0,
                    "The analysis must have measured ticks");
            // The types list is matched as text, so the check does not depend on the layout of
            // each entry.
            String types = last.getListOrEmpty("types").toString();
            helper.assertTrue(types.contains("minecraft:pig"),
                    "Entity hook missing, types: " + types);
            helper.assertTrue(types.contains("minecraft:hopper"),
                    "Block entity hook missing, types: " + types);
            // sectionMs gives -1 for a missing section. Each check therefore fails both when the
            // section is absent and when it recorded no time.
            helper.assertTrue(sectionMs(last, "Entities") > 0.0,
                    "Entity tick time not measured (ServerLevelMixin)");
            helper.assertTrue(sectionMs(last, "Block entities") > 0.0,
                    "Block entity tick time not measured (ServerLevelMixin)");
            helper.assertTrue(sectionMs(last, "Chunk loading & saving") > 0.0,
                    "Chunk tick time not measured (ServerLevelMixin)");
            helper.assertTrue(LagMonitor.tps() > 0.0, "TPS must be measured");
        });
    }

    public static void guardStepsUpAndBackDown(GameTestHelper helper) {
        PolyConfig.Data c = PolyConfig.get();
        boolean enabled = c.guardEnabled;
        boolean items = c.guardItemMerge;
        boolean ai = c.guardMobAi;
        boolean spawn = c.guardSpawnLimit;
        boolean sim = c.guardSimDistance;
        int threshold = c.guardThresholdMs;
        MinecraftServer server = helper.getLevel().getServer();
        try {
            // The simulation distance stays off: this check is about the steps.
            c.guardSpawnLimit = true;
            c.guardMobAi = true;
            c.guardItemMerge = true;
            c.guardEnabled = true;
            c.guardSimDistance = false;
            // The updates below pass 10.0 and 60.0, on either side of this 45 ms threshold, as a
            // healthy and a lagging tick.
            c.guardThresholdMs = 45;
            // Reset after the flags are set, so the guard starts over under this test's config.
            TpsGuard.reset(server);
            int normalCap = MobCategory.MONSTER.getMaxInstancesPerChunk();
            // Time is in milliseconds here: the two 5000 steps make up the 10 s the messages
            // describe.
            long t = 1_000_000L;

            // Explicit timestamps instead of real time, so the test does not have to wait.
            TpsGuard.update(server, 10.0, t);
            helper.assertTrue(TpsGuard.level() == 0, "The Guard must stay idle while the server is fine");
            // Trace: lag is first seen at +1000 and steps up at once. +6000 is only 5 s after that
            // step, so the level holds at 1. +11000 is 10 s after it, so level 2 follows.
            TpsGuard.update(server, 60.0, t += 1000L);
            helper.assertTrue(TpsGuard.level() == 1 && TpsGuard.itemMergeActive() && !TpsGuard.mobAiActive(),
                    "Lag must turn on the least visible measure only");
            TpsGuard.update(server, 60.0, t += 5000L);
            helper.assertTrue(TpsGuard.level() == 1, "One more measure every 10 s, not sooner");
            TpsGuard.update(server, 60.0, t += 5000L);
            helper.assertTrue(TpsGuard.level() == 2 && TpsGuard.mobAiActive(),
                    "Still lagging after 10 s: the next measure");
            TpsGuard.update(server, 60.0, t += 10_000L);
            // The cap is computed in integer math and kept at least 1. For example, 70 at 50
            // percent gives 35, and 1 at 50 percent gives max(1, 0) = 1.
            helper.assertTrue(MobCategory.MONSTER.getMaxInstancesPerChunk()
                    == Math.max(1, normalCap * c.guardSpawnPercent / 100),
                    "The spawn limit must lower the mob caps");

            // Switching a measure off in the middle of an overload must take effect at once.
            c.guardMobAi = false;
            // refresh applies the changed flag without waiting for another update call.
            TpsGuard.refresh();
            helper.assertFalse(TpsGuard.mobAiActive(), "A measure switched off must stop at once");

            // Recovery needs 30 s of calm per step, not one good tick.
            TpsGuard.update(server, 10.0, t += 1000L);
            TpsGuard.update(server, 10.0, t += 30_000L);
            helper.assertTrue(TpsGuard.level() == 1, "After 30 s of calm, one measure less");
            TpsGuard.update(server, 10.0, t += 30_000L);
            helper.assertTrue(TpsGuard.level() == 0 && !TpsGuard.itemMergeActive(), "Back to normal");
            helper.assertTrue(MobCategory.MONSTER.getMaxInstancesPerChunk() == normalCap,
                    "Mob caps must be restored");
        } finally {
            c.guardEnabled = enabled;
            c.guardItemMerge = items;
            c.guardMobAi = ai;
            c.guardSpawnLimit = spawn;
            c.guardSimDistance = sim;
            c.guardThresholdMs = threshold;
            // Reset again once the original flags are back, so guard state from this run is not
            // left for other tests.
            TpsGuard.reset(server);
        }
        helper.succeed();
    }

    public static void guardNeverSlowsProtectedMobs(GameTestHelper helper) {
        // A far pig is slowed, the same far mob with a custom name is not, and
        // neither are villagers.
        Pig pig = helper.spawn(EntityTypes.PIG, new BlockPos(1, 1, 1));
        Pig named = helper.spawn(EntityTypes.PIG, new BlockPos(2, 1, 2));
        named.setCustomName(Component.literal("Bob"));
        Villager villager = helper.spawn(EntityTypes.VILLAGER, new BlockPos(3, 1, 3));

        // The instanceof check confirms that the mixin gave Pig the GuardedMob type, so the
        // interval checks below exercise the guard's code.
        helper.assertTrue(pig instanceof GuardedMob, "The mob AI mixin must be applied");
        // An interval of 1 is read as not slowed. The plain pig must get more than 1, and the
        // other two exactly 1.
        helper.assertTrue(TpsGuard.aiInterval(pig) > 1, "A far pig must be slowed");
        helper.assertTrue(TpsGuard.aiInterval(named) == 1, "Named mobs are never slowed");
        helper.assertTrue(TpsGuard.aiInterval(villager) == 1, "Villagers are never slowed");
        helper.succeed();
    }

    public static void fastAquifersMatchVanilla(GameTestHelper helper) {
        // The sample is generated on a side thread; succeedWhen waits for its result.
        AtomicReference<String> result = new AtomicReference<>();
        // Saved on the server thread so the worker's finally block can put the original value
        // back.
        boolean before = PolyConfig.get().fastAquiferEnabled;
        Thread worker = new Thread(() -> {
            try {
                // Each chunk is generated once with vanilla aquifers and once with
                // the fast ones; both must hash the same.
                NoiseHarness harness = new NoiseHarness(helper.getLevel(), 8675309L);
                // A random base changes the sample area on each run. Chunk n sits at (base + 3n,
                // base - 7n), e.g. base 1000 gives (1000, 1000), (1003, 993), (1006, 986).
                int base = ThreadLocalRandom.current().nextInt(-200000, 200000);
                long vanillaNs = 0, fastNs = 0, hashNs = 0;
                int differ = 0;
                for (int n = 0; n < 24; n++) {
                    int cx = base + n * 3, cz = base - n * 7;

                    // Set right before each fill so that fill runs with the chosen aquifers.
                    PolyConfig.get().fastAquiferEnabled = false;
                    // noiseNanos reads a running total, so t1 - t0 counts only the time the
                    // profiler recorded under the noise step between the reads, not the hashing
                    // done alongside.
                    long t0 = noiseNanos();
                    long vanilla = NoiseHarness.hash(harness.fill(cx, cz));
                    long t1 = noiseNanos();

                    PolyConfig.get().fastAquiferEnabled = true;
                    ProtoChunk fastChunk = harness.fill(cx, cz);
                    long fast = NoiseHarness.hash(fastChunk);
                    long t2 = noiseNanos();
                    long h0 = System.nanoTime();
                    // Timed with the wall clock on its own. The fingerprint itself is discarded;
                    // only its cost is logged.
                    ParityHash.hashChunk(fastChunk);
                    hashNs += System.nanoTime() - h0;

                    vanillaNs += t1 - t0;
                    fastNs += t2 - t1;
                    if (vanilla != fast) {
                        differ++;
                    }
                }
                // Totals are nanoseconds over 24 chunks, divided by 24 and by 1e6 to give
                // milliseconds per chunk, e.g. 48,000,000 ns gives 2.00 ms.
                Torvatia.LOGGER.info(String.format(Locale.ROOT,
                        "[Torvatia] Fast aquifers: noise stage %.2f ms -> %.2f ms per chunk"
                                + " (24 chunks, %d differ); terrain fingerprint %.2f ms per chunk",
                        vanillaNs / 24.0 / 1e6, fastNs / 24.0 / 1e6, differ, hashNs / 24.0 / 1e6));
                result.set(differ == 0 ? "ok" : differ + " of 24 chunks differ from vanilla");
            } catch (Throwable t) {
                result.set("error: " + t);
            } finally {
                PolyConfig.get().fastAquiferEnabled = before;
            }
        }, "torvatia-aquifer-parity");

        worker.start();
        // Until the worker stores a result, the null check fails and the helper tries again on a
        // later tick.
        helper.succeedWhen(() -> {
            String r = result.get();
            helper.assertTrue(r != null, "still generating");
            helper.assertTrue(r.equals("ok"), r);
            // Checked only after the worker has finished, by which time the fills with the fast
            // flag set have run.
            helper.assertTrue(Optimization.FAST_AQUIFER.isHookSeen(),
                    "The fast aquifer mixin must be applied");
        });
    }

    /**
     * Looks up a section by exact name in the analysis's sections list and returns its ms. A
     * missing section gives -1, and a section without ms gives 0.
     */
    private static double sectionMs(CompoundTag analysis, String name) {
        ListTag list = analysis.getListOrEmpty("sections");
        for (int i = 0; i < list.size(); i++) {
            if (list.getCompoundOrEmpty(i).getStringOr("name", "").equals(name)) {
                return list.getCompoundOrEmpty(i).getDoubleOr("ms", 0.0);
            }
        }
        return -1.0;
    }

    /**
     * Writes the tag uncompressed into memory with NbtIo.write and returns the byte count; -1
     * marks a write failure.
     */
    private static int wireBytes(CompoundTag tag) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.write(tag, new DataOutputStream(out));
            return out.size();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Nanoseconds summed so far under the calc:noise step, or 0 before that step was ever
     * recorded. Only differences between reads mean anything.
     */
    private static long noiseNanos() {
        StepProfiler.Stat s = StepProfiler.raw().get("calc:noise");
        return s == null ? 0 : s.totalNanos.sum();
    }

    public static void conflictsSeeOtherModsOnly(GameTestHelper helper) {
        // Target names are reduced to the bare method name.
        helper.assertTrue(Conflicts.targetName("computeSubstance").equals("computeSubstance"), "plain name");
        helper.assertTrue(Conflicts.targetName("computeSubstance"
                + "(Lnet/minecraft/world/level/levelgen/DensityFunction$FunctionContext;D)"
                + "Lnet/minecraft/world/level/block/state/BlockState;").equals("computeSubstance"),
                "name with descriptor");
        helper.assertTrue(Conflicts.targetName("Lnet/minecraft/world/entity/Mob;serverAiStep()V")
                .equals("serverAiStep"), "owner-qualified");
        // The mod name comes from the config file name, with either the .mixins.json suffix or the
        // mixins. prefix and .json removed.
        helper.assertTrue(Conflicts.modName("clumps.mixins.json").equals("clumps"), "config name");
        helper.assertTrue(Conflicts.modName("mixins.other.json").equals("other"), "config name, prefix form");
        // There is no name table in 26.x.
        String mob = Conflicts.translated("net/minecraft/world/entity/Mob", "serverAiStep");
        helper.assertTrue(mob == null, "no name table in 26.x, got " + mob);

        // A handler counts as applied only if some method calls it, also through
        // a wrapper; only the uncalled one is reported.
        ClassNode t = new ClassNode();
        t.name = "T";
        MethodNode m = new MethodNode(0, "a", "()V", null, null);
        // The called name wraps handler onX in a generated prefix, which must still count as a
        // call to onX.
        m.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "T",
                "wrapOperation$zza000$torvatia$onX", "()V"));
        t.methods.add(m);
        // onX is reached only through the wrapped call name and onY through nothing, so onY alone
        // must be listed.
        helper.assertTrue(Hooks.uncalled(t, List.of("onX", "onY")).equals(List.of("onY")),
                "Only the uncalled handler is reported");

        // Torvatia's own mixins apply, so nothing here counts as another mod.
        Conflicts.reasons();
        // Hooks.missing is read after the Conflicts.reasons call just above, whose return value is
        // ignored; the map is fetched again below for the feature checks.
        helper.assertTrue(Hooks.missing().isEmpty(), "Every Torvatia hook must apply: " + Hooks.missing());

        // In a self-test run, torvatia-selftest changes PlayerList.setSimulationDistance,
        // so only that feature may be blocked, and the report must name the class,
        // method and mixin.
        Map<Conflicts.Feature, String> found = Conflicts.reasons();
        // The torvatia.selftest system property marks a run where one deliberate conflict on
        // simulation distance is expected.
        boolean selfTest = Boolean.getBoolean("torvatia.selftest");
        for (Conflicts.Feature f : Conflicts.Feature.values()) {
            // Outside a self-test, every feature must be missing from the conflict map; inside
            // one, SIM_DISTANCE alone is exempt.
            if (selfTest && f == Conflicts.Feature.SIM_DISTANCE) continue;
            helper.assertFalse(found.containsKey(f),
                    "Torvatia's own mixins must not count as a conflict: " + f + " " + found.get(f));
        }
        if (selfTest) {
            String why = found.get(Conflicts.Feature.SIM_DISTANCE);
            // On failure the message adds the applied-mixin lists for PlayerList and ServerLevel,
            // so the log shows what was detected.
            helper.assertTrue(why != null && why.contains("torvatia-selftest")
                    && why.contains("setSimulationDistance")
                    && why.contains("PlayerListSelfTestMixin"),
                    "Another mod changing PlayerList.setSimulationDistance must be found, got: " + why
                    + "; Mixin reports: " + Conflicts.applied("net/minecraft/server/players/PlayerList")
                    + "; ServerLevel: " + Conflicts.applied("net/minecraft/server/level/ServerLevel"));
            helper.assertTrue(TpsGuard.Measure.SIM_DISTANCE.blockReason() != null,
                    "The simulation distance measure must be off");
            // A '*' mixin on ItemEntity that does not touch the item merging code
            // must not block that measure.
            helper.assertTrue(TpsGuard.Measure.ITEM_MERGE.blockReason() == null,
                    "A '*' mixin whose injection point is not in the item merging code must not block it: "
                    + TpsGuard.Measure.ITEM_MERGE.blockReason());
            // The check above only means something once the self-test mixin has been applied.
            helper.assertTrue(Conflicts.applied("net/minecraft/world/entity/item/ItemEntity")
                    .contains("ItemEntitySelfTestMixin"),
                    "The '*' self-test mixin must be applied for this check to mean something");
        }
        helper.succeed();
    }
}
