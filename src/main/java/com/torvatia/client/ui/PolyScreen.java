/*
 * Builds one Minecraft screen with a fixed sidebar and a scrollable content area, filled from the
 * compound tag that ClientBridge.state() returns and from the local client config. Every page
 * method runs three times through runPage, and the pass field decides what each run does. The
 * LAYOUT run, made from init, adds the widgets that fit the viewport and records the content
 * height. The BACKGROUND run, made from extractBackground under the widgets, paints cards and
 * bars. The FOREGROUND run, made from extractRenderState, draws text on top. tick rebuilds the
 * widgets when a rebuild was requested or when a signature of the displayed state changes, and a
 * confirm dialog, when open, takes every click, scroll and Escape press.
 */
package com.torvatia.client.ui;

import com.torvatia.client.ClientConfig;
import com.torvatia.client.TorvatiaClient;
import com.torvatia.network.ClientBridge;
import com.torvatia.platform.Services;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * The in-client Torvatia interface: client preferences, server dashboard,
 * lag analyzer, TPS guard, optimizations, tools (profiler, benchmark,
 * pre-generation, hash), reports and an about page. One screen, persistent
 * sidebar, pages rebuilt on every change through a three-pass layout: the
 * layout pass decides widget visibility (and the scroll height), the render
 * passes draw backgrounds and labels.
 */
public final class PolyScreen extends Screen {
    /**
     * Drawn from a 128x128 texture region: the header shows it at 18x18, the About page at 40x40.
     */
    private static final Identifier ICON = Identifier.fromNamespaceAndPath("torvatia", "textures/gui/icon.png");
    /**
     * Spacing shared by all pages: GAP separates cards, PAD insets text inside a card, LINE is the
     * row height used for text rows.
     */
    private static final int GAP = 6;
    private static final int PAD = 8;
    private static final int LINE = 11;

    /**
     * Order matters: init places a sidebar button for each entry and renderSidebarGroups draws a
     * group heading when the group changes, and both walk this list with the same 12 px per
     * heading and 17 px per button, so headings line up with the buttons. Ids are also the keys
     * that runPage switches on.
     */
    private static final List<Nav> NAV = List.of(
            new Nav("client.overview", "Overview", "THIS GAME"),
            new Nav("client.settings", "Preferences", "THIS GAME"),
            new Nav("server.dashboard", "Dashboard", "SERVER"),
            new Nav("server.lag", "Lag analyzer", "SERVER"),
            new Nav("server.guard", "TPS Guard", "SERVER"),
            new Nav("server.optimizations", "Optimizations", "SERVER"),
            new Nav("server.profiler", "Profiler", "SERVER"),
            new Nav("server.tools", "Tools", "SERVER"),
            new Nav("server.reports", "Reports", "SERVER"),
            new Nav("server.settings", "Settings", "SERVER"),
            new Nav("about", "About", "TORVATIA"));

    /**
     * id is the page key, label the button text, group the sidebar heading the entry falls under.
     */
    private record Nav(String id, String label, String group) {}

    /**
     * Always one of the NAV ids once constructed, since the constructor falls back to the
     * dashboard for anything else.
     */
    private String page;
    /**
     * Pixels scrolled down, clamped by mouseScrolled to between 0 and contentHeight minus the
     * viewport height.
     */
    private int scroll = 0;
    /**
     * Set only in the LAYOUT pass of runPage; it bounds scrolling and sizes the scrollbar.
     */
    private int contentHeight = 0;

    //signature of the live state, to refresh on change instead of a fixed tick
    private String signature = "";

    //text drafts kept across rebuilds, committed by the Set button
    private final Map<String, String> drafts = new HashMap<>();
    //selected report name
    private String selectedReport = null;

    /** Modal yes/no dialog, drawn over the panel. */
    private record Confirm(String title, List<String> lines,
                           String okLabel, Runnable ok, String cancelLabel, Runnable cancel) {}

    /**
     * Non-null while a dialog is shown. The dialog buttons exist only after the next init has run
     * layoutConfirm, so there is a short window where confirm is set and its buttons are still
     * null.
     */
    private Confirm confirm = null;
    private Widgets.FlatButton confirmOk;
    private Widgets.FlatButton confirmCancel;
    /**
     * Dialog box geometry computed by layoutConfirm; mouseClicked uses it to tell an outside click
     * from one inside the box.
     */
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;

    /** When the screen opened, to ignore the very first state after opening. */
    private final long openedAt = System.currentTimeMillis();
    /** Whether the "go back to your position" prompt was already shown. */
    private boolean backOffered = false;

    /**
     * Selects what the shared page methods do on a given run: add widgets, paint backgrounds, or
     * draw text.
     */
    private enum Pass { LAYOUT, BACKGROUND, FOREGROUND }

    private Pass pass = Pass.LAYOUT;
    /**
     * Null during the LAYOUT pass, so the painter helpers must check the pass before touching it;
     * every helper below does.
     */
    private GuiGraphicsExtractor g;

    //geometry, recomputed every init
    private int panelX;
    /**
     * Panel is at most 720x420 and centered; content starts right of the 112 px sidebar and below
     * the 34 px header band.
     */
    private int panelY;
    private int panelW;
    private int panelH;
    private int contentX;
    private int contentY;
    private int contentW;
    private int contentBottom;

    /**
     * An unknown or null page id opens the dashboard instead of failing later in runPage.
     */
    public PolyScreen(String page) {
        super(Component.literal("Torvatia"));
        // isKnownPage uses equals on the NAV side, so a null id simply returns false.
        this.page = isKnownPage(page) ? page : "server.dashboard";
    }

    /** Navigation page ids. */
    public static List<String> pageIds() {
        // Ids in sidebar order, exposed so callers can offer valid page names.
        return NAV.stream().map(Nav::id).toList();
    }

