package com.torvatia.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Which of its own hooks a mixin class actually applied: a handler that no method of the target
 * class calls has been wired to nothing.
 */
public final class Hooks {
    /**
     * target is in '/' form, as in ClassNode names and in Conflicts' lookup.
     */
    private record Applied(String target, ClassNode node, String mixin, List<String> handlers) {}

    /**
     * Copy-on-write, so missing() can iterate while record() keeps adding from other threads.
     */
    private static final List<Applied> APPLIED = new CopyOnWriteArrayList<>();

    private Hooks() {}

    /** Records a mixin's hooks together with the class it was applied to. */
    public static void record(String target, ClassNode targetClass, IMixinInfo mixin) {
        List<String> handlers = handlers(mixin.getClassNode(0));
        // Mixins without handlers are not kept, so they add nothing to count() or missing().
        if (!handlers.isEmpty()) APPLIED.add(new Applied(target.replace('.', '/'), targetClass, mixin.getClassName(), handlers));
    }

    /** The methods carrying an injection annotation: our hooks. Matched by annotation package. */
    static List<String> handlers(ClassNode mixin) {
        List<String> out = new ArrayList<>();
        if (mixin == null || mixin.methods == null) return out;
        for (MethodNode m : mixin.methods) {
            List<AnnotationNode> all = new ArrayList<>();
            if (m.visibleAnnotations != null) all.addAll(m.visibleAnnotations);
            if (m.invisibleAnnotations != null) all.addAll(m.invisibleAnnotations);
            // Any annotation from Mixin's injection package or MixinExtras' injector package marks
            // a hook. @Overwrite and other annotations do not.
            if (all.stream().anyMatch(a -> a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/")
                    || a.desc.startsWith("Lcom/llamalad7/mixinextras/injector/")))
                out.add(m.name);
        }
        return out;
    }

    /** The handlers never called anywhere in the target: injections that wired to nothing.
     *  A call to a prefixed name ending in {@code $handler} counts as a call as well. */
    public static List<String> uncalled(ClassNode target, List<String> handlers) {
        // Only calls whose owner is the target class itself count.
        Set<String> called = new HashSet<>();
        for (MethodNode m : target.methods) {
            if (m.instructions == null) continue;
            for (AbstractInsnNode insn : m.instructions)
                if (insn instanceof MethodInsnNode call && call.owner.equals(target.name)) called.add(call.name);
        }
        List<String> out = new ArrayList<>();
        // A handler also counts as called when a call's name ends in "$" plus its name, e.g.
        // "prefix$onTick" for "onTick".
        for (String h : handlers) if (called.stream().noneMatch(c -> c.equals(h) || c.endsWith("$" + h))) out.add(h);
        return out;
    }

    public static int count() {
        return APPLIED.stream().mapToInt(a -> a.handlers().size()).sum();
    }

    /** The uncalled handlers as {@code Mixin.handler}, keyed by target class. */
    public static Map<String, List<String>> missing() {
        // Sorted by target so the log order is stable. Recomputed on every call.
        Map<String, List<String>> out = new TreeMap<>();
        for (Applied a : APPLIED) {
            String simple = a.mixin().substring(a.mixin().lastIndexOf('.') + 1);
            for (String h : uncalled(a.node(), a.handlers()))
                out.computeIfAbsent(a.target(), k -> new ArrayList<>()).add(simple + "." + h);
        }
        return out;
    }
}
