package com.torvatia.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvatia.Torvatia;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.refmap.IReferenceMapper;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Finds the Torvatia features that cannot run safely: those whose Minecraft methods another mod's
 * mixin also changes, and those whose own hooks did not apply. Each such feature is switched off
 * with a reason.
 *
 * <p>For each feature we know which Minecraft methods it targets, by Mojang name. When the game
 * runs under other names, the bundled torvatia-spots.json translates them. Another mod counts as a
 * conflict when one of its mixin targets, after its own reference map, is one of ours.
 */
public final class Conflicts {
    private static final String OWN_CONFIG = "torvatia.mixins.json";

    /**
     * A class by its internal name, with '/' between packages and '$' before a nested class, and
     * its methods by Mojang name. A method "*" stands for every method of the class.
     */
    private record Spot(String owner, String... methods) {}

    /**
     * A Spot under this run's names. toMojang maps a translated method name back to its Mojang
     * name for messages, and is empty when nothing was translated.
     */
    private record Live(Spot mojang, String owner, String[] methods, Map<String, String> toMojang) {}

    public enum Feature {
        WORLDGEN_POOL("Dedicated worldgen pool",
                new Spot("net/minecraft/world/level/levelgen/NoiseBasedChunkGenerator", "buildTerrain"),
                new Spot("net/minecraft/world/level/chunk/ChunkGenerator", "createBiomes")),
        PARALLEL_STAGES("Parallel surface & carvers",
                new Spot("net/minecraft/world/level/chunk/status/ChunkStep", "apply"),
                new Spot("net/minecraft/server/level/GenerationChunkHolder", "applyStep", "scheduleChunkGenerationTask"),
                new Spot("net/minecraft/server/level/ChunkMap", "applyStep"),
                new Spot("net/minecraft/server/level/ChunkGenerationTask", "*")),
        FAST_AQUIFER("Fast aquifers",
                new Spot("net/minecraft/world/level/levelgen/Aquifer$NoiseBasedAquifer", "computeSubstance")),
        ITEM_MERGE("Item merging",
                new Spot("net/minecraft/world/entity/item/ItemEntity",
                        "mergeWithNeighbours", "tryToMerge", "isMergable", "areMergable", "merge")),
        XP_MERGE("XP orb merging",
                new Spot("net/minecraft/world/entity/ExperienceOrb",
                        "scanForMerges", "canMerge", "merge", "tryMergeToExisting")),
        MOB_AI("Far mob AI",
                new Spot("net/minecraft/world/entity/Mob", "serverAiStep"),
                new Spot("net/minecraft/world/entity/ai/Brain", "tick")),
        SPAWN_LIMIT("Mob spawn limit",
                new Spot("net/minecraft/world/entity/MobCategory", "getMaxInstancesPerChunk"),
                new Spot("net/minecraft/world/level/NaturalSpawner$SpawnState",
                        "canSpawnForCategoryGlobal", "canSpawnForCategoryLocal"),
                new Spot("net/minecraft/world/level/LocalMobCapCalculator$MobCounts", "canSpawn")),
        SIM_DISTANCE("Simulation distance",
                new Spot("net/minecraft/server/players/PlayerList", "setSimulationDistance"),
                new Spot("net/minecraft/server/level/ServerChunkCache", "setSimulationDistance"),
                new Spot("net/minecraft/server/level/DistanceManager", "updateSimulationDistance"));

        public final String label;
        private final Spot[] spots;

        Feature(String label, Spot... spots) {
            this.label = label;
            this.spots = spots;
        }
    }

    /** ClassInfo's set of the mixins targeting a class. */
    @Nullable
    private static final Field TARGETING_MIXINS = findTargetingField();

    /**
     * Null turns off conflict detection: targeting() then returns an empty list for every class.
     */
    @Nullable
    private static Field findTargetingField() {
        try {
            Field f = ClassInfo.class.getDeclaredField("mixins");
            f.setAccessible(true);
            return f;
        } catch (Throwable t) {
            // Say so: silence here would look like a conflict-free install.
            Torvatia.LOGGER.warn("[Torvatia] Cannot read which mods change Minecraft's code (Mixin internals differ): conflicts with other mods will not be detected", t);
            return null;
        }
    }