    private static boolean isKnownPage(String id) {
        for (Nav n : NAV) {
            if (n.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        //singleplayer stays live: the dashboard reflects the changes in real time
        return false;
    }

    private static CompoundTag state() {
        return ClientBridge.state();
    }

    /**
     * Server pages check this first; without the mod on the server they show an explanation
     * instead of data.
     */
    private static boolean serverHasMod() {
        return TorvatiaClient.serverHasTorvatia();
    }

    /**
     * False when no state has arrived yet, so actions that need operator rights start disabled.
     */
    private static boolean canEdit() {
        CompoundTag s = state();
        return s != null && s.getBooleanOr("canEdit", false);
    }

    /**
     * Persists the chosen page to the client config and resets scroll to the top, then defers the
     * widget rebuild to the next tick.
     */
    private void go(String id) {
        page = id;
        scroll = 0;
        ClientConfig.get().lastPage = id;
        ClientConfig.save();
        requestRebuild();
    }

    /**
     * Called by Screen on first open and by rebuildWidgets after the widgets are cleared, so every
     * rebuild recomputes geometry, sidebar buttons and page widgets from scratch. Example with a
     * 854x480 window: panel 720x420 at 67,30; content from x 189, y 64, width 588, bottom 442.
     */
    @Override
    protected void init() {
        // The 16 px margin keeps the panel off the window edges on small windows.
        panelW = Math.min(width - 16, 720);
        panelH = Math.min(height - 16, 420);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        int sideW = 112;
        contentX = panelX + sideW + 10;
        contentY = panelY + 34;
        contentW = panelX + panelW - 10 - contentX;
        contentBottom = panelY + panelH - 8;

        //sidebar navigation
        int y = panelY + 34;
        // Starting from an empty group makes the first entry always insert a heading gap.
        String group = "";
        for (Nav n : NAV) {
            if (!n.group.equals(group)) {
                group = n.group;
                y += 12;
            }
            boolean selected = n.id.equals(page);
            // Server pages stay clickable without the mod on the server; they only get a tooltip,
            // and serverPage shows the explanation.
            boolean dim = n.id.startsWith("server.") && !serverHasMod();
            Widgets.FlatButton b = new Widgets.FlatButton(panelX + 4, y, sideW - 8, 16, n.label,
                    selected ? Widgets.Style.NAV_SELECTED : Widgets.Style.NAV, () -> go(n.id));
            if (dim) {
                b.setTooltip(Tooltip.create(
                        Component.literal("This server does not have Torvatia")));
            }
            addRenderableWidget(b);
            y += 17;
        }
        // Close button in the header's top-right corner.
        addRenderableWidget(new Widgets.FlatButton(panelX + panelW - 22, panelY + 6, 16, 16, "x",
                Widgets.Style.NEUTRAL, this::onClose));

        //build the page widgets (layout pass), then lay out the confirm modal
        pass = Pass.LAYOUT;
        // LAYOUT does not draw, so the painter target is cleared to make any stray draw fail
        // instead of painting with a stale graphics object.
        g = null;
        runPage();
        // Recording the signature right after building means tick compares later state against
        // what these widgets were built from.
        signature = computeSignature();
        layoutConfirm();
    }

    /**
     * The dialog appears only after the deferred rebuild runs init, which creates its buttons in
     * layoutConfirm.
     */
    private void openConfirm(Confirm c) {
        confirm = c;
        requestRebuild();
    }

    /**
     * The buttons are kept outside the widget list: renderConfirm draws them and mouseClicked
     * routes clicks to them, so page widgets under the dialog never receive those clicks.
     */
    private void layoutConfirm() {
        confirmOk = null;
        confirmCancel = null;
        if (confirm == null) {
            return;
        }
        // Box height is 26 for the title plus 10 per wrapped line plus 32 for the button row; two
        // lines of text give 26+20+32 = 78 px.
        boxW = Math.min(320, panelW - 40);
        int lines = 0;
        for (String l : confirm.lines()) {
            lines += wrapLines(l, boxW - 16);
        }
        boxH = 26 + lines * 10 + 32;
        boxX = panelX + (panelW - boxW) / 2;
        boxY = panelY + (panelH - boxH) / 2;
        int bw = 90;
        int by = boxY + boxH - 24;
        // The dialog is captured so the button actions still refer to it after the field is
        // cleared.
        Confirm c = confirm;
        // Each button clears the dialog and requests a rebuild before running its action, so an
        // action that opens another dialog keeps it instead of having it wiped.
        confirmOk = new Widgets.FlatButton(boxX + boxW - PAD - bw, by, bw, 16,
                c.okLabel(), Widgets.Style.PRIMARY, () -> {
                    confirm = null;
                    requestRebuild();
                    c.ok().run();
                });
        confirmCancel = new Widgets.FlatButton(boxX + boxW - PAD - 2 * bw - GAP, by, bw, 16,
                c.cancelLabel(), Widgets.Style.NEUTRAL, () -> {
                    confirm = null;
                    requestRebuild();
                    c.cancel().run();
                });
    }

    /**
     * Skipped until layoutConfirm has built the buttons after openConfirm.
     */
    private void renderConfirm(GuiGraphicsExtractor gr, int mouseX, int mouseY, float partialTick) {
        if (confirm == null || confirmOk == null) {
            return;
        }
        //modal: dim the whole panel and draw the box in a fresh stratum so the
        //page button highlights do not paint over the dialog
        gr.nextStratum();
        // Dims the whole panel, page and sidebar, behind the box.
        gr.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xC0000000);
        Theme.card(gr, boxX, boxY, boxW, boxH);
        gr.text(font, confirm.title(), boxX + PAD, boxY + PAD, Theme.TEXT, false);
        int ty = boxY + PAD + 16;
        for (String l : confirm.lines()) {
            for (FormattedCharSequence line
                    : font.split(Component.literal(l), boxW - 16)) {
                gr.text(font, line, boxX + PAD, ty, Theme.MUTED, false);
                ty += LINE - 1;
            }
        }
        confirmOk.extractRenderState(gr, mouseX, mouseY, partialTick);
        confirmCancel.extractRenderState(gr, mouseX, mouseY, partialTick);
    }

    /**
     * Clicks go to the dialog first: its buttons are not in the widget list, so super.mouseClicked
     * would never reach them.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        if (confirm != null && confirmOk != null) {
            //modal is open: route clicks to its buttons, swallow the rest
            if (confirmOk.mouseClicked(event, doubleClick)
                    || confirmCancel.mouseClicked(event, doubleClick)) {
                return true;
            }
            // A click outside the box closes the dialog without running its cancel action; a click
            // inside that misses both buttons is just consumed.
            if (mouseX < boxX || mouseX > boxX + boxW || mouseY < boxY || mouseY > boxY + boxH) {
                confirm = null;
                requestRebuild();
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape (GLFW 256) only dismisses an open dialog. Like an outside click, it skips the
        // cancel action.
        if (confirm != null && event.key() == 256) {
            // Dialog closes without running the cancel action, and the key is consumed so Escape
            // does not also close the screen.
            confirm = null;
            requestRebuild();
            return true;
        }
        //the panel's bound open key closes it, like the usual inventory shortcut
        KeyMapping key = TorvatiaClient.openKey;
        // While an EditBox has focus the key goes to the field, so a letter bound to open the menu
        // can still be typed.
        if (key != null && key.matches(event) && !(getFocused() instanceof EditBox)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Offers to go back to the spot a lag-analyzer teleport came from, once,
     * right after opening the screen with fresh state.
     */
    private void offerBack() {
        // Runs every tick from tick(), so these guards keep it to at most one prompt per screen
        // instance and never on top of another dialog.
        if (backOffered || confirm != null) {
            return;
        }
        CompoundTag s = state();
        // Current time minus stateAgeMillis() is compared with openedAt: a state dated before the
        // screen opened is skipped, so the check waits for a state received afterwards.
        if (s == null || System.currentTimeMillis() - ClientBridge.stateAgeMillis() < openedAt) {
            return; //no state yet, or still the stale state seen when opening
        }
        // Marked as offered before the checks below, so one fresh state decides once: without edit
        // rights or without a saved position, the prompt is not offered again while this screen
        // stays open.
        backOffered = true;
        // Reads lag.back from the state; getCompoundOrEmpty makes a missing lag or back tag an
        // empty compound, caught by isEmpty below.
        CompoundTag b = s.getCompoundOrEmpty("lag").getCompoundOrEmpty("back");
        if (!s.getBooleanOr("canEdit", false) || b.isEmpty()) {
            return;
        }
        // Go back sends lag_back with "go" and closes the screen; Stay here sends "forget".
        // Dismissing by Escape or an outside click sends neither.
        openConfirm(new Confirm("Go back to where you were?",
                List.of("You teleported from the lag analyzer. Your previous position:",
                        shortDim(b.getStringOr("dim", "")) + " " + b.getIntOr("x", 0)
                                + " " + b.getIntOr("y", 0) + " " + b.getIntOr("z", 0)),
                "Go back", () -> {
                    TorvatiaClient.sendAction("lag_back", "", "go");
                    onClose();
                },
                "Stay here", () -> TorvatiaClient.sendAction("lag_back", "", "forget")));
    }

    //rebuild deferred to the next client tick
    private boolean rebuildRequested = false;

    /**
     * Deferred so that rebuilding never happens inside a widget's own click handler while the
     * widget list is being walked; tick performs it.
     */
    private void requestRebuild() {
        rebuildRequested = true;
    }

    /**
     * Order per tick: offerBack may open a dialog and request a rebuild, a pending rebuild then
     * runs, and only otherwise is the state signature compared.
     */
    @Override
    public void tick() {
        super.tick();
        offerBack();
        // A requested rebuild runs even while a field has focus, and the return skips the
        // signature check for this tick.
        if (rebuildRequested) {
            rebuildRequested = false;
            rebuildWidgets();
            return;
        }
        // Skipping the signature rebuild here keeps the field and its cursor; the draft survives
        // rebuilds anyway, but focus would be lost.
        if (getFocused() instanceof EditBox) {
            return; //never rebuild under a field you are typing into
        }
        //rebuild only when the displayed data actually changed
        String sig = computeSignature();
        // Text, bars and sparklines are redrawn every frame from live state in the render passes,
        // so only changes that alter widgets (toggles, buttons, lists, lines) need to be in the
        // signature.
        if (!sig.equals(signature)) {
            rebuildWidgets();
        }
    }

    /**
     * Joins the page, scroll, server-mod flag, access and running flags, and page-specific values
     * that decide which widgets exist or their state. Example: the guard page with the guard on at
     * level 2 appends true, 2 and the threshold, then one flag per measure and each setting value.
     */
    private String computeSignature() {
        CompoundTag s = state();
        // Scroll is part of the signature because the widget set depends on which rows are
        // visible.
        StringBuilder sb = new StringBuilder(page).append('|').append(scroll).append('|').append(serverHasMod());
        if (s == null) {
            return sb.append("|null").toString();
        }
        sb.append('|').append(s.getBooleanOr("canEdit", false)).append(s.getBooleanOr("canView", false))
                .append(s.getBooleanOr("taskRunning", false)).append(s.getBooleanOr("benchRunning", false));
        // Pages missing from this switch, such as the client pages, rebuild only on page, scroll,
        // access or running-flag changes or an explicit request.
        switch (page) {
            case "server.dashboard", "server.optimizations" -> {
                ListTag opts = s.getListOrEmpty("opts");
                for (int i = 0; i < opts.size(); i++) {
                    sb.append(opts.getCompoundOrEmpty(i).getStringOr("status", ""));
                }
            }
            case "server.guard" -> {
                CompoundTag gd = s.getCompoundOrEmpty("guard");
                sb.append(gd.getBooleanOr("enabled", false)).append(gd.getIntOr("level", 0))
                        .append(gd.getIntOr("threshold", 0));
                ListTag ms = gd.getListOrEmpty("measures");
                for (int i = 0; i < ms.size(); i++) {
                    sb.append(ms.getCompoundOrEmpty(i).getBooleanOr("enabled", false));
                }
                ListTag set = s.getListOrEmpty("settings");
                for (int i = 0; i < set.size(); i++) {
                    // get returns the raw tag, so appending it adds its text form whatever the
                    // setting type.
                    sb.append(set.getCompoundOrEmpty(i).get("value"));
                }
            }
            case "server.settings", "server.tools" -> {
                ListTag set = s.getListOrEmpty("settings");
                for (int i = 0; i < set.size(); i++) {
                    sb.append(set.getCompoundOrEmpty(i).get("value"));
                }
            }
            // selectedReport and the received report's name are included so that picking another
            // report, and its content arriving, rebuild the page.
            case "server.reports" -> sb.append(s.getListOrEmpty("reports").size()).append(selectedReport)
                    .append(ClientBridge.report() == null ? null : ClientBridge.report().getStringOr("name", ""));
            // Only the step count matters: the profiler rows are drawn from live values each
            // frame, and only their number changes the layout.
            case "server.profiler" -> sb.append(s.getListOrEmpty("steps").size());
            case "server.lag" -> {
                CompoundTag cap = s.getCompoundOrEmpty("lag").getCompoundOrEmpty("capture");
                sb.append(s.getCompoundOrEmpty("lag").getBooleanOr("alerts", false))
                        .append(cap.getBooleanOr("running", false))
                        .append(cap.getIntOr("seconds", 0))
                        .append(cap.getBooleanOr("auto", false))
                        .append(cap.getCompoundOrEmpty("last").getStringOr("date", ""))
                        .append(cap.getCompoundOrEmpty("last").getStringOr("file", ""));
            }
            default -> {
            }
        }
        return sb.toString();
    }

    /**
     * Each wheel notch moves 16 px. Example: content 800 px high in a 378 px view gives a maximum
     * scroll of 422; scrolling down from 410 stops at 422.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (confirm != null) {
            return true; //modal open: swallow scrolling so the page behind never moves
        }
        // Zero when the content fits, so scrolling does nothing on short pages.
        int max = Math.max(0, contentHeight - (contentBottom - contentY));
        int before = scroll;
        scroll = Math.max(0, Math.min(max, scroll - (int) (scrollY * 16)));
        // Rebuilt immediately, not deferred: widget positions and visibility depend on the scroll
        // offset.
        if (scroll != before) {
            rebuildWidgets();
        }
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        //let MC draw its own background, then our overlay on top
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Layers from back to front: full-screen backdrop, panel, sidebar strip, header divider,
        // panel outline.
        graphics.fill(0, 0, width, height, Theme.BACKDROP);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, Theme.PANEL);
        graphics.fill(panelX, panelY + 28, panelX + 112, panelY + panelH, Theme.SIDEBAR);
        graphics.fill(panelX, panelY + 28, panelX + panelW, panelY + 29, Theme.DIVIDER);
        graphics.outline(panelX, panelY, panelW, panelH, Theme.CARD_BORDER);

        //paint card backgrounds now, under the widgets added in init
        pass = Pass.BACKGROUND;
        // Keeps the graphics object for the page helpers, which paint through the field rather
        // than a parameter.
        g = graphics;
        // Clip is 2 px wider than the content on each side so card borders at the edges stay
        // visible, and cuts anything scrolled above contentY or below contentBottom.
        graphics.enableScissor(contentX - 2, contentY, contentX + contentW + 2, contentBottom);
        runPage();
        graphics.disableScissor();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        //widgets below this point, foreground painter on top of them all
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Header and sidebar headings are drawn after super so they sit above the widgets.
        g = graphics;
        renderHeader(graphics);
        renderSidebarGroups(graphics);

        pass = Pass.FOREGROUND;
        graphics.enableScissor(contentX - 2, contentY, contentX + contentW + 2, contentBottom);
        runPage();
        graphics.disableScissor();

        //scrollbar
        int view = contentBottom - contentY;
        // Drawn only when content overflows the view.
        if (contentHeight > view) {
            // Bar length is proportional to the visible share, at least 14 px. Example: a 378 px
            // view over 800 px of content gives 378*378/800 = 178 px.
            int barH = Math.max(14, view * view / contentHeight);
            // Maps scroll 0..max onto the free track; with the numbers above, scroll 422 puts the
            // bar top at contentY+200 and its bottom exactly at contentBottom. Math.max(1,...)
            // avoids a division by zero.
            int barY = contentY + (view - barH) * scroll / Math.max(1, contentHeight - view);
            int x = panelX + panelW - 6;
            graphics.fill(x, contentY, x + 2, contentBottom, 0x30FFFFFF);
            graphics.fill(x, barY, x + 2, barY + barH, 0xA0FFFFFF);
        }
        renderConfirm(graphics, mouseX, mouseY, partialTick);
    }

    private void renderHeader(GuiGraphicsExtractor gr) {
        // Source region is 128x128 in a 128x128 texture, scaled down to 18x18.
        gr.blit(RenderPipelines.GUI_TEXTURED, ICON, panelX + 6, panelY + 5, 0.0F, 0.0F, 18, 18, 128, 128, 128, 128);
        gr.text(font, "Torvatia", panelX + 28, panelY + 6, Theme.TEXT, false);
        gr.text(font, "v" + Services.PLATFORM.modVersion() + " - Multicore optimization",
                panelX + 28, panelY + 16, Theme.DIM, false);

        //context pills on the right of the header, right-aligned
        int x = panelX + panelW - 28;
        // Pills are placed right to left from 28 px inside the right edge, so the rightmost one is
        // the access pill and the server pill sits to its left.
        CompoundTag s = state();
        String server;
        int serverColor;
        if (!serverHasMod()) {
            server = "Server: no Torvatia";
            serverColor = Theme.AMBER;
        } else if (s == null) {
            server = "Server: connecting";
            serverColor = Theme.MUTED;
        } else {
            server = (s.getBooleanOr("dedicated", false) ? "Dedicated server" : "Singleplayer")
                    + " - v" + s.getStringOr("version", "");
            serverColor = Theme.ACCENT;
        }
        String access;
        int accessColor;
        if (s == null || !serverHasMod()) {
            access = "Local only";
            accessColor = Theme.MUTED;
        } else if (s.getBooleanOr("owner", false)) {
            access = "Owner";
            accessColor = Theme.GREEN;
        } else if (s.getBooleanOr("canEdit", false)) {
            access = "Operator";
            accessColor = Theme.GREEN;
        } else {
            access = "Read-only";
            accessColor = Theme.AMBER;
        }
        // Each pill is moved left by its text width plus padding before drawing, which
        // right-aligns the pair against the close button.
        x -= font.width(access) + 8;
        Theme.pill(gr, font, access, x, panelY + 9, accessColor);
        x -= (font.width(server) + 14);
        Theme.pill(gr, font, server, x, panelY + 9, serverColor);
    }

    /**
     * Mirrors the spacing loop in init: 12 px per new group, 17 px per button, so each heading
     * falls in the gap init left above its group.
     */
    private void renderSidebarGroups(GuiGraphicsExtractor gr) {
        int y = panelY + 34;
        String group = "";
        for (Nav n : NAV) {
            if (!n.group.equals(group)) {
                group = n.group;
                gr.text(font, group, panelX + 10, y + 2, Theme.DIM, false);
                y += 12;
            }
            y += 17;
        }
    }

    // ---- content painter ----

    private boolean visible(int y, int h) {
        // Only fully visible rows count: a widget cut by the top or bottom edge is not added at
        // all, since the scissor clip would not stop it from receiving clicks.
        return y >= contentY && y + h <= contentBottom;
    }

    /**
     * Every page widget goes through here, so widgets are created only in LAYOUT and only when
     * visible.
     */
    private void add(AbstractWidget w) {
        // Pages call add on every pass; outside LAYOUT the call is a no-op, which lets one page
        // method serve all three passes.
        if (pass != Pass.LAYOUT || !visible(w.getY(), w.getHeight())) {
            return;
        }
        addRenderableWidget(w);
    }

    /**
     * The tooltip is only attached to a disabled button, so an enabled button with a tip shows
     * none.
     */
    private void button(int x, int y, int w, String label, Widgets.Style style, boolean enabled,
                        String disabledTip, Runnable action) {
        // Returning before construction avoids creating buttons on every frame of the two render
        // passes.
        if (pass != Pass.LAYOUT) {
            return;
        }
        // Every page button is 16 px high; visible() tests against that height.
        Widgets.FlatButton b = new Widgets.FlatButton(x, y, w, 16, label, style, action);
        b.active = enabled;
        if (!enabled && disabledTip != null) {
            b.setTooltip(Tooltip.create(Component.literal(disabledTip)));
        }
        add(b);
    }

    /**
     * Unlike button, the tooltip is attached whether the toggle is enabled or not.
     */
    private void toggle(int x, int y, boolean value, boolean enabled, String tip, Consumer<Boolean> onChange) {
        if (pass != Pass.LAYOUT) {
            return;
        }
        Widgets.Toggle t = new Widgets.Toggle(x, y, value, tip, onChange);
        t.active = enabled;
        if (tip != null) {
            t.setTooltip(Tooltip.create(Component.literal(tip)));
        }
        add(t);
    }

    /**
     * Only paints in BACKGROUND, under the widgets; text helpers paint in FOREGROUND, above them.
     */
    private void card(int x, int y, int w, int h) {
        if (pass == Pass.BACKGROUND) {
            Theme.card(g, x, y, w, h);
        }
    }

    private void text(String s, int x, int y, int color) {
        if (pass == Pass.FOREGROUND) {
            g.text(font, s, x, y, color, false);
        }
    }

    private void textRight(String s, int right, int y, int color) {
        if (pass == Pass.FOREGROUND) {
            g.text(font, s, right - font.width(s), y, color, false);
        }
    }

    /**
     * Used to size cards before drawing; the 10 px minimum width keeps font.split from being
     * called with a zero or negative width on narrow panels.
     */
    private int wrapLines(String s, int w) {
        return font.split(Component.literal(s), Math.max(10, w)).size();
    }

    /** Wrapped text block: returns the y position after the block. */
    private int wrapped(String s, int x, int y, int w, int color) {
        // Split on every pass because the returned y, and so the layout below the block, must
        // match in all three passes; only the drawing is limited to FOREGROUND.
        List<FormattedCharSequence> lines = font.split(Component.literal(s), Math.max(10, w));
        if (pass == Pass.FOREGROUND) {
            for (int i = 0; i < lines.size(); i++) {
                g.text(font, lines.get(i), x, y + i * 10, color, false);
            }
        }
        // Lines are 10 px apart. Example: three wrapped lines starting at y 100 return 130.
        return y + lines.size() * 10;
    }

    private void bar(int x, int y, int w, int h, double f, int color) {
        if (pass == Pass.BACKGROUND) {
            Theme.bar(g, x, y, w, h, f, color);
        }
    }

    private void sparkline(int x, int y, int w, int h, int[] values, int minMax, int color) {
        if (pass == Pass.BACKGROUND) {
            Theme.sparkline(g, x, y, w, h, values, minMax, color);
        }
    }

    private void pill(String s, int x, int y, int color) {
        if (pass == Pass.FOREGROUND) {
            Theme.pill(g, font, s, x, y, color);
        }
    }

    /**
     * The title text is drawn in FOREGROUND and its divider line, 11 px below, in BACKGROUND; the
     * next content starts 17 px lower.
     */
    private int title(String s, int y) {
        text(s, contentX, y, Theme.TEXT);
        if (pass == Pass.BACKGROUND) {
            g.fill(contentX, y + 11, contentX + contentW, y + 12, Theme.DIVIDER);
        }
        return y + 17;
    }

    /** Runs the current page through the active pass; the layout pass records the content height. */
    private void runPage() {
        // Pages lay out in absolute screen coordinates starting above the viewport by the scroll
        // amount, so scrolling shifts every card and widget together.
        int y = contentY - scroll;
        // Each page method returns the y just below its last card, which runPage turns into the
        // content height.
        y = switch (page) {
            case "server.dashboard" -> serverPage(y, "dashboard");
            case "server.optimizations" -> serverPage(y, "optimizations");
            case "server.profiler" -> serverPage(y, "profiler");
            case "server.tools" -> serverPage(y, "tools");
            case "server.reports" -> serverPage(y, "reports");
            case "server.settings" -> serverPage(y, "settings");
            case "server.lag" -> serverPage(y, "lag");
            case "server.guard" -> serverPage(y, "guard");
            case "client.overview" -> pageClientOverview(y);
            case "client.settings" -> pageClientSettings(y);
            case "about" -> pageAbout(y);
            default -> serverPage(y, "dashboard");
        };
        // Recorded only in LAYOUT, which runs in init before any render, so the scrollbar and
        // mouseScrolled use the height of the current widget set.
        if (pass == Pass.LAYOUT) {
            // Undoes the scroll offset to get the height from the top, plus 4 px bottom margin.
            // Example: content ending at screen y 700 with scroll 100 and contentY 64 gives 740.
            contentHeight = y + scroll - contentY + 4;
        }
    }

    // ---- server pages ----

    private int serverPage(int y, String sub) {
        // Checked before the state, so a server without the mod never shows the connecting
        // message.
        if (!serverHasMod()) {
            y = title("Server", y);
            text("This server does not have Torvatia", contentX + PAD, y + PAD, Theme.AMBER);
            int end = wrapped("Torvatia is installed on your game but not on the server you are connected to, "
                            + "so server statistics, optimizations and tools are not available here. "
                            + "The client part (preferences, HUD) still works. "
                            + "Server owners only need to install Torvatia on the server.",
                    contentX + PAD, y + PAD + 14, contentW - 2 * PAD, Theme.MUTED);
            card(contentX, y, contentW, end + PAD - y);
            return end + PAD;
        }
        // Null state means nothing has been received yet; the page shows a waiting line until it
        // arrives.
        CompoundTag s = state();
        if (s == null) {
            y = title("Server", y);
            text("Connecting to Torvatia on the server...", contentX, y, Theme.MUTED);
            return y + LINE;
        }
        // Without view rights only the restricted card shows; the sub-page methods assume canView.
        if (!s.getBooleanOr("canView", false)) {
            y = title("Server", y);
            int h = 48;
            card(contentX, y, contentW, h);
            text("Access restricted", contentX + PAD, y + PAD, Theme.AMBER);
            wrapped("This server only lets operators open the Torvatia menu.",
                    contentX + PAD, y + PAD + 14, contentW - 2 * PAD, Theme.MUTED);
            return y + h;
        }
        // Unknown sub names fall back to the dashboard, matching the default in runPage.
        return switch (sub) {
            case "optimizations" -> pageOptimizations(s, y);
            case "profiler" -> pageProfiler(s, y);
            case "tools" -> pageTools(s, y);
            case "lag" -> pageLag(s, y);
            case "guard" -> pageGuard(s, y);
            case "reports" -> pageReports(s, y);
            case "settings" -> pageServerSettings(s, y);
            default -> pageDashboard(s, y);
        };
    }

    /**
     * Draws, top to bottom: four stat tiles, the task card, benchmark and thread pool side by
     * side, the optimization summary, and the last activity entries.
     */
    private int pageDashboard(CompoundTag s, int y) {
        y = title("Dashboard", y);
        CompoundTag hist = s.getCompoundOrEmpty("history");

        //stat tiles
        int tileW = (contentW - 3 * GAP) / 4;
        // Tile width splits the content into four columns with three gaps; a 588 px content area
        // gives (588-18)/4 = 142 px tiles.
        int tileH = 62;
        int x = contentX;

        // Missing history arrays fall back to empty arrays, so the sparklines get an empty series
        // instead of null.
        double cps = s.getDoubleOr("cps1", 0.0);
        tile(x, y, tileW, tileH, "CHUNKS / S", String.format("%.1f", cps), Theme.ACCENT,
                String.format("10 s avg %.1f", s.getDoubleOr("cps10", 0.0)),
                hist.getIntArray("cps").orElse(new int[0]), 10, Theme.ACCENT);
        x += tileW + GAP;

        double mspt = s.getDoubleOr("mspt", 0.0);
        // Above 50 ms a tick no longer fits in 1/20 s, so it turns red; above 35 ms amber;
        // otherwise green. Example: 42 ms is amber.
        int msptColor = mspt > 50 ? Theme.RED : mspt > 35 ? Theme.AMBER : Theme.GREEN;
        tile(x, y, tileW, tileH, "TICK TIME", String.format("%.1f ms", mspt), msptColor,
                String.format("%.1f TPS", s.getDoubleOr("tps", 0.0)),
                hist.getIntArray("mspt").orElse(new int[0]), 500, msptColor);
        x += tileW + GAP;

        double cpu = s.getDoubleOr("cpu", 0.0);
        int cores = s.getIntOr("cores", 0);
        // A negative cpu value shows "?" and only the core count. Otherwise cpu is a fraction: 0.5
        // on 8 cores shows "50%" and "~4.0 of 8 cores".
        tile(x, y, tileW, tileH, "CPU", cpu < 0 ? "?" : String.format("%.0f%%", cpu * 100), Theme.VIOLET,
                cpu < 0 ? cores + " cores" : String.format("~%.1f of %d cores", cpu * cores, cores),
                hist.getIntArray("cpu").orElse(new int[0]), 100, Theme.VIOLET);
        x += tileW + GAP;

        // The memory tile is drawn inline rather than with tile() because it shows a fill bar
        // instead of a sparkline.
        long used = s.getLongOr("memUsed", 0L);
        long max = s.getLongOr("memMax", 0L);
        card(x, y, tileW, tileH);
        text("MEMORY", x + PAD, y + 6, Theme.DIM);
        if (pass == Pass.FOREGROUND) {
            Theme.bigText(g, font, Theme.gb(used), x + PAD, y + 18, Theme.AMBER, 1.5f);
        }
        text("of " + Theme.gb(max), x + PAD, y + 34, Theme.MUTED);
        // Fill fraction is used/max, or 0 when max is 0, so a missing memMax does not divide by
        // zero.
        bar(x + PAD, y + tileH - 14, tileW - 2 * PAD, 6, max == 0 ? 0 : (double) used / max, Theme.AMBER);
        y += tileH + GAP;

        //task progress
        y = taskCard(s, y);

        //benchmark summary + thread pool side by side
        int halfW = (contentW - GAP) / 2;
        // Both half cards share this height so they line up.
        int h = 74;
        card(contentX, y, halfW, h);
        text("Last benchmark", contentX + PAD, y + 6, Theme.TEXT);
        // The comparison is drawn only when a previous benchmark reported a gain; otherwise a hint
        // points to Tools.
        if (s.contains("lastBench") && s.getCompoundOrEmpty("lastBench").contains("gain")) {
            CompoundTag b = s.getCompoundOrEmpty("lastBench");
            double base = b.getDoubleOr("baseline", 0.0);
            double poly = b.getDoubleOr("torvatia", 0.0);
            // Bars are scaled to the larger of the two results, at least 1, so the bigger one
            // fills its bar and zero results do not divide by zero. Example: 40 and 60 chunks/s
            // fill 2/3 and all of it.
            double top = Math.max(1, Math.max(base, poly));
            String bl = String.format("%.1f", base);
            String pl = String.format("%.1f", poly);
            // Bar width leaves room for the 60 px label column and the wider number on the right.
            int bw = halfW - 2 * PAD - 60 - Math.max(font.width(bl), font.width(pl)) - GAP;
            text("Baseline", contentX + PAD, y + 22, Theme.MUTED);
            bar(contentX + PAD + 60, y + 22, bw, 8, base / top, Theme.DIM);
            textRight(bl, contentX + halfW - PAD, y + 22, Theme.MUTED);
            text("Torvatia", contentX + PAD, y + 36, Theme.ACCENT);
            bar(contentX + PAD + 60, y + 36, bw, 8, poly / top, Theme.ACCENT);
            textRight(pl, contentX + halfW - PAD, y + 36, Theme.ACCENT);
            text(String.format("%+.0f%% generation speed (chunks/s)", b.getDoubleOr("gain", 0.0)),
                    contentX + PAD, y + 54, Theme.GREEN);
        } else {
            wrapped("No benchmark yet. Run one from Tools to measure the gain on this machine.",
                    contentX + PAD, y + 22, halfW - 2 * PAD, Theme.MUTED);
        }

        int px = contentX + halfW + GAP;
        card(px, y, halfW, h);
        text("Torvatia thread pool", px + PAD, y + 6, Theme.TEXT);
        // The pill is right-aligned by measuring the same text it draws.
        boolean inUse = s.getBooleanOr("poolInUse", false);
        pill(inUse ? "IN USE" : "IDLE", px + halfW - PAD - font.width(inUse ? "IN USE" : "IDLE") - 8,
                y + 4, inUse ? Theme.GREEN : Theme.MUTED);
        text(s.getIntOr("poolSize", 0) + " / " + s.getIntOr("poolMax", 0) + " threads - "
                        + s.getIntOr("poolActive", 0) + " busy - " + s.getIntOr("poolQueued", 0) + " queued",
                px + PAD, y + 22, Theme.MUTED);
        double util = s.getDoubleOr("poolUtil", 0.0);
        text(String.format("Utilization %.0f%%", util * 100), px + PAD, y + 36, Theme.TEXT);
        sparkline(px + PAD, y + 48, halfW - 2 * PAD, 18, hist.getIntArray("pool").orElse(new int[0]),
                100, Theme.GREEN);
        y += h + GAP;

        //optimization status summary
        ListTag opts = s.getListOrEmpty("opts");
        // Counted first because the card height depends on how many non-planned entries will be
        // listed.
        int rows = 0;
        for (int i = 0; i < opts.size(); i++) {
            if (!opts.getCompoundOrEmpty(i).getStringOr("kind", "").equals("PLANNED")) {
                rows++;
            }
        }
        // Two title lines plus 13 px per listed optimization plus 4 px; three entries give 22+39+4
        // = 65 px.
        h = LINE * 2 + rows * 13 + 4;
        card(contentX, y, contentW, h);
        text("Optimizations", contentX + PAD, y + 6, Theme.TEXT);
        button(contentX + contentW - PAD - 60, y + 3, 60, "Manage", Widgets.Style.NEUTRAL, true, null,
                () -> go("server.optimizations"));
        int ry = y + LINE * 2;
        for (int i = 0; i < opts.size(); i++) {
            CompoundTag o = opts.getCompoundOrEmpty(i);
            if (o.getStringOr("kind", "").equals("PLANNED")) {
                continue;
            }
            text(o.getStringOr("name", ""), contentX + PAD, ry, Theme.MUTED);
            String st = o.getStringOr("status", "");
            pill(st, contentX + contentW - PAD - font.width(st) - 8, ry - 2, statusColor(st));
            ry += 13;
        }
        y += h + GAP;

        //recent activity log
        List<ClientBridge.Notification> activity = ClientBridge.activity();
        // Shows at most six entries; with none, the height still reserves one line for the
        // "Nothing yet." text.
        int n = Math.min(6, activity.size());
        h = LINE * 2 + Math.max(1, n) * LINE + 4;
        card(contentX, y, contentW, h);
        text("Recent activity", contentX + PAD, y + 6, Theme.TEXT);
        if (n == 0) {
            text("Nothing yet.", contentX + PAD, y + LINE * 2, Theme.DIM);
        }
        for (int i = 0; i < n; i++) {
            ClientBridge.Notification a = activity.get(i);
            String line = a.title() + " - " + a.message();
            // Each entry is cut to one line of the card width instead of wrapping, so the card
            // height stays fixed per entry.
            text(font.plainSubstrByWidth(line, contentW - 2 * PAD), contentX + PAD,
                    y + LINE * 2 + i * (LINE), levelColor(a.level()));
        }
        return y + h;
    }

    /**
     * Shared stat tile: label, large value at 1.5x scale, subtitle, and a 12 px sparkline along
     * the bottom scaled with minMax.
     */
    private void tile(int x, int y, int w, int h, String label, String value, int valueColor,
                      String sub, int[] history, int minMax, int lineColor) {
        card(x, y, w, h);
        text(label, x + PAD, y + 6, Theme.DIM);
        if (pass == Pass.FOREGROUND) {
            Theme.bigText(g, font, value, x + PAD, y + 18, valueColor, 1.5f);
        }
        text(sub, x + PAD, y + 34, Theme.MUTED);
        sparkline(x + PAD, y + h - 16, w - 2 * PAD, 12, history, minMax, lineColor);
    }

    /** The running stage/benchmark card; returns y after the card. */
    private int taskCard(CompoundTag s, int y) {
        // The card is 58 px while a task runs and 30 px otherwise; the running flag is also in the
        // signature, so switching rebuilds the Stop or Open tools button.
        boolean running = s.getBooleanOr("taskRunning", false);
        int h = running ? 58 : LINE * 2 + 8;
        card(contentX, y, contentW, h);
        if (!running) {
            text("No task running", contentX + PAD, y + LINE, Theme.MUTED);
            button(contentX + contentW - PAD - 80, y + 7, 80, "Open tools", Widgets.Style.NEUTRAL, true,
                    null, () -> go("server.tools"));
            return y + h + GAP;
        }
        CompoundTag t = s.getCompoundOrEmpty("task");
        String label = t.getStringOr("label", "");
        // While a benchmark runs, its phase replaces the task's own label.
        if (s.getBooleanOr("benchRunning", false)) {
            label = "Benchmark - phase " + s.getStringOr("benchPhase", "");
        }
        text(label, contentX + PAD, y + 6, Theme.TEXT);
        // Progress text and bar read the live fraction on every frame; they are not in the
        // signature because no widget depends on them.
        double f = t.getDoubleOr("fraction", 0.0);
        textRight(String.format("%.0f%%", f * 100), contentX + contentW - PAD - 60, y + 6, Theme.ACCENT);
        bar(contentX + PAD, y + 20, contentW - 2 * PAD - 66, 8, f, Theme.ACCENT);

        double rate = t.getDoubleOr("rate", 0.0);
        // Remaining chunks are total minus done. The ETA needs a positive rate, else "?". Example:
        // 4225 total, 1225 done at 50 chunks/s leaves 3000 chunks, passed to Theme.duration as 60
        // seconds.
        long remaining = t.getLongOr("total", 0L) - t.getIntOr("done", 0);
        String eta = rate > 0 ? Theme.duration(remaining / rate) : "?";
        text(String.format("%d / %d chunks - %.1f chunks/s - %s left - %d/%d in flight%s",
                        t.getIntOr("done", 0), t.getLongOr("total", 0L), rate, eta,
                        t.getIntOr("inFlight", 0), t.getIntOr("limit", 0),
                        t.getBooleanOr("keepTps", false) ? " (keeping TPS stable)" : ""),
                contentX + PAD, y + 36, Theme.MUTED);
        // Stop is disabled without edit rights, with the tip explaining why.
        button(contentX + contentW - PAD - 56, y + 16, 56, "Stop", Widgets.Style.DANGER,
                canEdit(), "Operator required", () -> TorvatiaClient.sendAction("stop", "", ""));
        return y + h + GAP;
    }

    /**
     * Linear search of the settings list by key; returns null when the server does not send that
     * setting, so callers skip the control.
     */
    private static CompoundTag settingTag(CompoundTag s, String key) {
        ListTag list = s.getListOrEmpty("settings");
        for (int i = 0; i < list.size(); i++) {
            if (list.getCompoundOrEmpty(i).getStringOr("key", "").equals(key)) {
                return list.getCompoundOrEmpty(i);
            }
        }
        return null;
    }

    /**
     * Formats a millisecond timestamp as hours, minutes and seconds in the local time zone.
     */
    private static String clock(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(CLOCK);
    }

    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Draws the master card (switch, state line, threshold), one card per measure in server order,
     * then recent activations.
     */
    private int pageGuard(CompoundTag s, int y) {
        y = title("TPS Guard", y);
        CompoundTag gd = s.getCompoundOrEmpty("guard");
        // A guard tag without measures is treated as a server that does not support the Guard.
        if (!gd.contains("measures")) {
            text("This server runs an older Torvatia without the TPS Guard.", contentX, y, Theme.MUTED);
            return y + LINE;
        }
        // Read straight from the state here; the helpers below are all handed this flag so every
        // control on the page agrees.
        boolean edit = s.getBooleanOr("canEdit", false);
        boolean on = gd.getBooleanOr("enabled", false);
        int level = gd.getIntOr("level", 0);
        int max = gd.getIntOr("max", 0);
        int threshold = gd.getIntOr("threshold", 0);

        //master card
        String intro = "Only while ticks stay above the threshold, the Guard turns on the measures below "
                + "one at a time, from the least to the most visible (one more every 10 s while needed), "
                + "and turns them off again after 30 s under " + (threshold * 3 / 4) + " ms. "
                + "Nothing changes while the server runs normally, and the view distance never changes. "
                + "Every switch applies at once.";
        // Card height is 34 px above the intro, 10 per intro line, 36 for the threshold row. The
        // release point in the intro is three quarters of the threshold with integer division: 50
        // ms gives 37 ms.
        int il = wrapLines(intro, contentW - 2 * PAD);
        int h = 34 + il * 10 + 36;
        card(contentX, y, contentW, h);
        text("TPS Guard", contentX + PAD, y + 6, Theme.TEXT);
        toggle(contentX + contentW - PAD - 28, y + 4, on, edit,
                edit ? "Turn the TPS Guard on or off" : "Operator required",
                v -> TorvatiaClient.sendAction("set", "guard.enabled", Boolean.toString(v)));
        // Narrow panels get the short format so the figure does not run into the title.
        textRight(String.format(contentW < 400 ? "%.1f ms" : "Last 3 s: %.1f ms per tick",
                        gd.getDoubleOr("recent", 0.0)),
                contentX + contentW - PAD - 36, y + 6, Theme.MUTED);
        // The state line is chosen in order: off, on with no measure enabled (max 0), idle at
        // level 0, or acting with the level, the maximum and its start time.
        String state;
        int color;
        if (!on) {
            state = "Off";
            color = Theme.MUTED;
        } else if (max == 0) {
            state = "On, but every measure below is switched off";
            color = Theme.AMBER;
        } else if (level == 0) {
            state = "Standing by: the server runs normally";
            color = Theme.GREEN;
        } else {
            state = "Acting: level " + level + " of " + max + " since " + clock(gd.getLongOr("since", 0L));
            color = Theme.AMBER;
        }
        text(state, contentX + PAD, y + 20, color);
        wrapped(intro, contentX + PAD, y + 34, contentW - 2 * PAD, Theme.DIM);
        // The threshold row sits 6 px below the wrapped intro; its control comes from the
        // guard.thresholdMs setting when the server sends it.
        int fy = y + 34 + il * 10 + 6;
        text("Starts above", contentX + PAD, fy + 4, Theme.TEXT);
        CompoundTag th = settingTag(s, "guard.thresholdMs");
        if (th != null) {
            settingControl(th, contentX + PAD + 110, fy, 150, edit);
        }
        y += h + GAP;

        //the measures, least visible first
        ListTag measures = gd.getListOrEmpty("measures");
        // Text width leaves 40 px on the right for the toggle.
        int textW = contentW - 2 * PAD - 40;
        for (int i = 0; i < measures.size(); i++) {
            CompoundTag m = measures.getCompoundOrEmpty(i);
            // A blocked measure gets its reason prefixed to the description.
            String desc = m.getStringOr("block", "").isEmpty()
                    ? m.getStringOr("desc", "")
                    : "Off: " + m.getStringOr("block", "") + ". " + m.getStringOr("desc", "");
            int dl = wrapLines(desc, textW);
            boolean hasParam = m.contains("param");
            // Height is a 20 px title row, the wrapped description, 34 px more when it has a
            // parameter control, and 6 px bottom padding.
            h = 20 + dl * 10 + (hasParam ? 34 : 0) + 6;
            card(contentX, y, contentW, h);

            String name = (i + 1) + ". " + m.getStringOr("name", "");
            boolean en = m.getBooleanOr("enabled", false);
            boolean act = m.getBooleanOr("active", false);
            String block = m.getStringOr("block", "");
            // BLOCKED wins over everything; otherwise the measure is ACTIVE or STANDBY only while
            // both the Guard and the measure are on, and OFF in every other case.
            String st = !block.isEmpty() ? "BLOCKED"
                    : on && en ? (act ? "ACTIVE" : "STANDBY") : "OFF";
            text(name, contentX + PAD, y + 6, Theme.TEXT);
            pill(st, contentX + PAD + font.width(name) + 6, y + 4,
                    !block.isEmpty() ? Theme.RED
                            : act ? Theme.AMBER : on && en ? Theme.GREEN : Theme.MUTED);
            // Width left for the detail text between the status pill and the toggle; clamped at 0
            // below so a long name hides the detail instead of passing a negative width.
            int detailW = contentW - 2 * PAD - 36 - font.width(name) - font.width(st) - 20;
            textRight(font.plainSubstrByWidth(m.getStringOr("detail", ""), Math.max(0, detailW)),
                    contentX + contentW - PAD - 36, y + 6,
                    act ? Theme.AMBER : Theme.DIM);
            String key = m.getStringOr("key", "");
            // A blocked measure cannot be toggled even by an operator, and its tooltip shows the
            // block reason.
            toggle(contentX + contentW - PAD - 28, y + 4, en, edit && block.isEmpty(),
                    !edit ? "Operator required"
                            : !block.isEmpty() ? block : "Use this measure when the server lags",
                    v -> TorvatiaClient.sendAction("set", key, Boolean.toString(v)));
            wrapped(desc, contentX + PAD, y + 20, textW, Theme.MUTED);

            // A measure whose param key has no matching setting shows no parameter row, though its
            // card keeps the space for it.
            CompoundTag p = hasParam ? settingTag(s, m.getStringOr("param", "")) : null;
            if (p != null) {
                int py = y + 20 + dl * 10 + 4;
                text(p.getStringOr("label", ""), contentX + PAD, py + 4, Theme.TEXT);
                settingControl(p, contentX + PAD + 190, py, 150, edit);
            }
            y += h + GAP;
        }

        //recent activations
        ListTag hist = gd.getListOrEmpty("history");
        // Rows are 12 px apart; an empty history still reserves one row for the "None" line.
        h = LINE * 2 + Math.max(1, hist.size()) * (LINE + 1) + 4;
        card(contentX, y, contentW, h);
        text("Recent activations", contentX + PAD, y + 6, Theme.TEXT);
        if (hist.isEmpty()) {
            text("None since the server started.", contentX + PAD, y + LINE * 2, Theme.DIM);
        }
        for (int i = 0; i < hist.size(); i++) {
            CompoundTag e = hist.getCompoundOrEmpty(i);
            text(String.format("%s - %s, up to level %d",
                            clock(e.getLongOr("start", 0L)),
                            Theme.duration((e.getLongOr("end", 0L) - e.getLongOr("start", 0L)) / 1000.0),
                            e.getIntOr("peak", 0)),
                    contentX + PAD, y + LINE * 2 + i * (LINE + 1), Theme.MUTED);
        }
        return y + h;
    }

    private static final String PROFILER_NOTE = "Times are measured from the moment a stage is requested "
            + "until it finishes (waiting included). Blue calc: lines are pure computation on the "
            + "Torvatia pool. The stage with the largest share is the current bottleneck.";

    /**
     * Draws the section breakdown, the detailed-analysis card, the last analysis when present, and
     * the spike list.
     */
    private int pageLag(CompoundTag s, int y) {
        y = title("Lag analyzer", y);
        CompoundTag lag = s.getCompoundOrEmpty("lag");
        // A lag tag without sections is treated as a server without the lag analyzer.
        if (!lag.contains("sections")) {
            text("This server runs an older Torvatia without the lag analyzer.", contentX, y, Theme.MUTED);
            return y + LINE;
        }
        boolean edit = s.getBooleanOr("canEdit", false);
        // Clamped to at least 1 so the color thresholds below never compare against zero.
        int threshold = Math.max(1, lag.getIntOr("threshold", 0));
        ListTag sections = lag.getListOrEmpty("sections");

        //tick sections, drawn against the 50 ms budget a tick has at 20 TPS
        String note = "Average per tick over the last 5 s. A full bar is the 50 ms a tick has at 20 TPS.";
        // Card height is the title, the wrapped note, and 12 px per section row.
        int noteLines = wrapLines(note, contentW - 2 * PAD);
        int h = LINE * 2 + noteLines * 10 + 6 + sections.size() * 12 + 4;
        card(contentX, y, contentW, h);
        double mspt = lag.getDoubleOr("mspt", 0.0);
        // Red above the threshold, amber above 70 percent of it. Example with a 50 ms threshold:
        // 40 ms is amber, 30 ms green.
        int color = mspt > threshold ? Theme.RED : mspt > threshold * 0.7 ? Theme.AMBER : Theme.GREEN;
        text("Where the tick time goes", contentX + PAD, y + 6, Theme.TEXT);
        String figures = String.format("%.1f TPS - %.1f ms per tick - worst %.0f ms",
                lag.getDoubleOr("tps", 0.0), mspt, lag.getDoubleOr("worst", 0.0));
        // Falls back to TPS and ms only when the full text would eat into the card title.
        if (font.width(figures) > contentW - 2 * PAD - 150) {
            figures = String.format("%.1f TPS - %.1f ms", lag.getDoubleOr("tps", 0.0), mspt);
        }
        textRight(figures, contentX + contentW - PAD, y + 6, color);
        wrapped(note, contentX + PAD, y + 20, contentW - 2 * PAD, Theme.DIM);
        int labelW = 160;
        int valueW = 56;
        int barX = contentX + PAD + labelW;
        // Bars take what is left after the 160 px name column and 56 px value column, at least 20
        // px.
        int barW = Math.max(20, contentW - 2 * PAD - labelW - valueW);
        int ry = y + LINE * 2 + noteLines * 10 + 6;
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag e = sections.getCompoundOrEmpty(i);
            double ms = e.getDoubleOr("ms", 0.0);
            text(e.getStringOr("name", ""), contentX + PAD, ry, Theme.MUTED);
            // A full bar is 50 ms, so 12.5 ms fills a quarter; msColor turns it amber above 10 ms
            // and red above 25 ms.
            bar(barX, ry + 1, barW, 7, ms / 50.0, msColor(ms));
            textRight(String.format("%.2f ms", ms), contentX + contentW - PAD, ry, Theme.TEXT);
            ry += 12;
        }
        y += h + GAP;

        //detailed (costly) analysis
        CompoundTag cap = lag.getCompoundOrEmpty("capture");
        // The description changes with the auto flag, which is in the signature, so the wrapped
        // height stays in step with the layout.
        String desc = "Times every entity and block entity for " + cap.getIntOr("seconds", 0)
                + " s to find what costs the most, with its position. "
                + (cap.getBooleanOr("auto", false)
                ? "Also starts by itself when the server lags."
                : "Automatic analysis is off (Settings).");
        int dl = wrapLines(desc, contentW - 2 * PAD);
        h = 20 + dl * 10 + 24;
        card(contentX, y, contentW, h);
        text("Detailed analysis", contentX + PAD, y + 6, Theme.TEXT);
        wrapped(desc, contentX + PAD, y + 20, contentW - 2 * PAD, Theme.MUTED);
        int fy = y + 20 + dl * 10 + 4;
        // While a capture runs, the button is replaced by a countdown read live from state.
        if (cap.getBooleanOr("running", false)) {
            text("Analyzing... " + cap.getIntOr("remaining", 0) + " s left",
                    contentX + PAD, fy + 4, Theme.AMBER);
        } else {
            button(contentX + PAD, fy, 110, "Analyze now", Widgets.Style.PRIMARY, edit,
                    "Operator required", () -> TorvatiaClient.sendAction("lag_capture", "", ""));
        }
        //alert preference, sent to the server
        int ax = contentX + contentW - PAD - 28;
        // Label is right-aligned 6 px left of the toggle.
        textRight("Alert me when the server lags", ax - 6, fy + 3, Theme.TEXT);
        toggle(ax, fy, lag.getBooleanOr("alerts", false), edit,
                edit ? "A toast when the server drops below 20 TPS, with the main cause"
                        : "Operator required",
                v -> TorvatiaClient.sendAction("lag_alerts", "", Boolean.toString(v)));
        y += h + GAP;

        //last analysis (if any) - each source has a teleport button
        if (cap.contains("last")) {
            // lastAnalysis returns the y below its own cards, gaps included.
            y = lastAnalysis(cap.getCompoundOrEmpty("last"), edit, y);
        }

        //spikes history
        ListTag spikes = lag.getListOrEmpty("spikes");
        // Same row pitch as the Guard history: 12 px per spike, one row reserved when empty.
        h = LINE * 2 + Math.max(1, spikes.size()) * (LINE + 1) + 4;
        card(contentX, y, contentW, h);
        text("Lag spikes (ticks over " + threshold + " ms)", contentX + PAD, y + 6, Theme.TEXT);
        if (spikes.isEmpty()) {
            text("No spike recorded yet.", contentX + PAD, y + LINE * 2, Theme.DIM);
        }
        for (int i = 0; i < spikes.size(); i++) {
            CompoundTag e = spikes.getCompoundOrEmpty(i);
            int sy = y + LINE * 2 + i * (LINE + 1);
            boolean ongoing = e.getBooleanOr("ongoing", false);
            String when = ongoing
                    ? "now"
                    : clock(e.getLongOr("start", 0L));
            text(when, contentX + PAD, sy, ongoing ? Theme.RED : Theme.MUTED);
            // The cause column starts at half the usable width, capped at 236 px; a 588 px content
            // area gives 236. The count text before it is cut to that column minus 60 px.
            int causeX = Math.min(236, (contentW - 2 * PAD) / 2);
            text(font.plainSubstrByWidth(String.format("%d slow ticks, worst %.0f ms",
                            e.getIntOr("ticks", 0), e.getDoubleOr("worst", 0.0)), causeX - 60),
                    contentX + PAD + 56, sy, Theme.TEXT);
            text(font.plainSubstrByWidth(String.format("%s (%.1f ms)",
                            e.getStringOr("cause", ""), e.getDoubleOr("causeMs", 0.0)),
                            contentW - 2 * PAD - causeX),
                    contentX + PAD + causeX, sy, Theme.AMBER);
        }
        return y + h;
    }

