// Stand-in for the loaders' Mixin launch (host code): applies the mod's mixin configs as classes load.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Java agent ({@code -javaagent:stubs.jar}): boots sponge-mixin with {@link HostMixinService}, adds
 * the mixin configs that the mod's metadata lists (fabric.mod.json, META-INF/mods.toml or
 * META-INF/neoforge.mods.toml, whichever is on the class path) and runs Mixin's transformer over
 * every class as it loads, as the loaders do. Launchers and tests run with the same agent.
 */
public final class MixinAgent implements ClassFileTransformer {
    /**
     * Only classes whose names start with none of these prefixes, that a class loader other than
     * the bootstrap one defines and that are not being redefined get Mixin's transformer; the rest
     * load as they are.
     */
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/", "org/objectweb/", "host/", "org/slf4j/", "com/google/", "org/junit/",
            "org/apache/", "io/netty/", "it/unimi/", "org/opentest4j/", "net/neoforged/bus/"};
    private static IMixinTransformer transformer;
    /** Classes that load while Mixin works on another (its plugins' helpers) pass through as they are. */
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = HostMixinService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        inst.addTransformer(new MixinAgent());
    }

    /** The mixin configs named by the mod metadata on the class path. */
    static List<String> configs() throws IOException {
        List<String> out = new ArrayList<>();
        // Only the first fabric.mod.json on the class path is read, so only one mod's mixins get
        // added, unlike Fabric Loader, which reads every mod's metadata.
        String fabric = resource("fabric.mod.json");
        if (fabric != null) {
            for (JsonElement e : JsonParser.parseString(fabric).getAsJsonObject().getAsJsonArray("mixins"))
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        }
        String neoforge = resource("META-INF/neoforge.mods.toml");
        if (neoforge != null) {
            // A config is found only when its key is the first line after the [[mixins]] header,
            // since NeoForge reads the TOML in full.
            Matcher m = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(neoforge);
            while (m.find()) out.add(m.group(1));
        }
        // Forge finds a mod's mixin configs in its jar manifest.
        if (resource("META-INF/mods.toml") != null) {
            // Every manifest on the class path is read, not only those of mod jars.
            for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/MANIFEST.MF"))) {
                try (InputStream in = url.openStream()) {
                    String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (configs != null) for (String c : configs.split(",")) out.add(c.trim());
                }
            }
        }
        return out;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || redefined != null) return null;
        for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
        HostMixinService.LOADED.add(name.replace('/', '.'));
        if (BUSY.get()) return null;
        BUSY.set(true);
        try {
            byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            System.err.println("[Mixin] Could not transform " + name + ": " + t);
            t.printStackTrace();
            // The JVM ignores an exception thrown from transform and loads the class unchanged, so
            // a failed mixin shows only in this log.
            throw t;
        } finally {
            BUSY.set(false);
        }
    }
}
