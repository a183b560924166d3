package com.torvatia.optim;

import com.torvatia.settings.Setting;
import com.torvatia.settings.Settings;
import com.torvatia.util.Conflicts;

/**
 * The list of Torvatia's modules. The ones marked ACTIVE are already wired into the game.
 * The ones marked PLANNED are registered for completeness and for the menu, but do not
 * touch the game yet.
 */
public enum Optimization {

    WORLDGEN_POOL("worldgen_pool", "Dedicated worldgen pool",
            Category.GENERATION, Kind.ACTIVE, "worldgenPool.enabled",
            "Terrain noise and biome computation run on a reserved thread pool instead "
                    + "of Minecraft's shared background pool. That shared pool also runs the generation "
                    + "queue and lighting, so they no longer wait behind noise computation."),

    PARALLEL_STAGES("parallel_stages", "Parallel surface & carvers",
            Category.GENERATION, Kind.ACTIVE, "parallelStages.enabled",
            "In vanilla, every stage except noise and biomes runs on a single queue, one chunk at a time."
                    + " Surface and carvers only touch their own chunk, so Torvatia runs them in parallel on its pool."),

    FAST_AQUIFER("fast_aquifer", "Fast aquifers",
            Category.GENERATION, Kind.ACTIVE, "fastAquifer.enabled",
            "Underground water and lava (aquifers) are decided for every air block. Torvatia reuses "
                    + "the work shared by neighbouring blocks instead of redoing it: that part runs about twice "
                    + "as fast, with exactly the same world."),

    /**
     * A TOOL with no setting key: always enabled, never toggleable.
     */
    PARALLEL_PREGEN("parallel_pregen", "Parallel pre-generation",
            Category.GENERATION, Kind.TOOL, null,
            "Pre-generates an area with every core busy (cores x 8 chunks in flight versus 32 for /neoforge generate)."
                    + " The 'Keep TPS stable' mode slows down automatically when the server starts to lag."),

    TPS_GUARD("tps_guard", "TPS Guard",
            Category.TICK, Kind.ACTIVE, "guard.enabled",
            "Only while the server lags: merges items and XP orbs, slows the AI of mobs far from "
                    + "every player, lowers mob caps and, if allowed, the simulation distance. One measure at a time, "
                    + "from the least visible, and back to normal by itself. Each measure can be switched off on the "
                    + "TPS Guard page."),

    STEP_PROFILER("step_profiler", "Stage profiler",
            Category.TOOL, Kind.ACTIVE, "profiler.enabled",
            "Measures each generation stage (structures, biomes, noise, surface, carvers, features, light)"
                    + " to show where time goes. Very low overhead.");

    public final String id;
    public final String displayName;
    public final Category category;
    public final Kind kind;
    public final String settingKey;
    public final String description;

    public enum Category {GENERATION, TICK, TOOL}

    public enum Kind {ACTIVE, TOOL, PLANNED}

    /** True if the hook has already been called at least once. That is proof it is active. */
    private volatile boolean hookSeen = false;

    Optimization(String id, String displayName, Category category, Kind kind,
                 String settingKey, String description) {
        this.id = id;
        this.displayName = displayName;
        this.category = category;
        this.kind = kind;
        this.settingKey = settingKey;
        this.description = description;
    }

    /** Whether the module is switched on in the configuration. */
    public boolean isEnabled() {
        // TOOL always counts as enabled and PLANNED never does; only ACTIVE reads its setting.
        if (kind == Kind.TOOL) return true;
        if (kind == Kind.PLANNED) return false;
        Setting s = Settings.get(settingKey);
        // A missing setting counts as enabled.
        return s == null || s.getBool();
    }

    /** Turns it on or off from the menu. Validates through Settings. */
    public String setEnabled(boolean enabled) {
        // TOOL, PLANNED, keyless and blocked modules are rejected before Settings is touched.
        // Otherwise the result of Settings.set is returned as is.
        if (!isToggleable()) return displayName + " cannot be toggled.";
        return Settings.set(settingKey, Boolean.toString(enabled));
    }

    public boolean isHookSeen() {
        return hookSeen;
    }

    public void markHookSeen() {
        // Reads before writing, so repeated calls from hot paths only do a volatile read.
        if (!hookSeen) hookSeen = true;
    }

    /** An optimization that is ready and can be switched off from the menu. */
    public boolean isToggleable() {
        return kind == Kind.ACTIVE && settingKey != null && blockReason() == null;
    }

    /** Why it is currently blocked, or null if it can be used. */
    public String blockReason() {
        // Each case maps back to a Conflicts.Feature.
        return switch (this) {
            // A module that can conflict needs its own case here; otherwise the default reports it
            // as never blocked.
            case WORLDGEN_POOL -> Conflicts.reason(Conflicts.Feature.WORLDGEN_POOL);
            case PARALLEL_STAGES -> Conflicts.reason(Conflicts.Feature.PARALLEL_STAGES);
            case FAST_AQUIFER -> Conflicts.reason(Conflicts.Feature.FAST_AQUIFER);
            // The other modules conflict with nothing.
            default -> null;
        };
    }

    /** Whether it is truly active now: ready, enabled and without conflict. */
    public boolean isActive() {
        // A TOOL is active unless blocked; an ACTIVE module also needs its setting on.
        return kind != Kind.PLANNED && isEnabled() && blockReason() == null;
    }

    public String status() {
        if (kind == Kind.PLANNED) return "PLANNED";
        // BLOCKED is checked before READY, ACTIVE and OFF, so a blocked module shows BLOCKED even
        // when enabled.
        if (blockReason() != null) return "BLOCKED";
        if (kind == Kind.TOOL) return "READY";
        return isEnabled() ? "ACTIVE" : "OFF";
    }

    public static Optimization byId(String id) {
        for (Optimization o : values()) {
            // Matching ignores case, so "FAST_AQUIFER" finds fast_aquifer. An unknown or null id
            // returns null.
            if (o.id.equalsIgnoreCase(id)) return o;
        }
        return null;
    }
}