    /**
     * The report of the last detailed analysis: the costliest sources (each
     * with a teleport button), then totals by type and by mod, and the
     * busiest chunks.
     */
    private int lastAnalysis(CompoundTag a, boolean edit, int y) {
        // Rows are 17 px because each one carries a 16 px teleport button.
        ListTag top = a.getListOrEmpty("top");
        int rowH = 17;
        // 20 px title, 28 px summary and column headings, then one row per source, one reserved
        // when empty.
        int h = 20 + 28 + Math.max(1, top.size()) * rowH;
        card(contentX, y, contentW, h);
        text("Last analysis - " + a.getStringOr("date", "")
                        + (a.getBooleanOr("auto", false) ? " (automatic)" : ""),
                contentX + PAD, y + 6, Theme.TEXT);
        // The Full report button selects the file, asks for its content with a report action, then
        // switches pages; the reports page shows Loading until a report with that name arrives.
        if (a.contains("file")) {
            String file = a.getStringOr("file", "");
            button(contentX + contentW - PAD - 80, y + 3, 80, "Full report", Widgets.Style.NEUTRAL,
                    true, null, () -> {
                        selectedReport = file;
                        TorvatiaClient.sendAction("report", file, "");
                        go("server.reports");
                    });
        }
        text(String.format("%d s - %.1f ms per tick - %.1f TPS - worst tick %.0f ms",
                        a.getIntOr("seconds", 0), a.getDoubleOr("mspt", 0.0),
                        a.getDoubleOr("tps", 0.0), a.getDoubleOr("worst", 0.0)),
                contentX + PAD, y + 20, Theme.MUTED);
        //columns: source, where it is, cost per tick
        //room for the teleport button on the right of the row
        int goW = 26;
        // Columns run left to right: name at c1, position at cWhere, cost right-aligned at cMs,
        // and the TP button in the last 26 px.
        int c1 = contentX + PAD;
        // Example with content at 189 and width 588: cMs = 189+588-8-26-8 = 735.
        int cMs = contentX + contentW - PAD - goW - PAD;
        // The position column starts 200 px before the cost edge, but never closer than 90 px to
        // the name; with the example, max(287, 535) = 535.
        int cWhere = Math.max(c1 + 90, cMs - 50 - 150);
        text("Costliest sources", c1, y + 34, Theme.DIM);
        text("Where", cWhere, y + 34, Theme.DIM);
        textRight("ms/tick", cMs, y + 34, Theme.DIM);
        if (top.isEmpty()) {
            text("Nothing was measured.", c1, y + 48, Theme.DIM);
        }
        for (int i = 0; i < top.size(); i++) {
            CompoundTag e = top.getCompoundOrEmpty(i);
            int ry = y + 48 + i * rowH;
            String name = (i + 1) + ". " + e.getStringOr("type", "")
                    + (e.getBooleanOr("entity", false) ? "" : " (block)");
            text(font.plainSubstrByWidth(name, cWhere - c1 - 6), c1, ry + 4, Theme.TEXT);
            text(font.plainSubstrByWidth(shortDim(e.getStringOr("dim", "")) + " "
                            + e.getIntOr("x", 0) + " " + e.getIntOr("y", 0) + " " + e.getIntOr("z", 0),
                            cMs - 50 - cWhere), cWhere, ry + 4, Theme.MUTED);
            double ms = e.getDoubleOr("ms", 0.0);
            // The cost is multiplied by 5 before msColor, so a single source goes amber above 2 ms
            // and red above 5 ms per tick.
            textRight(String.format("%.2f", ms), cMs, ry + 4, msColor(ms * 5));
            //click -> confirm teleport onto this source
            String index = Integer.toString(i);
            // Built separately from the cut-down row text so the dialog shows the full position.
            String where = shortDim(e.getStringOr("dim", ""))
                    + " " + e.getIntOr("x", 0) + " " + e.getIntOr("y", 0) + " " + e.getIntOr("z", 0);
            String what = e.getStringOr("type", "")
                    + (e.getBooleanOr("entity", false) ? " (entity)" : " (block entity)");
            String cost = String.format("%.2f ms per tick", ms);
            // The teleport request carries the row index as text, so it refers to the entry at
            // that place in the list the server sent.
            button(contentX + contentW - PAD - goW, ry, goW, "TP", Widgets.Style.NEUTRAL, edit,
                    "Operator required", () -> openConfirm(new Confirm(
                            "Teleport to this source?",
                            List.of(what, where + " - " + cost,
                                    "Your current position is saved: open Torvatia again to come back."),
                            "Teleport", () -> {
                                TorvatiaClient.sendAction("lag_tp", index, "");
                                onClose();
                            }, "Cancel", () -> {
                            })));
        }
        y += h + GAP;

        //by type and by mod, side by side
        ListTag types = a.getListOrEmpty("types");
        // Both half cards take the height of the longer list so they line up.
        ListTag mods = a.getListOrEmpty("mods");
        // Half width leaves one GAP between the two cards.
        int halfW = (contentW - GAP) / 2;
        h = LINE * 2 + Math.max(1, Math.max(types.size(), mods.size())) * (LINE + 1) + 4;
        int mx = contentX + halfW + GAP;
        card(contentX, y, halfW, h);
        card(mx, y, halfW, h);
        text("By type", contentX + PAD, y + 6, Theme.TEXT);
        text("By mod", mx + PAD, y + 6, Theme.TEXT);
        for (int i = 0; i < types.size(); i++) {
            CompoundTag e = types.getCompoundOrEmpty(i);
            int ry = y + LINE * 2 + i * (LINE + 1);
            text(font.plainSubstrByWidth(e.getLongOr("count", 0L) + "x " + e.getStringOr("type", ""),
                            halfW - 2 * PAD - 44), contentX + PAD, ry, Theme.MUTED);
            textRight(String.format("%.2f", e.getDoubleOr("ms", 0.0)),
                    contentX + halfW - PAD, ry, Theme.TEXT);
        }
        //mod bar scale relative to the tick, so it reads like the budget above
        double total = Math.max(0.001, a.getDoubleOr("mspt", 0.0));
        // Mod bars are scaled by the analysis's ms per tick, floored at 0.001 to avoid dividing by
        // zero; a mod at 5 ms out of 20 ms fills a quarter.
        for (int i = 0; i < mods.size(); i++) {
            CompoundTag e = mods.getCompoundOrEmpty(i);
            int ry = y + LINE * 2 + i * (LINE + 1);
            text(font.plainSubstrByWidth(e.getStringOr("mod", ""), 90), mx + PAD, ry, Theme.MUTED);
            // The bar is at least 10 px wide even when the card is narrow.
            bar(mx + PAD + 94, ry + 1, Math.max(10, halfW - 2 * PAD - 94 - 44), 7,
                    e.getDoubleOr("ms", 0.0) / total, Theme.VIOLET);
            textRight(String.format("%.2f", e.getDoubleOr("ms", 0.0)),
                    mx + halfW - PAD, ry, Theme.TEXT);
        }
        y += h + GAP;

        //busiest chunks
        ListTag chunks = a.getListOrEmpty("chunks");
        // The whole chunk card is skipped when the list is empty, and y is returned without an
        // extra gap.
        if (chunks.isEmpty()) {
            return y;
        }
        h = LINE * 2 + chunks.size() * (LINE + 1) + 4;
        card(contentX, y, contentW, h);
        text("Busiest chunks", contentX + PAD, y + 6, Theme.TEXT);
        for (int i = 0; i < chunks.size(); i++) {
            CompoundTag e = chunks.getCompoundOrEmpty(i);
            int ry = y + LINE * 2 + i * (LINE + 1);
            //chunk coordinates shown as block coordinates (x16 + 8)
            int cx = e.getIntOr("x", 0);
            // Chunk coordinates times 16 plus 8 give the block in the middle of the chunk; chunk 3
            // becomes block 56.
            int cz = e.getIntOr("z", 0);
            text(String.format("%s, blocks %d %d", shortDim(e.getStringOr("dim", "")),
                            cx * 16 + 8, cz * 16 + 8), contentX + PAD, ry, Theme.MUTED);
            // The count column starts at half the usable width, capped at 200 px.
            int countX = Math.min(200, (contentW - 2 * PAD) / 2);
            text(font.plainSubstrByWidth(
                            String.format("%d entities, %d block entities",
                                    e.getLongOr("entities", 0L), e.getLongOr("blocks", 0L)),
                            contentW - 2 * PAD - countX - 60),
                    contentX + PAD + countX, ry, Theme.TEXT);
            textRight(String.format("%.2f ms", e.getDoubleOr("ms", 0.0)),
                    contentX + contentW - PAD, ry, Theme.TEXT);
        }
        return y + h + GAP;
    }

