package com.torvatia.client;

import com.torvatia.client.ui.PolyScreen;
import com.torvatia.client.ui.Theme;
import com.torvatia.network.ClientBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.nbt.CompoundTag;

/**
 * Optional HUD: a compact panel in a corner of the screen.
 * Rendered from the shared {@link ClientBridge} state, only when that state
 * comes from a Torvatia server.
 */
public final class HudOverlay {
  private HudOverlay() {}

  /** How many times the client called {@link #extractRenderState}. */
  public static volatile int renderCalls = 0;

  public static void extractRenderState(GuiGraphicsExtractor graphics) {
    // Counted on every call, including those that return early below.
    renderCalls++;
    Minecraft mc = Minecraft.getInstance();
    if (!ClientConfig.get().hudEnabled || mc.gui.hud.isHidden() || mc.player == null) return;
    if (mc.gui.screen() instanceof PolyScreen) return; // the menu covers the HUD
    CompoundTag s = ClientBridge.hudState();
    // Draws nothing until the server has sent a state, allows viewing, and has the Torvatia
    // channel.
    if (s == null || !s.getBooleanOr("canView", false) || !TorvatiaClient.serverHasTorvatia()) return;

    Font font = mc.font;
    // Compact: draw at 75% of the GUI scale, rounded to a whole number (at least 1),
    // applied as a float scale on the pose.
    final double guiScale = mc.getWindow().getGuiScale();
    // Example: GUI scale 3 rounds 2.25 to 2, so the scale is 0.667. Scale 2 rounds 1.5 to 2,
    // giving 1.0, so nothing shrinks. Scale 1 is held at 1.0 by the minimum.
    final float scale = (float) (Math.max(1L, Math.round(guiScale * 0.75)) / guiScale);

    double tpsVal = s.getDoubleOr("tps", 0);
    String tps = String.format("%.1f TPS", tpsVal);
    // Green at 19.5 TPS and above, amber from 15, red below.
    int tpsCol = tpsVal >= 19.5 ? Theme.GREEN : tpsVal >= 15 ? Theme.AMBER : Theme.RED;

    String gen = String.format("%s gen %.1f/s - %d total",
        s.getBooleanOr("genTorvatia", false) ? "Torvatia" : "Vanilla",
        s.getDoubleOr("cps1", 0), s.getLongOr("chunksGenerated", 0));
    double cpu = s.getDoubleOr("cpu", 0);
    // A negative CPU value means unknown and is shown as "?". Otherwise it is a fraction, so 0.42
    // shows "42%".
    String tick = String.format("%.1f ms - CPU %s", s.getDoubleOr("mspt", 0), cpu < 0 ? "?" : String.format("%.0f%%", cpu * 100));

    boolean task = s.getBooleanOr("taskRunning", false);
    CompoundTag t = s.getCompoundOrEmpty("task");
    String taskLine = task
        ? String.format("%s %.0f%%", s.getBooleanOr("benchRunning", false) ? "Benchmark" : "Pre-gen", t.getDoubleOr("fraction", 0) * 100)
        : null;

    // Fits the title, a 10 px gap and TPS on one row, and the two text lines, with 5 px of padding
    // on each side.
    int w = Math.max(font.width("Torvatia") + 10 + font.width(tps), Math.max(font.width(gen), font.width(tick))) + 10;
    if (taskLine != null) w = Math.max(w, font.width(taskLine) + 10);
    // Three rows take 34 px. The task row adds 15 px for its text at 34 and its 2 px bar at 44.
    int h = 34 + (taskLine != null ? 15 : 0);
    // Screen size and margins expressed in scaled pixels.
    int sw = (int) (graphics.guiWidth() / scale), sh = (int) (graphics.guiHeight() / scale);
    int x = switch (ClientConfig.get().hudCorner) {
      case TOP_LEFT, BOTTOM_LEFT -> 4;
      default -> sw - w - 4;
    };
    int y = switch (ClientConfig.get().hudCorner) {
      case TOP_LEFT, TOP_RIGHT -> 4;
      default -> sh - h - 4;
    };

    // Paired with popMatrix below, so the scale does not apply to rendering that comes after the
    // HUD.
    graphics.pose().pushMatrix();
    graphics.pose().scale(scale, scale);

    graphics.fill(x, y, x + w, y + h, 0xB00D1420);
    graphics.fill(x, y, x + 2, y + h, Theme.ACCENT);
    graphics.text(font, "Torvatia", x + 5, y + 3, Theme.ACCENT, false);
    graphics.text(font, tps, x + w - 5 - font.width(tps), y + 3, tpsCol, false);
    graphics.text(font, gen, x + 5, y + 13, Theme.TEXT, false);
    graphics.text(font, tick, x + 5, y + 23, Theme.MUTED, false);
    if (taskLine != null) {
      graphics.text(font, taskLine, x + 5, y + 34, Theme.AMBER, false);
      Theme.bar(graphics, x + 5, y + 44, w - 10, 2, t.getDoubleOr("fraction", 0), Theme.AMBER);
    }

    graphics.pose().popMatrix();
  }
}
