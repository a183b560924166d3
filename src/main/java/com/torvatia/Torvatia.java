package com.torvatia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;
import com.torvatia.command.PolyCommands;
import com.torvatia.config.PolyConfig;
import com.torvatia.guard.TpsGuard;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;
import com.torvatia.menu.VanillaMenu;
import com.torvatia.pregen.ParityHash;
import com.torvatia.pregen.PregenManager;
import com.torvatia.util.Conflicts;
import com.torvatia.util.History;
import com.torvatia.util.Notifier;
import com.torvatia.util.Permissions;
import com.torvatia.util.ServerMetrics;
import com.torvatia.util.StatsSnapshot;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Shared entry point for both loaders.
 *
 * Each loader's entry class calls a few of these at the right time; the common
 * logic lives here, once.
 */
public final class Torvatia {
  /**
   * Identifier shared by both loaders; it is also the prefix in log lines.
   */
  public static final String MODID = "torvatia";
  public static final Logger LOGGER = LogUtils.getLogger();

  // Tasks scheduled for the beginning of the next server tick (see runNextTick).
  private static final Queue<Runnable> NEXT_TICK = new ConcurrentLinkedQueue<>();

  private Torvatia() {}

  /** Mod-loading entry point. */
  public static void init() {
    PolyConfig.load();
    LOGGER.info("[Torvatia] Loaded: {} logical cores", Runtime.getRuntime().availableProcessors());
  }

  /** Schedules a task for the start of the next server tick (thread-safe). */
  public static void runNextTick(Runnable r) {
    NEXT_TICK.add(r);
  }

  /** Reloads the config when the server starts. */
  public static void onServerStarting(MinecraftServer server) {
    PolyConfig.load();
    // Evaluate the conflict reasons once at startup.
    Conflicts.reasons();
  }

  public static void onServerTickStart(MinecraftServer server) {
    ServerMetrics.onTickStart();
    LagMonitor.tickStart();
    long start = System.nanoTime();
    // Run tasks posted from other threads, safely on the server thread.
    Runnable r;
    // Drains until the queue is empty, so a task added by another task during the drain also runs
    // in this same tick.
    while ((r = NEXT_TICK.poll()) != null) {
      // Each task is isolated so that one failing task neither skips the rest nor breaks the
      // server tick.
      try {
        r.run();
      } catch (Throwable t) {
        LOGGER.error("[Torvatia] Error in a deferred task", t);
      }
    }
    // Time spent on deferred tasks is counted under the TORVATIA section, separate from the game's
    // own work.
    LagMonitor.add(LagMonitor.Section.TORVATIA, System.nanoTime() - start);
  }

  /**
   * TPS guard, pre-generation and once-a-second sampling, at the end of each
   * server tick.
   */
  public static void onServerTickEnd(MinecraftServer server) {
    long start = System.nanoTime();
    TpsGuard.tick();
    // The generation tasks use the world, they are therefore here, on the server thread.
    try {
      // Any throwable stops pre-generation for good instead of letting it fail again on every
      // following tick.
      PregenManager.tick(server);
    } catch (Throwable t) {
      LOGGER.error("[Torvatia] Error during pre-generation, stopping", t);
      PregenManager.shutdown();
    }
    // At 20 TPS this runs about once a second; under lag it runs less often, since it counts ticks
    // rather than time.
    if (++tickCounter % 20 == 0) { // every 20 ticks
      ServerMetrics.sampleCpu();
      StatsSnapshot.sample();
      History.sample();
      VanillaMenu.refreshOpenMenus(server);
    }
    // Torvatia's own time is added before the tick is closed, so it appears in this tick's record.
    LagMonitor.add(LagMonitor.Section.TORVATIA, System.nanoTime() - start);
    ServerMetrics.onTickEnd();
    LagMonitor.tickEnd(server);
  }

  private static int tickCounter = 0;

  public static void onServerStopping(MinecraftServer server) {
    PregenManager.shutdown();
    LagCapture.reset();
    LagMonitor.reset();
    History.reset();
    ParityHash.clear();
    TpsGuard.reset(server);
    // Clears tasks left behind, so none runs against the next server started in the same process.
    NEXT_TICK.clear();
  }

  /**
   * Players who can edit the settings get a notice on join when some
   * optimizations are turned off because of another mod.
   */
  public static void onPlayerJoin(ServerPlayer player) {
    if (!Permissions.canEdit(player)) return; // only those who can change settings
    // One for each conflict reason, plus one when the TPS Guard's simulation-distance measure is
    // blocked without a matching conflict. Example: 2 reasons plus that block gives 3.
    int off = Conflicts.reasons().size()
        + (TpsGuard.Measure.SIM_DISTANCE.blockReason() != null
            && !com.torvatia.util.Conflicts.blocked(com.torvatia.util.Conflicts.Feature.SIM_DISTANCE) ? 1 : 0);
    if (off > 0) {
      Notifier.send(player, Notifier.Level.WARN,
          off + (off == 1 ? " optimization is off" : " optimizations are off"),
          "Another mod changes the same game code. Details: Torvatia menu, Optimizations and TPS Guard.");
    }
  }

  /** Registers server-side commands. */
  public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
    PolyCommands.register(dispatcher);
  }
}
