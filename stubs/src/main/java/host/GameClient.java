// Stand-in for Minecraft's client (host code): 20 ticks a second, a frame drawn each tick, input lines from standard input.
package host;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game client of a client start: a window of {@link #GUI_WIDTH} x {@link #GUI_HEIGHT} GUI
 * pixels at scale {@link #GUI_SCALE}, ticked 20 times a second on its own thread; each tick runs
 * the queued work, the open screen's tick and the loader's client tick, then draws a frame (the HUD
 * layers, then the screen and the toasts) into the main render target. It joins a
 * {@link DedicatedServer} of the same process through a pair of {@link Connection} ends.
 *
 * <p>Input lines: {@code /<command>} (a client command if the client commands read it whole, else
 * sent to the server as the player), {@code key <name>} (a letter such as {@code k}, {@code enter},
 * {@code escape}, ... or a key code), {@code click <x> <y> [right]}, {@code scroll <x> <y> <notches>},
 * {@code type <text>}, {@code wait <ticks>}, {@code server <console line>}, {@code shot <file.png>}
 * (into {@code screenshots/}) and {@code quit}.
 */
public final class GameClient {
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    public static final int GUI_SCALE = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    /** The world behind the GUI is not drawn: a plain colour stands for it. */
    private static final int WORLD_COLOR = 0xFF5F7F9F;

    /** One loader's client side: its events, fired where the game fires them, and its networking. */
    public interface Loader {
        /** Runs the line (without its slash) as a client command if one reads it whole; false otherwise. */
        boolean clientCommand(String command);

        /** Takes the client's end of a new connection into the loader's networking; work goes to {@code clientThread}. */
        void connect(Connection connection, Executor clientThread);

        /** The end of a client tick. */
        void tick(Minecraft minecraft);

        void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);

        /** The player is leaving the server; the connection is still there. */
        void loggingOut(Minecraft minecraft);
    }

    private final Minecraft minecraft;
    private final Loader loader;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private volatile boolean running = true;
    /** The client's end of the connection to the joined server, null outside a world. */
    private volatile Connection connection;
    private DedicatedServer server;
    private ServerPlayer serverPlayer;
    private int mouseX;
    private int mouseY;
    private Screen shown;
    /** Ticks run so far; notified at the end of each. */
    private long ticks;

    /** Creates the game (window, options, title screen) and the loader's client side, then starts ticking. */
    public GameClient(Function<Minecraft, Loader> loader) {
        this.minecraft = new Minecraft(new File("."), new Window(GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE, GUI_SCALE));
        this.loader = loader.apply(minecraft);
        minecraft.gui.setScreen(null);
        new Thread(this::run, "Render thread").start();
    }

    /**
     * A client start: the client is created, the server started, and the client joins it as the
     * world's owner (an operator), or with {@code --player} as a plain player named by
     * {@code -Dhost.player} (default Steve), with {@code --vanilla} as to a server without the mod;
     * then input lines are read until {@code quit}. With {@code --title} the client stays at the
     * title screen, without input, until the game stops.
     */
    public static void main(String[] args, DedicatedServer server, Function<Minecraft, Loader> loader) throws IOException {
        GameClient client = new GameClient(loader);
        if (Arrays.asList(args).contains("--title")) {
            // A title-screen start: no world is joined, and the client runs until the game stops.
            client.stopped.join();
            return;
        }
        server.start();
        client.join(server, System.getProperty("host.player", "Steve"), !Arrays.asList(args).contains("--player"),
                !Arrays.asList(args).contains("--vanilla"));
        client.runInput(System.in);
        server.halt();
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** The client's end of the connection to the joined server, null outside a world. */
    public Connection connection() {
        return connection;
    }

    private void run() {
        long next = System.nanoTime();
        while (running && minecraft.isRunning()) {
            try {
                for (Runnable task; (task = tasks.poll()) != null; ) task.run();
                Screen screen = minecraft.gui.screen();
                if (screen != null) screen.tick();
                loader.tick(minecraft);
                if (minecraft.gui.screen() != shown) {
                    shown = minecraft.gui.screen();
                    LOGGER.info("Screen: {}", shown == null ? "none" : shown.getTitle().getString());
                }
                frame();
            } catch (Throwable t) {
                // A failing tick is logged and ticking goes on; Minecraft's client stops with a
                // crash report instead.
                LOGGER.error("Client tick failed", t);
            }
            synchronized (this) {
                ticks++;
                notifyAll();
            }
            // A late tick restarts the schedule, so missed ticks are never made up, and each tick
            // draws exactly one frame; Minecraft's client runs up to ten late ticks in one frame
            // and draws frames between ticks as often as its frame limit allows.
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
            else next = System.nanoTime();
        }
        stopped.complete(null);
    }

    private void frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.gameRenderer.mainRenderTarget().image(),
                minecraft.getWindow().getGuiScale());
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), minecraft.level != null ? WORLD_COLOR : 0xFF000000);
        if (minecraft.level != null && !minecraft.gui.hud.isHidden()) loader.drawHud(graphics, new DeltaTracker() { });
        minecraft.gui.extractRenderState(graphics, mouseX, mouseY, 1.0f);
        minecraft.frameDrawn();
    }

    /** Runs a task on the client thread at the next tick and waits for it. */
    public <T> T call(Supplier<T> task) {
        CompletableFuture<T> result = CompletableFuture.supplyAsync(task, tasks::add);
        return result.join();
    }

    private void onClientThread(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Joins the server: the two ends of a connection are paired, the client's taken by the
     * loader's networking, the server's by the player joining (an operator if {@code owner}).
     * Payload work for a connection that has been left is dropped.
     */
    public void join(DedicatedServer server, String name, boolean owner) {
        join(server, name, owner, true);
    }

    /**
     * Joins as {@link #join(DedicatedServer, String, boolean)}, or, without {@code serverHasMod}, as
     * to a server without the mod: the client's end is paired with a bare end that announces no
     * channels and logs any payload reaching it, and the server takes the player as one without the mod.
     */
    public void join(DedicatedServer server, String name, boolean owner, boolean serverHasMod) {
        Connection end = new Connection(PacketFlow.CLIENTBOUND);
        Connection serverEnd = new Connection(PacketFlow.SERVERBOUND);
        Connection bare = new Connection(PacketFlow.SERVERBOUND);
        bare.setReceiver((channel, data) -> LOGGER.warn("The server has no receiver for {}: payload dropped", channel));
        Connection.pair(end, serverHasMod ? serverEnd : bare);
        connection = end;
        loader.connect(end, task -> tasks.add(() -> {
            if (connection == end) task.run();
        }));
        ServerPlayer player = server.call(() -> server.join(name, serverEnd, owner));
        PermissionSet permissions = server.call(player::permissions);
        onClientThread(() -> {
            ClientPacketListener listener = new ClientPacketListener(end,
                    command -> server.execute(() -> server.run(player.createCommandSourceStack(), command)));
            minecraft.player = new LocalPlayer(listener, permissions);
            minecraft.level = new ClientLevel(listener);
            minecraft.gui.setScreen(null);
            this.server = server;
            this.serverPlayer = player;
        });
    }

    /** Leaves the server: it drops the player, the loader's logout event fires, the title screen shows. */
    public void logout() {
        onClientThread(() -> {
            if (minecraft.player == null) return;
            ServerPlayer player = serverPlayer;
            server.call(() -> {
                server.getPlayerList().remove(player);
                server.sendSystemMessage(Component.literal(player.nameAndId().name() + " left the game"));
                return null;
            });
            loader.loggingOut(minecraft);
            connection = null;
            minecraft.level.disconnect(ClientLevel.DEFAULT_QUIT_MESSAGE);
            minecraft.disconnect(null, false);
        });
    }

    /** Reads input lines until {@code quit} or the end of input, then logs out and stops. */
    public void runInput(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                input(line);
            } catch (RuntimeException e) {
                LOGGER.error("{}: {}", line, e.getMessage());
            }
        }
        logout();
        halt();
    }

    /** Stops ticking and waits for the last tick to end. */
    public void halt() {
        running = false;
        stopped.join();
    }

    /** One input line (see the class comment); returns once the client has handled it. */
    public void input(String line) {
        String text = line.trim();
        String[] w = text.split("\\s+");
        if (text.startsWith("/")) {
            onClientThread(() -> chat(text.substring(1)));
            return;
        }
        switch (w[0]) {
            case "" -> { }
            case "key" -> {
                int key = keyCode(w[1]);
                onClientThread(() -> {
                    Screen screen = minecraft.gui.screen();
                    // Without a screen the key reaches the key mappings, counted until a tick consumes them.
                    if (screen != null) screen.keyPressed(new KeyEvent(key, 0, 0));
                    else KeyMapping.click(key);
                });
            }
            case "click" -> {
                int x = Integer.parseInt(w[1]);
                int y = Integer.parseInt(w[2]);
                int button = w.length > 3 && w[3].equals("right") ? 1 : 0;
                onClientThread(() -> {
                    mouseX = x;
                    mouseY = y;
                    Screen screen = minecraft.gui.screen();
                    if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
                });
            }
            case "scroll" -> {
                int x = Integer.parseInt(w[1]);
                int y = Integer.parseInt(w[2]);
                double notches = Double.parseDouble(w[3]);
                onClientThread(() -> {
                    mouseX = x;
                    mouseY = y;
                    Screen screen = minecraft.gui.screen();
                    if (screen != null) screen.mouseScrolled(x, y, 0, notches);
                });
            }
            case "type" -> {
                String typed = text.substring(4).trim();
                onClientThread(() -> {
                    Screen screen = minecraft.gui.screen();
                    if (screen != null) typed.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
                });
            }
            case "wait" -> waitTicks(Integer.parseInt(w[1]));
            // The joined server's console, for a world to look at (e.g. server summon pig 0 64 0).
            case "server" -> server.console(text.substring(6).trim());
            case "shot" -> onClientThread(() -> {
                frame();
                Screenshot.grab(minecraft.gameDirectory, w[1], minecraft.gameRenderer.mainRenderTarget(), 1,
                        message -> LOGGER.info(message.getString()));
            });
            default -> LOGGER.warn("Unknown input: {} (/<command>, key, click, scroll, type, wait, server, shot, quit)", text);
        }
    }

    private synchronized void waitTicks(int count) {
        long until = ticks + count;
        try {
            while (ticks < until && running) wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void chat(String command) {
        if (loader.clientCommand(command)) return;
        ClientPacketListener listener = minecraft.getConnection();
        if (listener == null) LOGGER.warn("Not in a world: /{} not sent", command);
        else listener.sendCommand(command);
    }

    /** GLFW key codes: letters and digits are their upper-case character. */
    private static int keyCode(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "space" -> 32;
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "home" -> 268;
            case "end" -> 269;
            default -> name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
        };
    }

    /** Runs the line with the client commands if they read it whole (errors are logged); false if they do not. */
    public static <S> boolean runCommand(CommandDispatcher<S> commands, S source, String line) {
        ParseResults<S> parse = commands.parse(line, source);
        if (parse.getReader().canRead()) return false;
        try {
            commands.execute(parse);
        } catch (CommandSyntaxException e) {
            LOGGER.error("/{}: {}", line, e.getMessage());
        }
        return true;
    }

    /** The source of client commands where the loader uses the game's command source: feedback goes to the log. */
    public static CommandSourceStack clientSource() {
        return new CommandSourceStack(message -> LOGGER.info(message.getString()), new Vec3(0, 0, 0), null,
                PermissionSet.NO_PERMISSIONS, "Client", null, null);
    }

    /** Adds the mappings a loader registered to the options' key mappings, as the controls list them. */
    public static void addKeyMappings(Minecraft minecraft, List<KeyMapping> mappings) {
        KeyMapping[] all = Arrays.copyOf(minecraft.options.keyMappings, minecraft.options.keyMappings.length + mappings.size());
        for (int i = 0; i < mappings.size(); i++) all[minecraft.options.keyMappings.length + i] = mappings.get(i);
        minecraft.options.keyMappings = all;
    }
}