    /**
     * Shared thresholds for milliseconds: above 25 red, above 10 amber, else the accent color.
     */
    private static int msColor(double ms) {
        return ms > 25 ? Theme.RED
                : ms > 10 ? Theme.AMBER
                : Theme.ACCENT;
    }

    /**
     * Drops a leading "minecraft:" namespace (10 characters) to keep positions short; other
     * namespaces stay as they are.
     */
    private static String shortDim(String dim) {
        return dim.startsWith("minecraft:") ? dim.substring(10) : dim;
    }

    /**
     * One card per optimization entry, then a compatibility card listing conflicts with other
     * mods.
     */
    private int pageOptimizations(CompoundTag s, int y) {
        y = title("Optimizations", y);
        boolean edit = s.getBooleanOr("canEdit", false);

        //one card per optimization
        ListTag opts = s.getListOrEmpty("opts");
        // Description width leaves 50 px for the toggle on the right.
        int textW = contentW - 2 * PAD - 50;
        for (int i = 0; i < opts.size(); i++) {
            CompoundTag o = opts.getCompoundOrEmpty(i);
            String desc = o.getStringOr("desc", "");
            // Presence of the block key, not its text, decides whether the entry is shown as
            // blocked.
            boolean blocked = o.contains("block");
            // Height adds one LINE for the block reason when blocked.
            int h = 20 + wrapLines(desc, textW) * 10
                    + (blocked ? LINE : 0) + PAD;
            card(contentX, y, contentW, h);
            text(o.getStringOr("name", ""), contentX + PAD, y + 6, Theme.TEXT);
            String st = o.getStringOr("status", "");
            pill(st, contentX + PAD + font.width(o.getStringOr("name", "")) + 6, y + 4, statusColor(st));
            // The hook hint shows only for active, unblocked entries whose status is not OFF,
            // placed right after the status pill.
            if (o.getStringOr("kind", "").equals("ACTIVE") && !blocked && !st.equals("OFF")) {
                text(o.getBooleanOr("hook", false) ? "hook active" : "waiting for new chunks",
                        contentX + PAD + font.width(o.getStringOr("name", ""))
                                + font.width(st) + 22, y + 6, Theme.DIM);
            }
            int ty = y + 20;
            if (blocked) {
                text(o.getStringOr("block", ""), contentX + PAD, ty, Theme.RED);
                ty += LINE;
            }
            wrapped(desc, contentX + PAD, ty, textW, Theme.MUTED);
            // Only ACTIVE entries get a switch; it is enabled only for editors on entries the
            // server marks toggleable.
            if (o.getStringOr("kind", "").equals("ACTIVE")) {
                String id = o.getStringOr("id", "");
                boolean on = o.getBooleanOr("enabled", false);
                // An editor sees no tooltip on an unblocked entry, since the tip is null then.
                toggle(contentX + contentW - PAD - 28, y + 6, on,
                        edit && o.getBooleanOr("toggleable", false),
                        !edit ? "Operator required" : blocked ? o.getStringOr("block", "") : null,
                        v -> TorvatiaClient.sendAction("toggle", id, Boolean.toString(v)));
            }
            y += h + GAP;
        }

        //compatibility with other mods
        ListTag conflicts = s.getListOrEmpty("conflicts");
        // Conflict lines are measured first so the card height matches the wrapped lines drawn
        // below.
        String note = "Checked at every start: an optimization whose game code another mod also changes "
                + "stays off, and comes back by itself once that mod is removed.";
        int lines = 0;
        for (int i = 0; i < conflicts.size(); i++) {
            CompoundTag c = conflicts.getCompoundOrEmpty(i);
            lines += wrapLines(c.getStringOr("feature", "") + ": "
                    + c.getStringOr("reason", ""), contentW - 2 * PAD);
        }
        int nl = wrapLines(note, contentW - 2 * PAD);
        // At least one line is reserved for the text shown when there are no conflicts.
        int h = 20 + Math.max(1, lines) * 10 + 4
                + nl * 10 + 6;
        card(contentX, y, contentW, h);
        text("Compatibility with other mods", contentX + PAD, y + 6, Theme.TEXT);
        int cy = y + 20;
        if (conflicts.isEmpty()) {
            text("No other mod changes the code Torvatia optimizes.", contentX + PAD, cy, Theme.GREEN);
            cy += 10;
        }
        for (int i = 0; i < conflicts.size(); i++) {
            CompoundTag c = conflicts.getCompoundOrEmpty(i);
            cy = wrapped(c.getStringOr("feature", "") + ": " + c.getStringOr("reason", ""),
                    contentX + PAD, cy, contentW - 2 * PAD, Theme.AMBER);
        }
        wrapped(note, contentX + PAD, cy + 4, contentW - 2 * PAD, Theme.DIM);
        return y + h;
    }

