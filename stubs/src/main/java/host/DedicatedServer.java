// Stand-in for Minecraft's dedicated server (host code): console, 20 ticks a second, players without the mod.
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game server of a start: one overworld from the seed ({@code -Dhost.seed}), ticked 20 times a
 * second on its own thread, with the console reading standard input. Besides the game's commands,
 * the console takes: {@code stop}; {@code slow <ms> [section]} (each tick takes that much longer,
 * spent in that part of the tick if named: see {@link #busy});
 * {@code join <name>} (a player without the mod); {@code op <name>}; {@code as <name> <command>};
 * {@code click <name> <slot> [right]} and {@code show <name>} for the menu a player has open;
 * {@code summon <entity> <x> <y> <z>} and {@code setblock <x> <y> <z> <block>};
 * {@code suggest <partial command>} (the completions offered while typing it, on one line).
 */
public class DedicatedServer extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final LoaderBridge loader;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private volatile boolean running = true;
    private volatile int slowMs;
    /** The part of the tick a slow tick spends its time in, or null for the end of the tick. */
    private volatile String slowPart;
    private int slowTick;
    private Thread thread;
    /** Host code run on the server thread each tick, after the level (the game-test runner). */
    final List<Runnable> tickers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public DedicatedServer(LoaderBridge loader) {
        this.loader = loader;
        // The seed is fixed unless host.seed is set; Minecraft's dedicated server takes its seed
        // from server.properties and picks a random one when none is set.
        long seed = Long.getLong("host.seed", 12345L);
        MappedRegistry<NoiseGeneratorSettings> noiseSettings = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        Holder<NoiseGeneratorSettings> settings = noiseSettings.register(NoiseGeneratorSettings.OVERWORLD,
                new NoiseGeneratorSettings(63, -64, 384));
        MappedRegistry<MultiNoiseBiomeSourceParameterList> biomeLists =
                new MappedRegistry<>(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST);
        Holder<MultiNoiseBiomeSourceParameterList> biomes = biomeLists.register(MultiNoiseBiomeSourceParameterLists.OVERWORLD,
                new MultiNoiseBiomeSourceParameterList(MultiNoiseBiomeSourceParameterLists.OVERWORLD.identifier()));
        MappedRegistry<NormalNoise.NoiseParameters> noises = new MappedRegistry<>(Registries.NOISE);
        RegistryAccess registries = new RegistryAccess.ImmutableRegistryAccess(List.of(noiseSettings, biomeLists, noises,
                GameTestRunner.FUNCTIONS));
        // Only the overworld is created; Minecraft's server also creates the Nether and the End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed, registries,
                new NoiseBasedChunkGenerator(MultiNoiseBiomeSource.createFromPreset(biomes), settings),
                RandomState.create(noises, seed, settings.value())));
    }

    @Override
    public boolean isDedicatedServer() {
        return true;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Registers the commands, fires server starting and starts ticking on the server thread. */
    public void start() {
        loader.registerCommands(dispatcher);
        loader.serverStarting(this);
        thread = new Thread(this::run, "Server thread");
        thread.start();
        LOGGER.info("Done! Type \"stop\" to stop the server");
    }

    private void run() {
        long next = System.nanoTime();
        try {
            while (running) {
                loader.tickStart(this);
                for (Runnable task; (task = tasks.poll()) != null; ) task.run();
                // Slowed block ticks: a block tick due in this tick, as a clock keeps scheduling.
                if ("block_ticks".equals(slowPart)) overworld().scheduleTick(new BlockPos(0, 64, 0), Blocks.STONE, 1);
                tickServer(() -> true);
                for (Runnable ticker : tickers) ticker.run();
                if (slowMs > 0 && slowPart == null) Thread.sleep(slowMs);
                loader.tickEnd(this);
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                // A late tick restarts the schedule from now, so missed ticks are never made up;
                // Minecraft's server runs late ticks back to back to catch up and warns that it
                // can't keep up only when it falls far behind.
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                else next = System.nanoTime();
            }
            loader.serverStopping(this);
            LOGGER.info("Stopping server");
            stopped.complete(null);
        } catch (Throwable t) {
            LOGGER.error("Server crashed", t);
            stopped.completeExceptionally(t);
        }
    }

    /** Runs a task on the server thread at the next tick, without waiting. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs a task on the server thread at the next tick and waits for it. */
    public <T> T call(java.util.function.Supplier<T> task) {
        CompletableFuture<T> result = CompletableFuture.supplyAsync(task, tasks::add);
        // A server that stopped or crashed meanwhile never runs the task.
        CompletableFuture.anyOf(result, stopped).join();
        if (!result.isDone()) throw new IllegalStateException("The server has stopped");
        return result.join();
    }

    /** One console line, run on the server thread; returns what the console printed for it. */
    public List<String> console(String line) {
        return call(() -> {
            int from = output.size();
            // Only leading spaces go: a trailing space matters to suggest.
            handle(line.stripLeading());
            return new ArrayList<>(output.subList(from, output.size()));
        });
    }

    private void handle(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "stop" -> running = false;
            case "slow" -> {
                slowMs = Integer.parseInt(w[1]);
                slowPart = w.length > 2 ? w[2] : null;
                // Entities and block entities spend it in their tick: one of each stands at 0 64 0.
                if ("entities".equals(slowPart)) handle("summon pig 0 64 0");
                if ("block_entities".equals(slowPart)) handle("setblock 0 64 0 hopper");
                say("Each tick now takes " + slowMs + " ms longer" + (slowPart != null ? " in " + slowPart : ""));
            }
            case "join" -> join(w[1]);
            case "op" -> {
                getPlayerList().op(player(w[1]).nameAndId());
                say("Made " + w[1] + " a server operator");
            }
            case "as" -> run(player(w[1]).createCommandSourceStack(), line.substring(line.indexOf(w[1]) + w[1].length()).trim());
            case "click" -> {
                ServerPlayer p = player(w[1]);
                if (p.containerMenu == null) {
                    say(w[1] + " has no menu open");
                    return;
                }
                p.containerMenu.clicked(Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right") ? 1 : 0,
                        ContainerInput.PICKUP, p);
                show(p);
            }
            case "show" -> show(player(w[1]));
            // summon and setblock are console words handled before the dispatcher, so the game's
            // commands of those names never run from the console, and no NBT or block state
            // arguments are read.
            case "summon" -> {
                Entity e = ((EntityType<?>) constant(EntityTypes.class, w[1])).create(overworld());
                e.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                overworld().addFreshEntity(e);
                say("Summoned new " + w[1] + " at " + w[2] + " " + w[3] + " " + w[4]);
            }
            case "setblock" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                overworld().setBlock(pos, ((Block) constant(Blocks.class, w[4])).defaultBlockState(), 3);
                say("Changed the block at " + w[1] + " " + w[2] + " " + w[3]);
            }
            case "suggest" -> {
                String partial = line.substring(w[0].length()).replaceFirst("^ ", "");
                List<String> list = dispatcher.getCompletionSuggestions(dispatcher.parse(partial, createCommandSourceStack()))
                        .join().getList();
                say(list.isEmpty() ? "No suggestions" : String.join(" ", list));
            }
            default -> run(createCommandSourceStack(), line.trim());
        }
    }

    /**
     * A slowed part of the tick ({@code chunks}, {@code spawning}, {@code block_ticks},
     * {@code entities}, {@code block_entities}, {@code network}, {@code autosave} or
     * {@code functions}) takes the slow line's time, once a tick.
     */
    @Override
    public void busy(String part) {
        if (!part.equals(slowPart) || slowTick == getTickCount()) return;
        slowTick = getTickCount();
        try {
            Thread.sleep(slowMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs a command line (with or without its slash) as the source; call on the server thread. */
    public void run(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            // Other failures only reach the log; Minecraft also tells the source that an
            // unexpected error occurred while running the command.
            LOGGER.error("Command failed: {}", command, e);
        }
    }

    /** The game's entity type or block of this name, e.g. "pig" for EntityTypes.PIG. */
    private static Object constant(Class<?> holder, String name) {
        try {
            return holder.getField(name.replace("minecraft:", "").toUpperCase(java.util.Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown " + name);
        }
    }

    /** A player without the mod joins. */
    public ServerPlayer join(String name) {
        return join(name, new Connection(PacketFlow.SERVERBOUND), false);
    }

    /**
     * A player joins through the server's end of a connection (a client's, or one with no client
     * behind it), made an operator first if {@code op}; call on the server thread.
     */
    public ServerPlayer join(String name, Connection connection, boolean op) {
        ServerPlayer p = new ServerPlayer(this, overworld(),
                new NameAndId(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        if (op) getPlayerList().op(p.nameAndId());
        getPlayerList().placeNewPlayer(connection, p);
        say(name + " joined the game");
        loader.playerJoined(p);
        return p;
    }

    public ServerPlayer player(String name) {
        return getPlayerList().getPlayers().stream().filter(p -> p.nameAndId().name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player " + name));
    }

    /** Prints the items of the menu a player has open, as the player sees them. */
    private void show(ServerPlayer p) {
        AbstractContainerMenu menu = p.containerMenu;
        if (menu == null) {
            say(p.nameAndId().name() + " has no menu open");
            return;
        }
        say(p.nameAndId().name() + " sees " + menu.getClass().getSimpleName());
        List<ItemStack> slots = menu.getRemoteSlots();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i);
            if (stack.isEmpty()) continue;
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            say("  [" + i + "] " + (name != null ? name.getString() : stack.getItem().toString()));
            ItemLore lore = stack.get(DataComponents.LORE);
            if (lore != null) for (Component l : lore.lines()) say("        " + l.getString());
        }
    }

    private void say(String line) {
        sendSystemMessage(Component.literal(line));
    }

    @Override
    public void sendSystemMessage(Component message) {
        output.add(message.getString());
        super.sendSystemMessage(message);
    }

    /** Reads console lines until {@code stop} or the end of input, then waits for the server to stop. */
    public void runConsole(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; running && (line = reader.readLine()) != null; ) {
            try {
                console(line);
            } catch (RuntimeException e) {
                LOGGER.error("{}", e.getMessage());
            }
        }
        halt();
    }

    /** Stops the server and waits until it has stopped. */
    public void halt() {
        running = false;
        stopped.join();
    }
}
