// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

/** The game client: its window, GUI, options, and the world and player while one is joined. */
public class Minecraft {
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    private final Window window;
    private volatile ServerData currentServer;
    private volatile boolean running = true;
    private int fps;
    private int framesThisSecond;
    private long secondStart = System.nanoTime();

    public Minecraft(File gameDirectory, Window window) {
        this.gameDirectory = gameDirectory;
        this.window = window;
        this.gameRenderer = new GameRenderer(window.getWidth(), window.getHeight());
        this.gui = new Gui(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The connection of the joined world, or null outside one. */
    public ClientPacketListener getConnection() {
        LocalPlayer p = player;
        return p == null ? null : p.connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData server) {
        this.currentServer = server;
    }

    /** Whether the joined world runs on an integrated server: never here, the client joins dedicated servers. */
    public boolean hasSingleplayerServer() {
        return false;
    }

    /** Counts a drawn frame; {@link #getFps()} reports the frames of the last whole second. */
    public void frameDrawn() {
        framesThisSecond++;
        long now = System.nanoTime();
        if (now - secondStart >= 1_000_000_000L) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
    }

    public int getFps() {
        return fps;
    }

    /** Leaves the world: forgets the player, level and server, then shows {@code nextScreen}. */
    public void disconnect(Screen nextScreen, boolean keepResourcePacks) {
        // This stub ignores keepResourcePacks, whereas Minecraft, when it is false, also drops the
        // resource packs downloaded from the server.
        player = null;
        level = null;
        currentServer = null;
        gui.setScreen(nextScreen);
    }

    /** Asks the game loop to end. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