    /**
     * Draws a table of generation stages with count, average and maximum time, and each non-calc
     * stage's share of the total.
     */
    private int pageProfiler(CompoundTag s, int y) {
        y = title("Worldgen profiler", y);
        // Reset is placed in the title row, right-aligned, above the divider.
        button(contentX + contentW - 90, y - LINE - 6, 90, "Reset", Widgets.Style.NEUTRAL,
                s.getBooleanOr("canEdit", false), "Operator required",
                () -> TorvatiaClient.sendAction("profiler_reset", "", ""));
        ListTag steps = s.getListOrEmpty("steps");
        if (steps.isEmpty()) {
            int h = 40;
            card(contentX, y, contentW, h);
            wrapped("No data yet: generate new chunks (explore, or start a pre-generation from Tools).",
                    contentX + PAD, y + PAD, contentW - 2 * PAD, Theme.MUTED);
            return y + h;
        }
        // Total sums only stages not named calc:, so the shares of the other stages add up to 100
        // percent and calc lines get no share bar.
        long total = 0;
        for (int i = 0; i < steps.size(); i++) {
            CompoundTag st = steps.getCompoundOrEmpty(i);
            if (!st.getStringOr("name", "").startsWith("calc:")) {
                total += st.getLongOr("total", 0L);
            }
        }
        // Two header lines, 13 px per stage, and a gap.
        int h = LINE * 2 + steps.size() * 13 + GAP;
        card(contentX, y, contentW, h);
        // Stage name column is 70 to 120 px; with 588 px of content, 588-16-230 = 342 is capped at
        // 120.
        int stageW = Math.min(120, Math.max(70, contentW - 2 * PAD - 230));
        int c1 = contentX + PAD;
        int c2 = c1 + stageW;
        int c3 = c2 + 60;
        int c4 = c3 + 60;
        int c5 = c4 + 60;
        text("Stage", c1, y + 6, Theme.DIM);
        textRight("Count", c2 + 50, y + 6, Theme.DIM);
        textRight("Avg ms", c3 + 50, y + 6, Theme.DIM);
        textRight("Max ms", c4 + 50, y + 6, Theme.DIM);
        text("Share of time", c5, y + 6, Theme.DIM);
        int ry = y + LINE * 2;
        int barW = contentX + contentW - PAD - 30 - c5;
        for (int i = 0; i < steps.size(); i++) {
            CompoundTag st = steps.getCompoundOrEmpty(i);
            String name = st.getStringOr("name", "");
            boolean calc = name.startsWith("calc:");
            long count = st.getLongOr("count", 0L);
            // Average is total over count, divided by 1,000,000 for display: a total of 50,000,000
            // over 10 calls shows 5.00. A zero count shows 0 instead of dividing by zero.
            double avg = count == 0 ? 0 : (double) st.getLongOr("total", 0L) / count / 1_000_000.0;
            int color = calc ? Theme.ACCENT : Theme.TEXT;
            text(font.plainSubstrByWidth(name, stageW - 6), c1, ry, color);
            textRight(Long.toString(count), c2 + 50, ry, Theme.MUTED);
            textRight(String.format("%.2f", avg), c3 + 50, ry, color);
            textRight(String.format("%.1f", st.getLongOr("max", 0L) / 1_000_000.0), c4 + 50, ry, Theme.MUTED);
            // Share bars appear only for non-calc stages and only when the total is positive.
            if (!calc && total > 0) {
                double share = (double) st.getLongOr("total", 0L) / total;
                bar(c5, ry + 1, Math.max(20, barW), 7, share, Theme.AMBER);
                textRight(String.format("%.0f%%", share * 100), contentX + contentW - PAD, ry, Theme.TEXT);
            }
            ry += 13;
        }
        y += h + GAP;
        // The note card is 14 px plus 10 per wrapped line.
        int nh = 14 + wrapLines(PROFILER_NOTE, contentW - 2 * PAD) * 10;
        card(contentX, y, contentW, nh);
        wrapped(PROFILER_NOTE, contentX + PAD, y + PAD - 1, contentW - 2 * PAD, Theme.MUTED);
        return y + nh;
    }