    /**
     * Keeps only the entries that are IMixinInfo. Empty when the field is unavailable or its value
     * is not a collection.
     */
    @SuppressWarnings("unchecked")
    private static List<IMixinInfo> targeting(ClassInfo info) throws IllegalAccessException {
        List<IMixinInfo> out = new ArrayList<>();
        if (TARGETING_MIXINS == null) return out;
        Object set = TARGETING_MIXINS.get(info);
        if (set instanceof Collection<?> c)
            for (Object m : c) if (m instanceof IMixinInfo mi) out.add(mi);
        return out;
    }

    /**
     * Null until the first scan finishes, then the same unmodifiable map for good. Volatile, so
     * reasons() can read it without taking the lock.
     */
    private static volatile Map<Feature, String> reasons;
    private static final String TABLE = "torvatia-spots.json";

    private Conflicts() {}

    /** The reason a feature is out of the way, or null if it runs. */
    @Nullable
    public static String reason(Feature f) {
        return reasons().get(f);
    }

    public static boolean blocked(Feature f) {
        return reasons().containsKey(f);
    }

    /**
     * The fast path takes no lock. Only the first callers fall through to the synchronized scan.
     */
    public static Map<Feature, String> reasons() {
        Map<Feature, String> r = reasons;
        return r != null ? r : scan();
    }

    private static synchronized Map<Feature, String> scan() {
        // Checked again under the lock, because another thread may have finished the scan while
        // this one waited.
        if (reasons != null) return reasons;
        Map<Feature, String> found = new EnumMap<>(Feature.class);
        JsonObject names = runtimeTable();
        Map<Feature, List<Live>> lives = new EnumMap<>(Feature.class);
        // Every spot is translated and kept even after its feature has a reason, because the hook
        // check below needs all of them.
        for (Feature f : Feature.values())
            for (Spot spot : f.spots) {
                Live l = live(spot, names);
                lives.computeIfAbsent(f, k -> new ArrayList<>()).add(l);
                String hit = otherModTouching(l);
                // putIfAbsent keeps the first conflicting spot as the feature's reason.
                if (hit != null) found.putIfAbsent(f, hit);
            }
        if (found.isEmpty())
            Torvatia.LOGGER.info("[Torvatia] No other mod changes the code Torvatia optimizes: every optimization can run.");
        else
            found.forEach((f, why) -> Torvatia.LOGGER.warn("[Torvatia] {} is off: {}. It turns back on by itself once that mod is removed.", f.label, why));
        // Keyed by runtime class name in '/' form, so it is matched against the translated owner,
        // not the Mojang one.
        Map<String, List<String>> missing = Hooks.missing();
        if (missing.isEmpty()) Torvatia.LOGGER.info("[Torvatia] Hooks applied: {}, none missing", Hooks.count());
        missing.forEach((target, hooks) -> Torvatia.LOGGER.warn("[Torvatia] Hook not applied on this Minecraft version: {} in {}", String.join(", ", hooks), target));
        // A feature with a hook that did not apply on one of its classes is switched off as well.
        for (Feature f : Feature.values())
            if (!found.containsKey(f)) for (Live l : lives.get(f))
                if (missing.containsKey(l.owner())) {
                    // Only the simple name is shown, e.g.
                    // "net/minecraft/world/level/levelgen/Aquifer$NoiseBasedAquifer" becomes
                    // "Aquifer.NoiseBasedAquifer".
                    String mojang = l.mojang().owner();
                    String why = "Torvatia's change to " + mojang.substring(mojang.lastIndexOf('/') + 1).replace('$', '.')
                            + " did not apply on this Minecraft version (" + String.join(", ", missing.get(l.owner())) + ")";
                    found.put(f, why);
                    Torvatia.LOGGER.warn("[Torvatia] {} is off: {}.", f.label, why);
                    // One reason per feature is enough.
                    break;
                }
        reasons = Collections.unmodifiableMap(found);
        return reasons;
    }

    /** The spot table as bundled, or null when it is missing or unreadable. */
    @Nullable
    private static JsonObject bundledTable() {
        try (InputStream in = Conflicts.class.getClassLoader().getResourceAsStream(TABLE)) {
            // A missing resource gives null without a warning. A top-level value that is not an
            // object throws, and is logged and gives null.
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            Torvatia.LOGGER.warn("[Torvatia] Cannot read {}: conflicts with other mods may not be detected", TABLE, e);
            return null;
        }
    }

