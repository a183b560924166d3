/*
 * Tests log the test client into the shared test server and drive it by input strings: key
 * presses, chat commands, "wait N" for N ticks and "scroll x y amount". They read back the open
 * screen, its page and its widgets through field() and widgets(). The server's menu state reaches
 * the client as ClientBridge.state(), a compound tag, and most checks wait for it. until() polls a
 * condition by letting the client advance one tick at a time. Each test ends with a logout, so the
 * next join starts from a fresh session.
 */
package com.torvatia.fabric;

import static com.torvatia.fabric.TestClient.button;
import static com.torvatia.fabric.TestClient.click;
import static com.torvatia.fabric.TestClient.field;
import static com.torvatia.fabric.TestClient.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.client.ClientConfig;
import com.torvatia.client.ui.PolyScreen;
import com.torvatia.client.ui.Widgets;
import com.torvatia.config.PolyConfig;
import com.torvatia.lag.LagCapture;
import com.torvatia.network.ClientBridge;
import com.torvatia.optim.Optimization;
import com.torvatia.pregen.Reports;

import host.GameClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The menu screen as a player uses it: keys, commands, clicks and scrolling through the client start. */
class MenuScreenTest {
    private static final GameClient CLIENT = TestClient.CLIENT;

    @AfterEach
    void logout() {
        // Logging out after each test keeps one test's session from reaching the next.
        CLIENT.logout();
    }

    @Test
    void keyCommandsAndOpenMenuOpenTheirPageAndAServerWithoutTheModGetsNothing() throws Exception {
        // The saved last page decides where the menu opens, and load() reads it before the join.
        Files.writeString(Path.of("config/torvatia-client.json"), "{\"lastPage\": \"server.tools\"}");
        ClientConfig.load();
        CLIENT.join(TestServer.SERVER, "Opener", true);
        // The key, the full command and the short command must each open the menu on the saved
        // page, and Escape must close it.
        for (String open : List.of("key k", "/torvatia", "/pc")) {
            CLIENT.input(open);
            until(() -> "server.tools".equals(page()));
            CLIENT.input("key escape");
            until(() -> screen() == null);
        }
        // An unrelated screen, open before the command arrives.
        Screen other = new Screen(Component.literal("Other")) { };
        CLIENT.call(() -> {
            CLIENT.minecraft().gui.setScreen(other);
            return null;
        });
        // The lag page is not forced over the other screen. The wait gives it time to appear if it
        // wrongly would.
        CLIENT.input("/torvatia lag");
        CLIENT.input("wait 20");
        assertSame(other, screen());
        CLIENT.input("key escape");
        // Once the other screen is closed, the menu opens on the page the command asked for.
        until(() -> "server.lag".equals(page()));
        CLIENT.logout();

        // The fourth argument makes this session differ from the plain joins above, and the checks
        // that follow expect the mod's state never to arrive.
        CLIENT.join(TestServer.SERVER, "Vanilla", true, false);
        // A copy-on-write list, so the receiver and the test can touch it from different threads.
        List<Identifier> received = new CopyOnWriteArrayList<>();
        Connection vanilla = new Connection(PacketFlow.SERVERBOUND);
        vanilla.setReceiver((channel, data) -> received.add(channel));
        // Pairing sends the client's outgoing packets to this connection, which records the
        // channel of each one it gets.
        Connection.pair(CLIENT.connection(), vanilla);
        CLIENT.input("key k");
        until(() -> screen() instanceof PolyScreen);
        // 40 ticks give any packet time to be sent before the checks.
        CLIENT.input("wait 40");
        // The sidebar and the close button only: the page explains that the server has no Torvatia.
        assertEquals(12, widgets().size());
        assertNull(ClientBridge.state());
        // Opening the menu sent nothing to this server.
        assertEquals(List.of(), received);
    }