    /**
     * Offers pre-generation, a benchmark and a fingerprint; each start button sends an action
     * built from the draft in its number field.
     */
    private int pageTools(CompoundTag s, int y) {
        y = title("Tools", y);
        boolean edit = s.getBooleanOr("canEdit", false);
        // Either running flag disables the start buttons, so only one task or benchmark can be
        // requested from here at a time.
        boolean busy = s.getBooleanOr("taskRunning", false) || s.getBooleanOr("benchRunning", false);
        // Null tip when nothing blocks the action; button only shows a tip on disabled buttons
        // anyway.
        String tip = !edit ? "Operator required" : busy ? "A task is already running" : null;

        //running task (pre-generation) with progress, speed and ETA
        y = taskCard(s, y);

        //pre-generation card
        int h = 98;
        // The pre-generation card has a fixed height of 98 px; the chunk count may drop to a
        // second line within it.
        card(contentX, y, contentW, h);
        text("Pre-generation", contentX + PAD, y + 6, Theme.TEXT);
        wrapped("Generates every chunk in a square around you before players get there.",
                contentX + PAD, y + 18, contentW - 2 * PAD, Theme.MUTED);
        int fy = y + 34;
        text("Radius (chunks)", contentX + PAD, fy + 4, Theme.TEXT);
        // Returns null when the field is off-screen or outside LAYOUT, hence the null check before
        // the tooltip below.
        Widgets.NumberField radius = numberField("tool.pregenRadius", contentX + PAD + 92, fy, 52,
                1, 5000, "32", edit && !busy, null);
        int qx = contentX + PAD + 150;
        // Each quick button writes its radius into the same draft the field reads, then requests a
        // rebuild so the field shows it.
        for (int r : new int[]{16, 32, 64, 128, 256}) {
            button(qx, fy, 30, Integer.toString(r), Widgets.Style.NEUTRAL, edit && !busy, tip,
                    () -> {
                        // The lambda captures r per iteration, so each button keeps its own value.
                        drafts.put("tool.pregenRadius", Integer.toString(r));
                        requestRebuild();
                    });
            qx += 33;
        }
        // An unparsable draft counts as 32, matching the field's default.
        int r = parseOr(drafts.getOrDefault("tool.pregenRadius", "32"), 32);
        // The square spans r chunks each side of the center, so (2r+1)^2 chunks: radius 32 gives
        // 65*65 = 4,225. long keeps radius 5000 (about 100 million) exact.
        long chunks = (2L * r + 1) * (2L * r + 1);
        String count = String.format("%,d chunks", chunks);
        // The count goes after the quick buttons when it fits, else on the line below them.
        if (qx + GAP + font.width(count) <= contentX + contentW - PAD) {
            text(count, qx + GAP, fy + 4, Theme.DIM);
        } else {
            text(count, contentX + PAD + 150, fy + LINE + 7, Theme.DIM);
        }
        fy += LINE * 2;
        // Read from the settings list; a missing setting reads as false.
        boolean keepTps = settingBool(s, "pregen.keepTps");
        text("Keep TPS stable", contentX + PAD, fy + 3, Theme.TEXT);
        toggle(contentX + PAD + 92, fy, keepTps, edit, edit ? "Slows down automatically when the server lags" : "Operator required",
                v -> TorvatiaClient.sendAction("set", "pregen.keepTps", Boolean.toString(v)));
        fy += LINE + 9;
        // The keepTps flag is read again from state() when clicked, not from the value captured at
        // layout.
        button(contentX + PAD, fy, 120, "Start pre-generation", Widgets.Style.PRIMARY, edit && !busy, tip, () -> {
            // The radius is clamped to 1..5000 here as well, so an out-of-range draft is sent as
            // the nearest limit.
            int rad = parseOr(drafts.getOrDefault("tool.pregenRadius", "32"), 32);
            TorvatiaClient.sendAction("pregen", Integer.toString(Math.max(1, Math.min(5000, rad))),
                    Boolean.toString(settingBool(state(), "pregen.keepTps")));
        });
        if (radius != null) {
            radius.setTooltip(Tooltip.create(
                    Component.literal("1 to 5000. Press Enter or use the button.")));
        }
        y += h + GAP;

        //benchmark card
        h = 68;
        card(contentX, y, contentW, h);
        text("A/B benchmark", contentX + PAD, y + 6, Theme.TEXT);
        wrapped("Generates fresh areas far from spawn, once with Torvatia off (baseline) and once with it on. Use a test world.",
                contentX + PAD, y + 18, contentW - 2 * PAD, Theme.MUTED);
        fy = y + 44;
        text("Radius", contentX + PAD, fy + 4, Theme.TEXT);
        // A positive server default radius is used, else 10.
        String defRadius = Integer.toString(s.getIntOr("benchDefaultRadius", 0) > 0
                ? s.getIntOr("benchDefaultRadius", 0) : 10);
        // The benchmark field has no submit action; its value is only used by the Run benchmark
        // button.
        numberField("tool.benchRadius", contentX + PAD + 42, fy, 40, 2, 64, defRadius, edit && !busy, null);
        button(contentX + PAD + 90, fy, 100, "Run benchmark", Widgets.Style.PRIMARY, edit && !busy, tip, () -> {
            // The draft falls back to the server default, the parse to 10, and the result is
            // clamped to 2..64.
            int rad = parseOr(drafts.getOrDefault("tool.benchRadius", defRadius), 10);
            TorvatiaClient.sendAction("bench", Integer.toString(Math.max(2, Math.min(64, rad))), "");
        });
        y += h + GAP;

        //parity fingerprint card
        h = 58;
        card(contentX, y, contentW, h);
        text("Parity fingerprint", contentX + PAD, y + 6, Theme.TEXT);
        wrapped("Hashes the blocks around you. Same seed + same place with optimizations off must give the same value.",
                contentX + PAD, y + 18, contentW - 2 * PAD, Theme.MUTED);
        fy = y + 36;
        text("Radius", contentX + PAD, fy + 4, Theme.TEXT);
        // The hash radius accepts 0 to 8 and does not depend on a running task.
        numberField("tool.hashRadius", contentX + PAD + 42, fy, 40, 0, 8, "4", edit, null);
        button(contentX + PAD + 90, fy, 100, "Compute", Widgets.Style.NEUTRAL, edit,
                edit ? null : "Operator required", () -> {
                    // Clamped to 0..8 before sending, matching the field's range.
                    int rad = parseOr(drafts.getOrDefault("tool.hashRadius", "4"), 4);
                    TorvatiaClient.sendAction("hash", Integer.toString(Math.max(0, Math.min(8, rad))), "");
                });
        return y + h;
    }

