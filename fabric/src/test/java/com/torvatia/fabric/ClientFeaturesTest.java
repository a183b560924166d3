package com.torvatia.fabric;

import static com.torvatia.fabric.TestClient.button;
import static com.torvatia.fabric.TestClient.click;
import static com.torvatia.fabric.TestClient.field;
import static com.torvatia.fabric.TestClient.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.client.ClientConfig;
import com.torvatia.client.TorvatiaClient;
import com.torvatia.client.ui.PolyScreen;
import com.torvatia.client.ui.Widgets;
import com.torvatia.network.ClientBridge;
import com.torvatia.pregen.Reports;

import host.GameClient;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the client does besides the menu pages: payloads, HUD, toasts, preferences, logout and the self-test. */
class ClientFeaturesTest {
    private static final GameClient CLIENT = TestClient.CLIENT;
    private static final Path CONFIG = Path.of("config/torvatia-client.json");
    private String saved;

    @BeforeEach
    void defaults() throws Exception {
        saved = Files.exists(CONFIG) ? Files.readString(CONFIG) : null;
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "{}");
        ClientConfig.load();
    }

    @AfterEach
    void restore() throws Exception {
        CLIENT.logout();
        if (saved != null) Files.writeString(CONFIG, saved);
        else Files.deleteIfExists(CONFIG);
        ClientConfig.load();
    }

    /** Logout clears the state, the report and a pending page, and keeps the activity. */
    @Test
    void stateHudStateReportAndNotifyTravelAndFillTheirPlacesUntilLogout() throws Exception {
        CLIENT.join(TestServer.SERVER, "Owner", true);
        CLIENT.input("key k");
        until(() -> ClientBridge.state() != null);
        CompoundTag menu = ClientBridge.state();
        assertTrue(menu.contains("opts"));
        CLIENT.input("key escape");
        ClientConfig.get().hudEnabled = true;
        until(() -> ClientBridge.hudState().getBooleanOr("hudOnly", false));
        assertSame(menu, ClientBridge.state());

        Path file = Reports.write("bench-29991231-235958.txt", List.of("first", "second"));
        try {
            CLIENT.call(() -> {
                TorvatiaClient.sendAction("report", file.getFileName().toString(), "");
                TorvatiaClient.sendAction("profiler_reset", "", "");
                CLIENT.minecraft().gui.setScreen(new Screen(Component.literal("Other")) { });
                return null;
            });
            CLIENT.input("/torvatia");
            until(() -> ClientBridge.report() != null && toasts().contains("Profiler: Reset"));
            ListTag lines = ClientBridge.report().getListOrEmpty("lines");
            assertEquals(List.of("first", "second"), List.of(lines.getStringOr(0, ""), lines.getStringOr(1, "")));
            assertEquals("Reset", ClientBridge.activity().get(0).message());
        } finally {
            Files.delete(file);
        }
        CLIENT.logout();
        assertNull(ClientBridge.state());
        assertNull(ClientBridge.hudState());
        assertNull(ClientBridge.report());
        assertEquals("Reset", ClientBridge.activity().get(0).message());
        CLIENT.join(TestServer.SERVER, "Owner", true);
        CLIENT.input("wait 5");
        assertNull(screen());
    }

    @Test
    void theHudDrawsInItsCornerWithTheTaskRowWhileAPreGenerationRuns() {
        ClientConfig.get().hudEnabled = true;
        CLIENT.join(TestServer.SERVER, "Owner", true);
        until(() -> ClientBridge.hudState() != null);
        for (ClientConfig.Corner corner : ClientConfig.Corner.values()) {
            ClientConfig.get().hudCorner = corner;
            BufferedImage hud = hud();
            for (ClientConfig.Corner c : ClientConfig.Corner.values()) {
                assertEquals(c == corner, painted(hud, c, 6), corner + " drawn at " + c);
            }
        }
        ClientConfig.get().hudCorner = ClientConfig.Corner.TOP_LEFT;
        assertFalse(painted(hud(), ClientConfig.Corner.TOP_LEFT, 45));
        CLIENT.input("/torvatia pregen start 40");
        try {
            until(() -> ClientBridge.hudState().getBooleanOr("taskRunning", false));
            assertTrue(painted(hud(), ClientConfig.Corner.TOP_LEFT, 45));
        } finally {
            CLIENT.input("/torvatia pregen stop");
        }
    }

    @Test
    void thePreferencesPageSavesEachPreference() throws Exception {
        CLIENT.join(TestServer.SERVER, "Plain", false);
        CLIENT.input("key k");
        until(() -> screen() instanceof PolyScreen);
        click(button("Preferences"));
        until(() -> button("Change") != null);
        List<AbstractWidget> toggles = widgets().stream().filter(w -> w instanceof Widgets.Toggle).toList();
        click(toggles.get(0));
        click(toggles.get(1));
        click(button("Change"));
        AbstractWidget field = widgets().stream().filter(w -> w instanceof Widgets.NumberField).findFirst().get();
        click(field);
        CLIENT.input("key backspace");
        CLIENT.input("key backspace");
        CLIENT.input("type 40");
        click(button("Set"));
        String json = Files.readString(CONFIG).replaceAll("\\s", "");
        assertEquals("{\"toastsEnabled\":false,\"hudEnabled\":true,\"hudCorner\":\"BOTTOM_LEFT\",\"refreshTicks\":40,"
                + "\"lastPage\":\"client.settings\"}", json);
    }

    /** The client self-test in a client of its own, started at the title screen as {@code ./run.sh fabric client --title} does. */
    @Test
    void theClientSelfTestPassesAtTheTitleScreenAndWritesItsScreenshot() throws Exception {
        Path dir = TestServer.launch("-Dtorvatia.selftest.client=true", "host.fabric.FabricClient", "--title");
        String out = Files.readString(dir.resolve("out.txt"));
        assertTrue(out.contains("CLIENT SELFTEST PASSED") && !out.contains("FAIL"), out);
        assertTrue(Files.exists(dir.resolve("screenshots/torvatia-selftest.png")));
    }

    // ---- the rules these rest on ----

    /** The client asks every refreshTicks while the menu or the HUD shows, for the menu's data only while the menu shows. */
    @Test
    void refreshRules() {
        ClientConfig.get().refreshTicks = 5;
        CLIENT.join(TestServer.SERVER, "Owner", true);
        assertEquals(List.of(), arrivals(40));
        ClientConfig.get().hudEnabled = true;
        // One every refreshTicks on average, however late a busy server answers one request or another.
        List<Integer> at = arrivals(60);
        assertEquals(5, Math.round((at.get(at.size() - 1) - at.get(0)) / (at.size() - 1.0)), at.toString());
        assertNull(ClientBridge.state());
        CLIENT.input("key k");
        until(() -> ClientBridge.state() != null);
        CompoundTag first = ClientBridge.state();
        CLIENT.input("wait 10");
        assertTrue(first != ClientBridge.state() && ClientBridge.state() == ClientBridge.hudState());
    }

    /** The HUD draws nothing while the menu is open, the HUD is off, the game's HUD is hidden or the player may not view. */
    @Test
    void hudHidingRules() {
        ClientConfig.get().hudEnabled = true;
        ClientConfig.get().hudCorner = ClientConfig.Corner.TOP_LEFT;
        CLIENT.join(TestServer.SERVER, "Plain", false);
        until(() -> ClientBridge.hudState() != null);
        assertTrue(painted(hud(), ClientConfig.Corner.TOP_LEFT, 6));
        CLIENT.input("key k");
        until(() -> screen() instanceof PolyScreen);
        assertFalse(painted(hud(), ClientConfig.Corner.TOP_LEFT, 6));
        CLIENT.input("key escape");
        CLIENT.minecraft().gui.hud.setHidden(true);
        assertFalse(painted(hud(), ClientConfig.Corner.TOP_LEFT, 6));
        CLIENT.minecraft().gui.hud.setHidden(false);
        ClientConfig.get().hudEnabled = false;
        assertFalse(painted(hud(), ClientConfig.Corner.TOP_LEFT, 6));
        ClientConfig.get().hudEnabled = true;
        TestServer.SERVER.console("torvatia set permissions.allowNonOpView false");
        try {
            until(() -> !ClientBridge.hudState().getBooleanOr("canView", true));
            assertFalse(painted(hud(), ClientConfig.Corner.TOP_LEFT, 6));
        } finally {
            TestServer.SERVER.console("torvatia set permissions.allowNonOpView true");
        }
    }

    /** With toasts off a notice only goes to the activity list, which keeps the 30 newest. */
    @Test
    void noticeRules() {
        ClientConfig.get().toastsEnabled = false;
        CLIENT.join(TestServer.SERVER, "Owner", true);
        CLIENT.call(() -> {
            IntStream.range(0, 31).forEach(i -> TorvatiaClient.sendAction("set", "no.such" + i, "1"));
            return null;
        });
        until(() -> ClientBridge.activity().size() == 30 && ClientBridge.activity().get(0).message().endsWith("no.such30"));
        assertTrue(ClientBridge.activity().get(29).message().endsWith("no.such1"));
        CLIENT.input("wait 2");
        assertEquals(List.of(), toasts());
    }

    /** The file is read back clamped and completed, and an unreadable one gives the defaults; either is written back. */
    @Test
    void preferenceFileRules() throws Exception {
        Files.writeString(CONFIG, "{\"refreshTicks\": 500, \"hudCorner\": null, \"lastPage\": null}");
        ClientConfig.load();
        assertEquals(100, ClientConfig.get().refreshTicks);
        assertEquals(ClientConfig.Corner.TOP_RIGHT, ClientConfig.get().hudCorner);
        assertEquals("server.dashboard", ClientConfig.get().lastPage);
        Files.writeString(CONFIG, "{\"refreshTicks\": 1, \"toastsEnabled\": false}");
        ClientConfig.load();
        assertEquals(5, ClientConfig.get().refreshTicks);
        Files.writeString(CONFIG, "not json");
        ClientConfig.load();
        assertTrue(ClientConfig.get().toastsEnabled);
        assertTrue(Files.readString(CONFIG).contains("\"refreshTicks\": 20"));
    }

    /** Of that many ticks waited, those at which a new HUD state arrived. */
    private static List<Integer> arrivals(int ticks) {
        List<Integer> at = new ArrayList<>();
        CompoundTag last = ClientBridge.hudState();
        for (int i = 0; i < ticks; i++) {
            CLIENT.input("wait 1");
            CompoundTag now = ClientBridge.hudState();
            if (now != last) at.add(i);
            last = now;
        }
        return at;
    }

    /** The HUD layers as the loader draws them, into an image of their own. */
    private static BufferedImage hud() {
        return CLIENT.call(() -> {
            BufferedImage image = new BufferedImage(GameClient.GUI_WIDTH * GameClient.GUI_SCALE,
                    GameClient.GUI_HEIGHT * GameClient.GUI_SCALE, BufferedImage.TYPE_INT_ARGB);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, GameClient.GUI_SCALE);
            HudElementRegistry.elements().forEach(e -> e.extractRenderState(graphics, new DeltaTracker() { }));
            return image;
        });
    }

    /** Whether the pixel {@code inset} GUI pixels in from that corner, 6 in from its side, is drawn. */
    private static boolean painted(BufferedImage image, ClientConfig.Corner corner, int inset) {
        boolean left = corner == ClientConfig.Corner.TOP_LEFT || corner == ClientConfig.Corner.BOTTOM_LEFT;
        boolean top = corner == ClientConfig.Corner.TOP_LEFT || corner == ClientConfig.Corner.TOP_RIGHT;
        int x = (left ? 6 : GameClient.GUI_WIDTH - 6) * GameClient.GUI_SCALE;
        int y = (top ? inset : GameClient.GUI_HEIGHT - inset) * GameClient.GUI_SCALE;
        return (image.getRGB(x, y) >>> 24) != 0;
    }

    /** The toasts on screen, as "title: message". */
    private static List<String> toasts() {
        return CLIENT.call(() -> CLIENT.minecraft().gui.toastManager().visibleToasts()).stream()
                .map(t -> field(t, "title") + ": " + field(t, "message")).toList();
    }

    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) CLIENT.input("wait 1");
        assertTrue(done.getAsBoolean());
    }

    private static Screen screen() {
        return CLIENT.call(() -> CLIENT.minecraft().gui.screen());
    }
}
