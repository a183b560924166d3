// Stand-in for Minecraft's game-test runner (host code): runs the registered game tests in a server start.
package host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code java -javaagent:<stubs jar> -cp ... host.GameTestRunner <launcher class>}: starts that
 * loader's server and runs every registered game test: the tests a loader registered in code
 * ({@link #TESTS}) and those of the data packs ({@code data/<ns>/test_instance/*.json}). Tests run
 * one at a time, batch by batch (tests naming the same environment), each in its own copy of its
 * structure; a test passes once it calls {@code succeed} or its {@code succeedWhen} check runs
 * without failing, which is retried each tick up to its {@code maxTicks}.
 */
public final class GameTestRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameTest");
    /** The built-in test function registry, filled by the loaders while the game loads. */
    public static final MappedRegistry<Consumer<GameTestHelper>> FUNCTIONS = new MappedRegistry<>(Registries.TEST_FUNCTION);
    /** The tests the loaders registered in code, by id. */
    public static final Map<Identifier, GameTestInstance> TESTS = new LinkedHashMap<>();
    private static final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> ENVIRONMENTS = new HashMap<>();

    private GameTestRunner() {
    }

    /** The names of the tests that passed and failed. */
    public record Result(List<String> passed, List<String> failed) {
    }

    public static void main(String[] args) throws Exception {
        DedicatedServer server = (DedicatedServer) Class.forName(args[0]).getMethod("create").invoke(null);
        server.start();
        Result result = run(server);
        server.halt();
        System.exit(result.failed().isEmpty() ? 0 : 1);
    }

    /** Runs every registered test on the server's thread, tick by tick, and waits for the last. */
    public static Result run(DedicatedServer server) {
        Map<Identifier, GameTestInstance> all = new LinkedHashMap<>(TESTS);
        all.putAll(dataTests());
        // One batch per environment, in the order the batches first appear.
        Map<Holder<TestEnvironmentDefinition<?>>, List<Map.Entry<Identifier, GameTestInstance>>> batches = new LinkedHashMap<>();
        for (Map.Entry<Identifier, GameTestInstance> e : all.entrySet())
            batches.computeIfAbsent(e.getValue().info().environment(), k -> new ArrayList<>()).add(e);
        LOGGER.info("Running {} game tests in {} batches", all.size(), batches.size());
        Ticker ticker = new Ticker(server.overworld(), batches.values().iterator());
        server.tickers.add(ticker);
        try {
            return ticker.done.join();
        } finally {
            server.tickers.remove(ticker);
        }
    }

    /** Steps the tests once per server tick. */
    private static final class Ticker implements Runnable {
        private final ServerLevel level;
        private final Iterator<List<Map.Entry<Identifier, GameTestInstance>>> batches;
        private final CompletableFuture<Result> done = new CompletableFuture<>();
        private final Result result = new Result(new ArrayList<>(), new ArrayList<>());
        private Iterator<Map.Entry<Identifier, GameTestInstance>> tests = Collections.emptyIterator();
        private TestEnvironmentDefinition<Object> environment;
        private Object saved;
        private Identifier id;
        private GameTestInstance test;
        private GameTestHelper helper;
        private BlockPos origin;
        private int[] size;
        private int ticks;
        private int placed;

        Ticker(ServerLevel level, Iterator<List<Map.Entry<Identifier, GameTestInstance>>> batches) {
            this.level = level;
            this.batches = batches;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (done.isDone()) return;
            try {
                if (test == null) {
                    if (!tests.hasNext()) {
                        if (environment != null) environment.teardown(level, saved);
                        environment = null;
                        if (!batches.hasNext()) {
                            LOGGER.info("{} passed, {} failed", result.passed().size(), result.failed().size());
                            done.complete(result);
                            return;
                        }
                        List<Map.Entry<Identifier, GameTestInstance>> batch = batches.next();
                        environment = (TestEnvironmentDefinition<Object>) batch.get(0).getValue().info().environment().value();
                        saved = environment.setup(level);
                        tests = batch.iterator();
                    }
                    Map.Entry<Identifier, GameTestInstance> next = tests.next();
                    id = next.getKey();
                    test = next.getValue();
                    ticks = 0;
                    helper = null;
                }
                step();
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        }

        /** Starts the current test after its setup ticks, then checks it once a tick. */
        private void step() {
            TestData<?> info = test.info();
            try {
                if (ticks++ < info.setupTicks()) return;
                if (helper == null) {
                    size = structureSize(info.structure());
                    // Each test gets a box in one row along X with a two-block gap, at height 64,
                    // and nothing is built there, unlike the game, which first places the
                    // structure's blocks and entities.
                    origin = new BlockPos(placed++ * (size[0] + 2), 64, 0);
                    helper = new GameTestHelper(level, origin);
                    test.run(helper);
                } else {
                    helper.tickSucceedWhen();
                }
                if (helper.isDone()) finish(null);
                else if (ticks >= info.setupTicks() + info.maxTicks()) {
                    finish(helper.lastFailure() != null ? helper.lastFailure().getMessage()
                            : "did not succeed within " + info.maxTicks() + " ticks");
                }
            } catch (Throwable t) {
                finish(t.getMessage() != null ? t.getMessage() : t.toString());
            }
        }

        /** Reports the test, then removes the entities in its structure (its mock players too). */
        private void finish(String failure) {
            if (failure == null) {
                result.passed().add(id.toString());
                LOGGER.info("PASS {} ({} ticks)", id, ticks);
            } else {
                // Every failing test goes into failed whether or not it is required, so any
                // failure gives exit status 1, while the game does not fail a run over a test
                // whose required is false.
                result.failed().add(id.toString());
                LOGGER.info("FAIL {}: {}", id, failure);
            }
            if (helper != null) {
                for (Entity e : level.getEntitiesOfClass(Entity.class, e -> inside(e.blockPosition()))) {
                    if (e instanceof ServerPlayer player) level.getServer().getPlayerList().remove(player);
                    e.discard();
                }
            }
            test = null;
        }

        private boolean inside(BlockPos p) {
            return p.getX() >= origin.getX() && p.getX() < origin.getX() + size[0] && p.getY() >= origin.getY()
                    && p.getY() < origin.getY() + size[1] && p.getZ() >= origin.getZ() && p.getZ() < origin.getZ() + size[2];
        }
    }

    /**
     * The size of a structure of the data packs ({@code data/<ns>/structure/<path>.nbt}); the
     * stand-in places no blocks or entities, so the structure must hold none.
     */
    static int[] structureSize(Identifier id) throws IOException {
        String name = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
            if (in == null) throw new IOException("Missing structure " + id);
            CompoundTag tag = NbtIo.read(new DataInputStream(new GZIPInputStream(in)));
            ListTag size = tag.getListOrEmpty("size");
            if (size.size() != 3) throw new IOException("Structure " + id + " has no size");
            if (!tag.getListOrEmpty("blocks").isEmpty() || !tag.getListOrEmpty("entities").isEmpty()) {
                throw new IOException("Structure " + id + " holds blocks or entities, which the stand-in does not place");
            }
            return new int[] {((IntTag) size.get(0)).value(), ((IntTag) size.get(1)).value(), ((IntTag) size.get(2)).value()};
        }
    }

    /** A test environment of the data packs ({@code data/<ns>/test_environment/<path>.json}), loaded once. */
    public static Holder<TestEnvironmentDefinition<?>> environment(Identifier id) {
        Holder<TestEnvironmentDefinition<?>> holder = ENVIRONMENTS.get(id);
        if (holder != null) return holder;
        JsonObject json = json("data/" + id.getNamespace() + "/test_environment/" + id.getPath() + ".json");
        if (json == null) throw new IllegalStateException("Missing test environment " + id);
        TestEnvironmentDefinition<?> definition = environment(json);
        holder = Holder.direct(definition);
        ENVIRONMENTS.put(id, holder);
        return holder;
    }

    /** Only {@code minecraft:all_of}: its definitions (ids or inline), set up in order, torn down in reverse. */
    private static TestEnvironmentDefinition<?> environment(JsonObject json) {
        String type = json.get("type").getAsString();
        // The game's other test environment types, such as game_rules, time_of_day and weather,
        // end the run here instead of changing the level.
        if (!type.equals("minecraft:all_of")) throw new IllegalStateException("Test environment type " + type + " is not in the stand-in");
        List<TestEnvironmentDefinition<Object>> parts = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("definitions")) {
            @SuppressWarnings("unchecked")
            TestEnvironmentDefinition<Object> part = (TestEnvironmentDefinition<Object>) (e.isJsonPrimitive()
                    ? environment(id(e.getAsString())).value() : environment(e.getAsJsonObject()));
            parts.add(part);
        }
        return new TestEnvironmentDefinition<List<Object>>() {
            @Override
            public List<Object> setup(ServerLevel level) {
                List<Object> saved = new ArrayList<>();
                for (TestEnvironmentDefinition<Object> p : parts) saved.add(p.setup(level));
                return saved;
            }

            @Override
            public void teardown(ServerLevel level, List<Object> saved) {
                for (int i = parts.size() - 1; i >= 0; i--) parts.get(i).teardown(level, saved.get(i));
            }
        };
    }

    /**
     * The function tests of the data packs on the class path
     * ({@code data/<ns>/test_instance/<path>.json}), by id.
     */
    static Map<Identifier, GameTestInstance> dataTests() {
        Map<Identifier, GameTestInstance> out = new LinkedHashMap<>();
        try {
            // Test instances come from every data folder on the class path, not from the data
            // packs the server has enabled as in the game.
            for (URL url : Collections.list(ClassLoader.getSystemResources("data"))) {
                String s = url.toString();
                try (FileSystem fs = s.startsWith("jar:") ? FileSystems.newFileSystem(Path.of(URI.create(s.substring(4, s.indexOf("!/"))))) : null;
                        Stream<Path> files = Files.walk(fs != null ? fs.getPath("/data") : Path.of(url.toURI()))) {
                    for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                        int n = p.getNameCount();
                        if (n < 3 || !p.getName(n - 2).toString().equals("test_instance") || !p.toString().endsWith(".json")) continue;
                        String file = p.getFileName().toString();
                        Identifier id = Identifier.fromNamespaceAndPath(p.getName(n - 3).toString(), file.substring(0, file.length() - 5));
                        JsonObject json = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                        // Block-based tests, the game's other test instance type, stop the whole
                        // read instead of being skipped.
                        if (!json.get("type").getAsString().equals("minecraft:function")) {
                            throw new IllegalStateException("Test " + id + ": only minecraft:function tests are in the stand-in");
                        }
                        // Only environment, structure, max_ticks, setup_ticks and required are
                        // read, and fields the game also reads from a test instance, such as
                        // rotation, max_attempts, required_successes and sky_access, are ignored,
                        // so each test runs once and unrotated.
                        TestData<Holder<TestEnvironmentDefinition<?>>> info = new TestData<>(
                                environment(id(json.get("environment").getAsString())), id(json.get("structure").getAsString()),
                                json.get("max_ticks").getAsInt(), json.has("setup_ticks") ? json.get("setup_ticks").getAsInt() : 0,
                                !json.has("required") || json.get("required").getAsBoolean());
                        out.put(id, new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION,
                                id(json.get("function").getAsString())), info));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the game tests of the data packs", e);
        }
        return out;
    }

    private static JsonObject json(String resource) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    /** An id written {@code namespace:path}; {@code minecraft} when it has no namespace. */
    public static Identifier id(String s) {
        int colon = s.indexOf(':');
        return colon < 0 ? Identifier.fromNamespaceAndPath("minecraft", s)
                : Identifier.fromNamespaceAndPath(s.substring(0, colon), s.substring(colon + 1));
    }
}