    @Test
    void aToggleReachesTheServerAndItsAnswerShowsOnThePageAndAsAToast() throws Exception {
        CLIENT.join(TestServer.SERVER, "Owner", true);
        open("Optimizations");
        // One click must change the server's optimization, come back in the state and switch the
        // toggle off. The condition waits for both.
        click(aquiferToggle());
        until(() -> !Optimization.FAST_AQUIFER.isEnabled() && !Boolean.TRUE.equals(field(aquiferToggle(), "value")));
        until(() -> CLIENT.call(() -> CLIENT.minecraft().gui.toastManager().visibleToasts()).stream()
                .anyMatch(t -> "Fast aquifers".equals(field(t, "title")) && "Disabled".equals(field(t, "message"))));
        // Switched back on, because the optimization stays changed on the shared server.
        click(aquiferToggle());
        until(() -> Optimization.FAST_AQUIFER.isEnabled() && Boolean.TRUE.equals(field(aquiferToggle(), "value")));
    }

    @Test
    void aPlainPlayerHasNoControlsAndSeesAccessRestrictedWhenViewingIsOff() throws Exception {
        CLIENT.join(TestServer.SERVER, "Plain", false);
        open("Tools");
        // The filter keeps only the active widgets of the page, which leaves just "Open tools".
        List<String> enabled = content().stream().filter(w -> w.active).map(w -> w.getMessage().getString()).toList();
        assertEquals(List.of("Open tools"), enabled);
        // With viewing off for non-operators, the state reports canView false and the page shows
        // no widgets.
        TestServer.SERVER.console("torvatia set permissions.allowNonOpView false");
        try {
            until(() -> !ClientBridge.state().getBooleanOr("canView", true) && content().isEmpty());
        } finally {
            // Put back in finally, because the setting is server-wide.
            TestServer.SERVER.console("torvatia set permissions.allowNonOpView true");
        }
    }

    @Test
    void theReportViewerShowsAReportOnceItArrivesCopiesItAndScrolls() throws Exception {
        // Sixty lines, so the viewer can scroll.
        List<String> lines = IntStream.range(0, 60).mapToObj(i -> "line " + i).toList();
        // The button label below is built from this file name.
        Path file = Reports.write("lag-29991231-235959.txt", lines);
        try {
            CLIENT.join(TestServer.SERVER, "Reader", false);
            open("Reports");
            until(() -> button("Lag analysis 12-31 23:59") != null);
            click(button("Lag analysis 12-31 23:59"));
            until(() -> button("Copy") != null);
            click(button("Copy"));
            String sep = System.lineSeparator();
            // Copy gives every line, each ending with the platform's line separator, the last one
            // included.
            assertEquals(String.join(sep, lines) + sep, CLIENT.minecraft().keyboardHandler.getClipboard());
            // Scrolling at the viewer's position moves the Copy button out of view, and then
            // button() no longer finds it.
            CLIENT.input("scroll 500 300 -3");
            until(() -> button("Copy") == null);
        } finally {
            Files.delete(file);
        }
    }

    /** After a reset, {@code /torvatia profiler} lists the stages of the chunks generated since, the pool's included. */
    @Test
    void theProfilerPageListsTheStagesOfNewChunks() {
        // A reset answers with exactly this line, and the profiler then counts only chunks made
        // after it.
        assertEquals(List.of("[Torvatia] Profiler: Reset"), TestServer.SERVER.console("torvatia profiler reset"));
        // A far chunk, generated now on the server thread, so the profiler has stages to list.
        TestServer.SERVER.call(() -> TestServer.SERVER.overworld().getChunk(9000, 9000));
        CLIENT.join(TestServer.SERVER, "Owner", true);
        CLIENT.input("/torvatia profiler");
        // Both the page and the state are needed before the steps list can be read.
        until(() -> "server.profiler".equals(page()) && ClientBridge.state() != null);
        ListTag steps = ClientBridge.state().getListOrEmpty("steps");
        List<String> names = IntStream.range(0, steps.size()).mapToObj(i -> steps.getCompoundOrEmpty(i).getStringOr("name", "")).toList();
        assertTrue(names.containsAll(List.of("terrain", "calc:noise", "calc:biomes")), names.toString());
    }

