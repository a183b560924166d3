// Stand-in for FML's mod discovery (host code): mod files by their metadata, mod classes by their annotation.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** The mods whose jar or folder holds a metadata file such as META-INF/mods.toml. */
public final class ModScan {
    /**
     * The version must be the quoted value on the line right after modId; a placeholder such as
     * ${file.jarVersion} is returned as written, where FML fills it in from the jar manifest.
     */
    private static final Pattern MOD = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"\\s*\\R\\s*version\\s*=\\s*\"([^\"]+)\"");

    private ModScan() {
    }

    /** Mod id to version, from every such metadata file on the class path. */
    public static Map<String, String> versions(String metadata) {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(metadata))) {
                try (InputStream in = url.openStream()) {
                    Matcher m = MOD.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) out.put(m.group(1), m.group(2));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + metadata, e);
        }
        return out;
    }

    /** A mod class's annotation: the mod id, and the sides it is for (empty: both). */
    public record Mod(String id, List<String> dist) {
    }

    /**
     * The classes of those mods annotated with {@code annotation} (a descriptor), by name. The
     * classes are read, not loaded.
     */
    public static Map<String, Mod> modClasses(String metadata, String annotation) {
        Map<String, Mod> out = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(metadata))) {
                String s = url.toString();
                if (s.startsWith("jar:")) {
                    try (FileSystem fs = FileSystems.newFileSystem(Path.of(URI.create(s.substring(4, s.indexOf("!/")))))) {
                        scan(fs.getPath("/"), annotation, out);
                    }
                } else {
                    scan(Path.of(url.toURI()).getParent().getParent(), annotation, out);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan the mods of " + metadata, e);
        }
        return out;
    }

    private static void scan(Path root, String annotation, Map<String, Mod> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                new ClassReader(Files.readAllBytes(p)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String sig, String sup, String[] itfs) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (!desc.equals(annotation)) return null;
                        List<String> dist = new ArrayList<>();
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if (key.equals("value")) out.put(name, new Mod((String) value, dist));
                            }

                            @Override
                            public AnnotationVisitor visitArray(String key) {
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visitEnum(String n, String d, String value) {
                                        dist.add(value);
                                    }
                                };
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
    }
}