    /**
     * The spot table for this run: none when Minecraft's classes are present under their Mojang
     * names, otherwise the bundled one.
     */
    @Nullable
    private static JsonObject runtimeTable() {
        // A Mojang-named ChunkMap on the class path means the game runs under Mojang names, so no
        // translation is needed.
        if (Conflicts.class.getClassLoader().getResource("net/minecraft/server/level/ChunkMap.class") != null)
            return null;
        return bundledTable();
    }

    /** Translates one of our Mojang targets to today's names, or itself when as-is or unknown. */
    private static Live live(Spot s, @Nullable JsonObject table) {
        // Expected shape: {owner: {"name": runtime owner, "methods": {mojang method: [runtime
        // names]}}}. A class not in the table stays as it is. A method not in the table is kept,
        // "*" included. One Mojang method may map to several runtime names.
        JsonObject c = table == null ? null : table.getAsJsonObject(s.owner());
        if (c == null) return new Live(s, s.owner(), s.methods(), Map.of());
        JsonObject ms = c.getAsJsonObject("methods");
        List<String> names = new ArrayList<>();
        Map<String, String> back = new HashMap<>();
        for (String m : s.methods())
            if (!ms.has(m)) names.add(m);
            else for (JsonElement e : ms.getAsJsonArray(m)) {
                names.add(e.getAsString());
                back.put(e.getAsString(), m);
            }
        return new Live(s, c.get("name").getAsString(), names.toArray(String[]::new), back);
    }

    /**
     * What a Mojang class and method are called according to the bundled table, as
     * {@code owner.name|name}. Null when the table cannot be read.
     */
    @Nullable
    public static String translated(String owner, String method) {
        // Reads the bundled table on every call, whatever names this run uses. E.g. an owner with
        // two runtime names gives "owner.a|b".
        JsonObject table = bundledTable();
        if (table == null) return null;
        Live l = live(new Spot(owner, method), table);
        return l.owner() + "." + String.join("|", l.methods());
    }

    /** The mixin config's own reference mapper applied to a target, or the identity where it has
     *  none or it cannot be read. */
    private static UnaryOperator<String> refmap(IMixinInfo mixin) {
        // Looked up by reflection on the config's runtime class. Any failure, and a default
        // mapper, leave selectors unchanged.
        try {
            Method get = mixin.getConfig().getClass().getMethod("getReferenceMapper");
            get.setAccessible(true);
            if (get.invoke(mixin.getConfig()) instanceof IReferenceMapper r && !r.isDefault())
                return t -> {
                    String out = r.remap(mixin.getClassRef(), t);
                    // A selector the mapper does not know stays as written.
                    return out != null ? out : t;
                };
        } catch (Throwable ignored) { }
        return UnaryOperator.identity();
    }

    /** A description of another mod's mixin that changes one of this spot's methods, or null. */
    @Nullable
    private static String otherModTouching(Live spot) {
        try {
            // Loads the class without running its static initializer. A class that cannot be found
            // throws, which counts as no conflict.
            Class.forName(spot.owner().replace('/', '.'), false, Conflicts.class.getClassLoader());
            ClassInfo info = ClassInfo.forName(spot.owner());
            if (info == null) return null;
            for (IMixinInfo mixin : targeting(info)) {
                String config = mixin.getConfig() != null ? mixin.getConfig().getName() : "unknown";
                // Our own mixins never count as a conflict.
                if (OWN_CONFIG.equals(config)) continue;
                String method = touchedMethod(mixin.getClassNode(0), spot.owner(), spot.methods(), refmap(mixin));
                if (method != null) {
                    String mojang = spot.mojang().owner();
                    String mixinClass = mixin.getClassName().substring(mixin.getClassName().lastIndexOf('.') + 1);
                    // The method is reported by its Mojang name when it was translated, else as
                    // found.
                    return modName(config) + " also changes " + mojang.substring(mojang.lastIndexOf('/') + 1).replace('$', '.')
                            + "." + spot.toMojang().getOrDefault(method, method) + " (mixin " + mixinClass + ")";
                }
            }
            return null;
        } catch (Throwable t) {
            Torvatia.LOGGER.debug("[Torvatia] Could not check {} for other mods' changes", spot.mojang().owner(), t);
            return null;
        }
    }