    /** Enter and keypad Enter submit a number field; Escape closes a dialog first, then the menu. */
    @Test
    void keyCodes() throws Exception {
        List<Integer> submitted = new ArrayList<>();
        // Accepts 1 to 100, starts at "42" and hands each submitted number to submitted::add.
        Widgets.NumberField field = CLIENT.call(() -> new Widgets.NumberField(CLIENT.minecraft().font, 0, 0, 40, 16,
                1, 100, "42", null, submitted::add));
        field.setFocused(true);
        // 257 and 335 are the Enter keys named above. 88 is not Enter and submits nothing, so two
        // submissions are expected.
        for (int key : new int[] {257, 335, 88}) field.keyPressed(new KeyEvent(key, 0, 0));
        assertEquals(List.of(42, 42), submitted);

        // Saved so the finally block can put it back.
        int seconds = PolyConfig.get().lagCaptureSeconds;
        TestServer.SERVER.console("torvatia set lag.captureSeconds 5");
        // An entity at x 8, z 8, so the analysis has a source with a TP button.
        TestServer.SERVER.console("summon pig 8 64 8");
        try {
            CLIENT.join(TestServer.SERVER, "Escaper", true);
            open("Lag analyzer");
            click(button("Analyze now"));
            until(() -> button("TP") != null);
            // TP opens a confirm dialog instead of teleporting at once.
            click(button("TP"));
            until(() -> field(screen(), "confirm") != null);
            // The first Escape closes only the dialog, and the menu stays open.
            CLIENT.input("key escape");
            until(() -> field(screen(), "confirm") == null);
            assertTrue(screen() instanceof PolyScreen);
            CLIENT.input("key escape");
            until(() -> screen() == null);
        } finally {
            // The analysis must end before its length setting is put back.
            TestServer.waitOnServer(() -> !LagCapture.running());
            TestServer.SERVER.console("torvatia set lag.captureSeconds " + seconds);
            TestServer.SERVER.call(() -> {
                List<Entity> all = new ArrayList<>();
                TestServer.SERVER.overworld().getAllEntities().forEach(all::add);
                // Removes the entities standing at x 8, z 8, where the pig was summoned.
                all.stream().filter(e -> e.getX() == 8 && e.getZ() == 8).forEach(Entity::discard);
                return null;
            });
        }
    }

    /** Opens the menu and goes to the page of this sidebar entry, once the server's state has arrived. */
    private static void open(String nav) {
        // K is pressed only when the menu is not open yet, so an open menu is reused.
        if (!(screen() instanceof PolyScreen)) CLIENT.input("key k");
        until(() -> screen() instanceof PolyScreen && ClientBridge.state() != null);
        click(button(nav));
        // Two ticks for the new page to lay out its widgets.
        CLIENT.input("wait 2");
    }

    /** The toggle of Fast aquifers: the optimizations page has one toggle for each ACTIVE optimization, in order. */
    private static AbstractWidget aquiferToggle() {
        ListTag opts = ClientBridge.state().getListOrEmpty("opts");
        // Counts the ACTIVE entries that come before Fast aquifers. For example, [ACTIVE, other,
        // FAST_AQUIFER] gives index 1, the second toggle. If the id is missing, the count covers
        // every ACTIVE entry.
        int index = 0;
        for (int i = 0; i < opts.size(); i++) {
            CompoundTag o = opts.getCompoundOrEmpty(i);
            if (o.getStringOr("id", "").equals(Optimization.FAST_AQUIFER.id)) break;
            if (o.getStringOr("kind", "").equals("ACTIVE")) index++;
        }
        return widgets().stream().filter(w -> w instanceof Widgets.Toggle).toList().get(index);
    }

    private static void until(BooleanSupplier done) {
        // At most 400 ticks. The final check fails the test if the condition still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) CLIENT.input("wait 1");
        assertTrue(done.getAsBoolean());
    }

    private static Screen screen() {
        // The screen is read on the client thread through call.
        return CLIENT.call(() -> CLIENT.minecraft().gui.screen());
    }

    private static String page() {
        Screen screen = screen();
        // Null when anything other than the mod's screen is open, so callers can compare with
        // equals on a literal.
        return screen instanceof PolyScreen ? (String) field(screen, "page") : null;
    }

    /** The widgets of the page itself: right of the sidebar and under the header. */
    private static List<AbstractWidget> content() {
        Screen screen = screen();
        // The page area starts at contentX and contentY, and widgets left of it or above it are
        // the sidebar and the header.
        int x = (int) field(screen, "contentX");
        int y = (int) field(screen, "contentY");
        return widgets().stream().filter(w -> w.getX() >= x && w.getY() >= y).toList();
    }
}