    /**
     * Left column lists reports as buttons, right column shows the selected report's lines once
     * its content has arrived.
     */
    private int pageReports(CompoundTag s, int y) {
        y = title("Reports", y);
        ListTag reports = s.getListOrEmpty("reports");
        if (reports.isEmpty()) {
            int h = 34;
            card(contentX, y, contentW, h);
            text("No report yet. Benchmarks and fingerprints are saved here.",
                    contentX + PAD, y + 12, Theme.MUTED);
            return y + h;
        }
        //report list
        int listW = Math.min(190, contentW / 3);
        // The list and the content column start at the same y; the page ends below whichever is
        // taller.
        int ly = y;
        for (int i = 0; i < reports.size(); i++) {
            CompoundTag r = reports.getCompoundOrEmpty(i);
            String name = r.getStringOr("name", "");
            // The selected report is highlighted with the navigation style.
            boolean sel = name.equals(selectedReport);
            button(contentX, ly, listW, r.getStringOr("kind", "") + " " + prettyDate(name),
                    sel ? Widgets.Style.NAV_SELECTED : Widgets.Style.NEUTRAL, true, null, () -> {
                        selectedReport = name;
                        TorvatiaClient.sendAction("report", name, "");
                        requestRebuild();
                    });
            ly += 18;
        }
        //selected report content
        int rx = contentX + listW + GAP;
        // Content width is what is left after the list and one gap.
        int rw = contentW - listW - GAP;
        // The received report may belong to another name; it is only shown when its name matches
        // the selection.
        CompoundTag rep = ClientBridge.report();
        int ry = y;
        // Nothing is requested until a report is picked, so the right side shows a hint.
        if (selectedReport == null) {
            card(rx, ry, rw, LINE * 2 + 8);
            text("Select a report on the left.", rx + PAD, ry + LINE, Theme.MUTED);
            return Math.max(ly, ry + LINE * 2 + 8);
        }
        // Covers both no report received and a previous report still held; the signature includes
        // the received name, so its arrival rebuilds the page.
        if (rep == null || !rep.getStringOr("name", "").equals(selectedReport)) {
            card(rx, ry, rw, LINE * 2 + 8);
            text("Loading...", rx + PAD, ry + LINE, Theme.MUTED);
            return Math.max(ly, ry + LINE * 2 + 8);
        }
        ListTag lines = rep.getListOrEmpty("lines");
        // Copy sits in the title row. It joins every line with the platform line separator, puts
        // the text on the clipboard and posts a local notification with the line count.
        button(contentX + contentW - 60, y - LINE - 6, 60, "Copy", Widgets.Style.NEUTRAL, true, null, () -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                sb.append(lines.getStringOr(i, ""))
                        .append(System.lineSeparator());
            }
            Minecraft.getInstance().keyboardHandler.setClipboard(sb.toString());
            ClientBridge.localNotify("SUCCESS", "Copied", lines.size() + " lines of " + selectedReport);
        });
        // Measured first so the card fits: 8 px padding on top and bottom, 5 px for each empty
        // line, 10 px per wrapped line otherwise.
        int h = 8;
        for (int i = 0; i < lines.size(); i++) {
            h += lines.getStringOr(i, "").isEmpty() ? 5 : wrapLines(lines.getStringOr(i, ""), rw - 2 * PAD) * 10;
        }
        h += 8;
        card(rx, ry, rw, h);
        int ty = ry + 8;
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.getStringOr(i, "");
            if (l.isEmpty()) {
                ty += 5;
                continue;
            }
            // Color by line prefix, first match wins: RESULT green, === or # amber, [ accent, four
            // spaces dim, anything else plain text.
            int color = l.startsWith("RESULT") ? Theme.GREEN
                    : l.startsWith("===") || l.startsWith("#") ? Theme.AMBER
                    : l.startsWith("[") ? Theme.ACCENT
                    : l.startsWith("    ") ? Theme.DIM : Theme.TEXT;
            //strip runs of spaces only when the line overflows the panel
            String shown = font.width(l) > rw - 2 * PAD
                    ? l.strip().replaceAll(" {2,}", " ") : l;
            ty = wrapped(shown, rx + PAD, ty, rw - 2 * PAD, color);
        }
        return Math.max(ly, ry + h);
    }

    /**
     * Expects names shaped as kind-YYYYMMDD-HHMMSS and returns "MM-DD HH:MM"; a name too short for
     * these cuts makes substring throw, and the name is shown unchanged.
     */
    private static String prettyDate(String name) {
        //bench-20260520-120259.txt -> 05-20 12:02
        try {
            // Only the first dash is searched; the second is skipped by starting the time at i+10.
            int i = name.indexOf('-');
            String d = name.substring(i + 1, i + 9);
            String t = name.substring(i + 10, i + 14);
            return d.substring(4, 6) + "-" + d.substring(6, 8) + " " + t.substring(0, 2) + ":" + t.substring(2, 4);
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * Groups the settings by category in the order their categories first appear, and draws one
     * card per setting with its control on the right.
     */
    private int pageServerSettings(CompoundTag s, int y) {
        y = title("Server settings", y);
        boolean edit = s.getBooleanOr("canEdit", false);
        if (!edit) {
            text("Read-only: only operators can change these settings.", contentX, y, Theme.AMBER);
            y += LINE + 3;
        }
        ListTag settings = s.getListOrEmpty("settings");
        // LinkedHashMap keeps categories in the order of their first setting, so the server's list
        // order is kept.
        Map<String, List<CompoundTag>> byCategory = new LinkedHashMap<>();
        for (int i = 0; i < settings.size(); i++) {
            CompoundTag t = settings.getCompoundOrEmpty(i);
            byCategory.computeIfAbsent(t.getStringOr("category", ""), k -> new ArrayList<>()).add(t);
        }
        // Description width leaves room for the 150 px control and a padding.
        int controlW = 150;
        int textW = contentW - 2 * PAD - controlW - PAD;
        for (var e : byCategory.entrySet()) {
            text(e.getKey().toUpperCase(), contentX, y + 2, Theme.DIM);
            y += LINE + 3;
            for (CompoundTag t : e.getValue()) {
                String desc = t.getStringOr("desc", "");
                // At least 36 px so the control and its range hint fit even for a one-line
                // description.
                int h = Math.max(36, 20 + wrapLines(desc, textW) * 10 + 4);
                card(contentX, y, contentW, h);
                text(t.getStringOr("label", ""), contentX + PAD, y + 6, Theme.TEXT);
                wrapped(desc, contentX + PAD, y + 18, textW, Theme.MUTED);
                settingControl(t, contentX + contentW - PAD - controlW, y + 6, controlW, edit);
                // Cards are GAP-2 apart here, tighter than on the other server pages.
                y += h + GAP - 2;
            }
            y += GAP - 2;
        }
        text("Saved on the server in config/torvatia.json.", contentX, y + 2, Theme.DIM);
        return y + LINE + 3;
    }

    /** Control for a server setting: toggle for booleans, spinners otherwise. */
    private void settingControl(CompoundTag t, int x, int y, int w, boolean edit) {
        // The draft key is set. plus the setting key, so each setting keeps its own typed value.
        String key = t.getStringOr("key", "");
        String tip = edit ? null : "Operator required";
        // BOOL settings get an On or Off label and a switch; every other type is treated as an
        // integer with min and max.
        if (t.getStringOr("type", "").equals("BOOL")) {
            boolean v = t.getBooleanOr("value", false);
            text(v ? "On" : "Off", x + w - 36 - font.width(v ? "On" : "Off"),
                    y + 3, v ? Theme.GREEN : Theme.MUTED);
            toggle(x + w - 28, y, v, edit, tip, nv -> TorvatiaClient.sendAction("set", key, Boolean.toString(nv)));
            return;
        }
        // Missing bounds read as 0, which disables both steppers when the value is also 0.
        int min = t.getIntOr("min", 0);
        int max = t.getIntOr("max", 0);
        int value = t.getIntOr("value", 0);
        // zero, when present, names what a value of 0 means; it replaces the unit text and is
        // added to the tooltip.
        String zero = t.contains("zero") ? t.getStringOr("zero", "") : null;
        // Minus and plus send the value one step away, clamped to the range, and are disabled at
        // the limits.
        button(x, y, 16, "-", Widgets.Style.NEUTRAL, edit && value > min, tip,
                () -> TorvatiaClient.sendAction("set", key, Integer.toString(Math.max(min, value - 1))));
        // The field takes the width left after the minus, plus and Set buttons, 3 px from each
        // button; with w 150 it is 71 px.
        Widgets.NumberField f = numberField("set." + key, x + 19, y, w - 19 - 22 - 38,
                min, max, Integer.toString(value), edit,
                v -> TorvatiaClient.sendAction("set", key, Integer.toString(v)));
        if (f != null) {
            f.setTooltip(Tooltip.create(
                    Component.literal(min + " to " + max + (zero != null ? " (0 = " + zero + ")" : "")
                            + ". Type a value and press Enter.")));
        }
        button(x + w - 19 - 38, y, 16, "+", Widgets.Style.NEUTRAL, edit && value < max, tip,
                () -> TorvatiaClient.sendAction("set", key, Integer.toString(Math.min(max, value + 1))));
        // Set commits the typed draft; a value outside the range or unparsable text is ignored and
        // the draft stays, so the user can correct it.
        button(x + w - 36, y, 36, "Set", Widgets.Style.PRIMARY, edit, tip, () -> {
            // Without a draft the current value is resent.
            String raw = drafts.getOrDefault("set." + key, Integer.toString(value));
            int v = parseOr(raw, value);
            if (v >= min && v <= max) {
                TorvatiaClient.sendAction("set", key, Integer.toString(v));
                drafts.remove("set." + key);
            }
        });
        //unit left of the controls, range hint under them
        String shown = value == 0 && zero != null ? zero : t.getStringOr("unit", "");
        // Unit or zero name is right-aligned 4 px left of the minus button.
        if (!shown.isEmpty()) {
            text(shown, x - 4 - font.width(shown), y + 4, Theme.DIM);
        }
        // Range hint goes under the field, 18 px below the control row.
        text(min + "-" + max, x + 19, y + 18, Theme.DIM);
    }

    /** Number field whose draft survives widget rebuilds. */
    private Widgets.NumberField numberField(String draftKey, int x, int y, int w, int min, int max,
                                            String initial, boolean enabled, Consumer<Integer> onSubmit) {
        // Only 16 px rows fully in view get a field, like add(); this builds the field directly
        // because it returns it.
        if (pass != Pass.LAYOUT || !visible(y, 16)) {
            return null;
        }
        // A draft left from an earlier rebuild wins over the initial value, so typing survives
        // tick and scroll rebuilds.
        String text = drafts.getOrDefault(draftKey, initial);
        // Every text change is stored as the draft; on submit, the draft is removed only when
        // there is a handler to receive the value.
        Widgets.NumberField f = new Widgets.NumberField(font, x, y, w, 16, min, max, text,
                s -> drafts.put(draftKey, s),
                v -> {
                    if (onSubmit != null) {
                        onSubmit.accept(v);
                        drafts.remove(draftKey);
                    }
                });
        // A disabled field is neither editable nor active, so it cannot receive typing or focus by
        // click.
        f.setEditable(enabled);
        f.active = enabled;
        addRenderableWidget(f);
        return f;
    }

    // ---- client pages ----

    private int pageClientOverview(int y) {
        // Built from the local game only, so this page works without Torvatia on the server.
        y = title("This game", y);
        Minecraft mc = Minecraft.getInstance();
        Runtime rt = Runtime.getRuntime();
        // Used memory is total minus free heap; both values are converted to MiB by dividing by
        // 1024*1024.
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long max = rt.maxMemory() / (1024 * 1024);

        // Same four-column split as the dashboard tiles.
        int tileW = (contentW - 3 * GAP) / 4;
        int tileH = 52;
        int x = contentX;
        smallTile(x, y, tileW, tileH, "FPS", Integer.toString(mc.getFps()), Theme.ACCENT);
        x += tileW + GAP;
        smallTile(x, y, tileW, tileH, "MEMORY", Theme.gb(used) + " / " + Theme.gb(max), Theme.AMBER);
        x += tileW + GAP;
        smallTile(x, y, tileW, tileH, "CPU CORES", Integer.toString(rt.availableProcessors()), Theme.VIOLET);
        x += tileW + GAP;
        smallTile(x, y, tileW, tileH, "RENDER DISTANCE", mc.options.renderDistance().get() + " chunks", Theme.GREEN);
        y += tileH + GAP;

        int h = 92;
        card(contentX, y, contentW, h);
        text("Connection", contentX + PAD, y + 6, Theme.TEXT);
        // The integrated server check comes first; multiplayer shows the server entry's name when
        // one is set.
        String where = mc.hasSingleplayerServer() ? "Singleplayer (integrated server)"
                : mc.getCurrentServer() != null ? "Multiplayer - " + mc.getCurrentServer().name : "Multiplayer";
        row("World", where, y + 22);
        row("Torvatia on this game", "v" + Services.PLATFORM.modVersion() + " ("
                + Services.PLATFORM.loaderName() + " " + Services.PLATFORM.minecraftVersion() + ")", y + 36);
        CompoundTag s = state();
        String server = !serverHasMod() ? "Not installed on this server"
                : s == null ? "Connecting..."
                : "v" + s.getStringOr("version", "") + " (" + s.getStringOr("loader", "") + ")";
        row("Torvatia on the server", server, y + 50);
        String access = !serverHasMod() || s == null ? "-"
                : s.getBooleanOr("owner", false) ? "Owner (full access)"
                : s.getBooleanOr("canEdit", false) ? "Operator (full access)" : "Read-only";
        row("Your access", access, y + 64);
        y += h + GAP;

        h = 44;
        card(contentX, y, contentW, h);
        wrapped("Generation happens on the server. In singleplayer, that server runs inside this game, "
                        + "so every server page applies to your world and you can change everything without being an operator.",
                contentX + PAD, y + PAD, contentW - 2 * PAD, Theme.MUTED);
        return y + h;
    }

    /**
     * Two columns: label at PAD, value 140 px further right.
     */
    private void row(String label, String value, int y) {
        text(label, contentX + PAD, y, Theme.MUTED);
        text(value, contentX + PAD + 140, y, Theme.TEXT);
    }

    /**
     * Like tile() without a subtitle or sparkline; the value is drawn lower, at y+22.
     */
    private void smallTile(int x, int y, int w, int h, String label, String value, int color) {
        card(x, y, w, h);
        text(label, x + PAD, y + 6, Theme.DIM);
        if (pass == Pass.FOREGROUND) {
            // Drops to normal size when the value at 1.5x would overflow the tile; a long memory
            // text such as used / max is the usual case.
            float scale = font.width(value) * 1.5f > w - 2 * PAD ? 1.0f : 1.5f;
            Theme.bigText(g, font, value, x + PAD, y + 22, color, scale);
        }
    }

    /**
     * Each control writes straight into the client config and saves it.
     */
    private int pageClientSettings(int y) {
        y = title("Preferences (this game)", y);
        ClientConfig.Data c = ClientConfig.get();

        // prefRow returns the y below its card, so rows stack.
        y = prefRow(y, "Notifications",
                "Show Torvatia notifications as toasts in the corner of the screen.",
                c.toastsEnabled, v -> {
                    c.toastsEnabled = v;
                    ClientConfig.save();
                });
        y = prefRow(y, "HUD overlay",
                "Small always-on panel with chunks/s, tick time and task progress (needs Torvatia on the server).",
                c.hudEnabled, v -> {
                    c.hudEnabled = v;
                    ClientConfig.save();
                });

        //HUD corner
        int h = 34;
        // The corner card shows its current name and a button to cycle it.
        card(contentX, y, contentW, h);
        text("HUD position", contentX + PAD, y + 6, Theme.TEXT);
        text(cornerName(c.hudCorner), contentX + PAD, y + 18, Theme.MUTED);
        // The change is saved without requesting a rebuild, and the label is drawn from the config
        // on each frame, so the new name shows at once.
        button(contentX + contentW - PAD - 90, y + 9, 90, "Change", Widgets.Style.NEUTRAL, true, null, () -> {
            ClientConfig.Corner[] all = ClientConfig.Corner.values();
            // Advances to the next corner and wraps to the first after the last.
            c.hudCorner = all[(c.hudCorner.ordinal() + 1) % all.length];
            ClientConfig.save();
        });
        y += h + GAP - 2;

        //refresh interval
        h = 34;
        // Refresh interval is accepted from 5 to 100 ticks, both by Enter in the field and by the
        // Set button.
        card(contentX, y, contentW, h);
        text("Refresh interval", contentX + PAD, y + 6, Theme.TEXT);
        text("How often the menu and HUD update, in ticks (20 = 1 second). 5 to 100.",
                contentX + PAD, y + 18, Theme.MUTED);
        // The field's submit writes the value and saves; the field itself limits the input to
        // 5..100.
        numberField("client.refresh", contentX + contentW - PAD - 80, y + 9, 40, 5, 100,
                Integer.toString(c.refreshTicks), true, v -> {
                    c.refreshTicks = v;
                    ClientConfig.save();
                });
        // Set reads the draft and commits only a value within 5..100, clearing the draft only
        // then.
        button(contentX + contentW - PAD - 36, y + 9, 36, "Set", Widgets.Style.PRIMARY, true, null, () -> {
            int v = parseOr(drafts.getOrDefault("client.refresh", Integer.toString(c.refreshTicks)), c.refreshTicks);
            if (v >= 5 && v <= 100) {
                c.refreshTicks = v;
                ClientConfig.save();
                drafts.remove("client.refresh");
            }
        });
        y += h + GAP - 2;

        h = LINE * 2 + 8;
        card(contentX, y, contentW, h);
        text("Open the menu: K key (change it in Options > Controls) or /torvatia",
                contentX + PAD, y + LINE, Theme.MUTED);
        y += h + GAP - 2;

        text("Saved in config/torvatia-client.json. These preferences never need operator rights.",
                contentX, y + 2, Theme.DIM);
        return y + LINE + 3;
    }

    /**
     * Height is at least LINE*2+8 = 30 px; the description wraps in the width left of the 40 px
     * toggle column.
     */
    private int prefRow(int y, String label, String desc, boolean value, Consumer<Boolean> onChange) {
        int textW = contentW - 2 * PAD - 40;
        // Example: a two-line description gives max(30, 20+20+4) = 44 px.
        int h = Math.max(LINE * 2 + 8, 20 + wrapLines(desc, textW) * 10 + 4);
        card(contentX, y, contentW, h);
        text(label, contentX + PAD, y + 6, Theme.TEXT);
        wrapped(desc, contentX + PAD, y + 18, textW, Theme.MUTED);
        toggle(contentX + contentW - PAD - 28, y + 8, value, true, null, onChange);
        return y + h + GAP - 2;
    }

    /**
     * The switch covers the four corners handled here; each maps to its display name.
     */
    private static String cornerName(ClientConfig.Corner c) {
        return switch (c) {
            case TOP_LEFT -> "Top left";
            case TOP_RIGHT -> "Top right";
            case BOTTOM_LEFT -> "Bottom left";
            case BOTTOM_RIGHT -> "Bottom right";
        };
    }

    /**
     * Header card with version, description, icon and loader line, then a credits card.
     */
    private int pageAbout(int y) {
        y = title("About Torvatia", y);
        String body = "Torvatia spreads Minecraft's work across every CPU core, starting with chunk generation, "
                + "and ships with the tools to measure the gain yourself: stage profiler, A/B benchmark "
                + "and parity fingerprint.";
        // 20 px title, wrapped body, then 52 px for the three lines below it.
        int h = 20 + wrapLines(body, contentW - 2 * PAD) * 10 + 52;
        card(contentX, y, contentW, h);
        if (pass == Pass.FOREGROUND) {
            g.blit(RenderPipelines.GUI_TEXTURED, ICON, contentX + contentW - PAD - 40, y + PAD, 0.0F, 0.0F, 40, 40,
                    128, 128, 128, 128);
        }
        text("Torvatia v" + Services.PLATFORM.modVersion(), contentX + PAD, y + 6, Theme.TEXT);
        // The body wraps 50 px narrower so it never runs under the 40 px icon.
        int ty = wrapped(body, contentX + PAD, y + 20, contentW - 2 * PAD - 50, Theme.MUTED);
        text("Author: Mira Solden", contentX + PAD, ty + PAD, Theme.TEXT);
        text("License: MIT", contentX + PAD, ty + 20, Theme.MUTED);
        text("Loader: " + Services.PLATFORM.loaderName() + " - Minecraft "
                + Services.PLATFORM.minecraftVersion(), contentX + PAD, ty + 32, Theme.MUTED);
        y += h + GAP;

        // Credits card height follows the wrapped text plus title and padding.
        String credits = "Parallel stages follow the thread-safety analysis of Paper/Moonrise (Tavrin Holt). "
                + "Pre-generation is inspired by NeoForge's /neoforge generate and fabric-chunkpregenerator.";
        h = 20 + wrapLines(credits, contentW - 2 * PAD) * 10 + 4;
        card(contentX, y, contentW, h);
        text("Credits", contentX + PAD, y + 6, Theme.TEXT);
        wrapped(credits, contentX + PAD, y + 20, contentW - 2 * PAD, Theme.MUTED);
        return y + h;
    }

    // ---- small helpers ----

    private static int statusColor(String status) {
        // Unknown statuses, OFF included, fall back to the muted color.
        return switch (status) {
            case "ACTIVE", "READY" -> Theme.GREEN;
            case "PLANNED" -> Theme.AMBER;
            case "BLOCKED" -> Theme.RED;
            default -> Theme.MUTED;
        };
    }

    /**
     * Unknown levels are drawn in the normal text color.
     */
    private static int levelColor(String level) {
        return switch (level) {
            case "SUCCESS" -> Theme.GREEN;
            case "WARN" -> Theme.AMBER;
            case "ERROR" -> Theme.RED;
            default -> Theme.TEXT;
        };
    }

    /**
     * A null state, a missing key or a missing value all read as false.
     */
    private static boolean settingBool(CompoundTag s, String key) {
        if (s == null) {
            return false;
        }
        ListTag list = s.getListOrEmpty("settings");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompoundOrEmpty(i);
            if (t.getStringOr("key", "").equals(key)) {
                return t.getBooleanOr("value", false);
            }
        }
        return false;
    }

    /**
     * Any failure, a null string included since trim throws on it, gives the default; surrounding
     * spaces are ignored, so " 64 " parses as 64.
     */
    private static int parseOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