    /** Which of our methods a mixin class overwrites or injects into, or null if none. */
    @Nullable
    static String touchedMethod(@Nullable ClassNode mixin, String owner, String[] ours, UnaryOperator<String> remap) {
        // An @Overwrite is matched by the mixin method's own name, an injector by each of its
        // method selectors after the mixin's reference map. The name returned is the runtime one.
        if (mixin == null || mixin.methods == null) return null;
        for (MethodNode m : mixin.methods)
            for (List<AnnotationNode> list : Arrays.asList(m.visibleAnnotations, m.invisibleAnnotations)) {
                if (list == null) continue;
                for (AnnotationNode a : list) {
                    if ("Lorg/spongepowered/asm/mixin/Overwrite;".equals(a.desc)) {
                        String hit = match(m.name, ours);
                        if (hit != null) return hit;
                    }
                    for (String target : methodValues(a)) {
                        String name = targetName(remap.apply(target));
                        String hit = name.equals("*") ? wildcardHit(a, owner, ours, remap) : match(name, ours);
                        if (hit != null) return hit;
                    }
                }
            }
        return null;
    }

    /** The mod owning a mixin config, guessed from the config's file name. */
    public static String modName(String config) {
        // E.g. "mixins.foo.json" and "foo.mixins.json" both give "foo". ".json" must go first so
        // that the ".mixins" suffix is exposed.
        String s = config;
        if (s.endsWith(".json")) s = s.substring(0, s.length() - 5);
        if (s.startsWith("mixins.")) s = s.substring(7);
        if (s.endsWith(".mixins")) s = s.substring(0, s.length() - 7);
        return s;
    }

    /** Which mixins, with their configs, Mixin's ClassInfo lists for this class. A diagnostic. */
    public static String applied(String owner) {
        try {
            Class.forName(owner.replace('/', '.'), false, Conflicts.class.getClassLoader());
            ClassInfo info = ClassInfo.forName(owner);
            if (info == null) return "no ClassInfo";
            StringBuilder sb = new StringBuilder();
            for (IMixinInfo m : targeting(info))
                sb.append(m.getClassName()).append(" (").append(m.getConfig() == null ? "?" : m.getConfig().getName()).append(") ");
            return sb.length() == 0 ? "none" : sb.toString();
        } catch (Throwable t) {
            return "error: " + t;
        }
    }

    /** All values stored under a key in an annotation's flat name/value list. */
    private static List<Object> values(AnnotationNode a, String key) {
        List<Object> out = new ArrayList<>();
        if (a.values == null) return out;
        // ASM stores annotation values as alternating name and value. i + 1 < size stops at a
        // trailing name with no value.
        for (int i = 0; i + 1 < a.values.size(); i += 2) if (key.equals(a.values.get(i))) out.add(a.values.get(i + 1));
        return out;
    }

    @Nullable
    private static Object first(AnnotationNode a, String key) {
        List<Object> v = values(a, key);
        return v.isEmpty() ? null : v.get(0);
    }

    /** The selectors in an annotation's {@code method} attribute, single or listed. */
    private static List<String> methodValues(AnnotationNode a) {
        List<String> out = new ArrayList<>();
        if (a.values == null) return out;
        // The attribute holds either one selector or an array of them.
        for (int i = 0; i + 1 < a.values.size(); i += 2) if ("method".equals(a.values.get(i))) {
            Object v = a.values.get(i + 1);
            if (v instanceof String s) out.add(s);
            else if (v instanceof List<?> l) for (Object o : l) if (o instanceof String s1) out.add(s1);
        }
        return out;
    }

    /** Strips a selector ({@code name}, {@code name(desc)}, {@code Lowner;name(desc)}) to its name. */
    public static String targetName(String target) {
        // E.g. "Lnet/a/B;tick()V", "tick(I)V" and "tick" all give "tick". Requiring ';' before '('
        // keeps "Load(Lx;)V" from losing its name to the descriptor.
        String s = target.strip();
        int semi = s.indexOf(';'), paren = s.indexOf('(');
        if (s.startsWith("L") && semi > 0 && (paren < 0 || semi < paren)) s = s.substring(semi + 1);
        paren = s.indexOf('(');
        return paren >= 0 ? s.substring(0, paren) : s;
    }

    /**
     * For an injector whose method selector is a wildcard: which of our methods its {@code At}
     * targets reach in the vanilla class. Assumes a hit whenever that cannot be told; returns
     * {@code null} only when none of them does.
     */
    @Nullable
    private static String wildcardHit(AnnotationNode injector, String owner, String[] ours, UnaryOperator<String> remap) {
        List<AnnotationNode> ats = new ArrayList<>();
        for (Object v : values(injector, "at"))
            if (v instanceof AnnotationNode at) ats.add(at);
            else if (v instanceof List<?> l) for (Object o : l) if (o instanceof AnnotationNode at1) ats.add(at1);
        // No At to inspect counts as a hit. ours[0] relies on every Spot naming at least one
        // method, as all in Feature do.
        if (ats.isEmpty()) return ours[0];
        ClassNode vanilla = null;
        for (AnnotationNode at : ats) {
            // An At of value CONSTANT, LOAD or STORE without a target is passed over. Any other At
            // without a target counts as a hit.
            String value = String.valueOf(first(at, "value"));
            Object targetValue = first(at, "target");
            if (targetValue instanceof String target && !target.isEmpty()) {
                try {
                    // The vanilla class is read once, and only when some At has a target.
                    if (vanilla == null)
                        vanilla = MixinService.getService().getBytecodeProvider().getClassNode(owner);
                } catch (Throwable t) {
                    return ours[0]; // cannot read the vanilla code: not provably clean
                }
                String hit = methodCalling(vanilla, ours, remap.apply(target));
                if (hit != null) return hit;
            } else if (!value.equals("CONSTANT") && !value.equals("LOAD") && !value.equals("STORE")) {
                return ours[0]; // no resolvable target
            }
        }
        return null;
    }

    /** Our method whose body calls the target {@code Lpkg/Cls;name(desc)} or reads or writes the
     *  field {@code Lpkg/Cls;name:Type}; null if none does. */
    @Nullable
    private static String methodCalling(ClassNode vanilla, String[] ours, String target) {
        String t = target.strip();
        int semi = t.indexOf(';');
        if (!t.startsWith("L") || semi < 0) return ours[0]; // unparseable selector: assume it can
        String tOwner = t.substring(1, semi);
        String rest = t.substring(semi + 1);
        int end = rest.indexOf('(');
        // A field selector puts ':' before its type, e.g. "Lpkg/Cls;count:I" gives "count".
        if (end < 0) end = rest.indexOf(':');
        String tName = end < 0 ? rest : rest.substring(0, end);
        // Only our methods are searched. Owner and name must match, but the descriptor is ignored,
        // so any overload counts.
        for (MethodNode m : vanilla.methods) {
            String hit = match(m.name, ours);
            if (hit == null) continue;
            for (AbstractInsnNode insn : m.instructions)
                if (insn instanceof MethodInsnNode mi && mi.owner.equals(tOwner) && mi.name.equals(tName)) return m.name;
                else if (insn instanceof FieldInsnNode fi && fi.owner.equals(tOwner) && fi.name.equals(tName)) return m.name;
        }
        return null;
    }

    /** The method name a target selector touches, when it is one of ours, else null. */
    @Nullable
    private static String match(String name, String[] ours) {
        // Constructors and static initializers never count.
        if (name.equals("<init>") || name.equals("<clinit>")) return null;
        // "*" on either side matches. The concrete name is returned where there is one: ours {"*"}
        // with name "tick" gives "tick".
        for (String o : ours) if (o.equals("*") || name.equals("*") || o.equals(name)) return name.equals("*") ? o : name;
        return null;
    }

    /** The switched-off features with their reasons, as NBT. */
    public static ListTag toTag() {
        ListTag list = new ListTag();
        reasons().forEach((f, why) -> {
            CompoundTag t = new CompoundTag();
            t.putString("feature", f.label);
            t.putString("reason", why);
            list.add(t);
        });
        return list;
    }
}
