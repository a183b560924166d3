/*
 * Draws a fixed 220 by 32 notification toast with a colored left strip chosen from the level
 * string, and truncates the title and message to fit. The toast manager calls update with the time
 * since the toast became visible, which sets the visibility it reads back; extractRenderState then
 * draws the background, border, strip and two text lines.
 */
package com.torvatia.client;

import com.torvatia.client.ui.Theme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;

/**
 * Toast for Torvatia notifications on the client, with a colored strip by level.
 */
public final class PolyToast implements Toast {
  private static final long DURATION_MS = 5000L;
  private final String title;
  private final String message;
  private final int color;

  public PolyToast(String level, String title, String message) {
    this.title = title;
    this.message = message;
    // Only the exact uppercase names match; any other level, such as "INFO", gets the accent
    // color.
    this.color = switch (level) {
      case "SUCCESS" -> Theme.GREEN;
      case "WARN" -> Theme.AMBER;
      case "ERROR" -> Theme.RED;
      default -> Theme.ACCENT;
    };
  }

  @Override
  public int width() {
    return 220;
  }

  @Override
  public int height() {
    return 32;
  }

  private Visibility visibility = Visibility.SHOW;

  @Override
  public Visibility getWantedVisibility() {
    return visibility;
  }

  @Override
  public void update(ToastManager toasts, long timeSinceLastVisible) {
    // At 5000 ms or more the toast asks to hide; at 4999 ms it still shows.
    visibility = timeSinceLastVisible >= DURATION_MS
        ? Visibility.HIDE : Visibility.SHOW;
  }

  @Override
  public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, long timeSinceLastVisible) {
    int w = width(), h = height();
    g.fill(0, 0, w, h, 0xF00D1420);
    g.outline(0, 0, w, h, Theme.CARD_BORDER);
    g.fill(0, 0, 3, h, color);
    // Truncate the text so it never touches the border.
    g.text(font, font.plainSubstrByWidth("Torvatia - " + title, w - 14), 9, 6, color, false);
    g.text(font, font.plainSubstrByWidth(message, w - 14), 9, 18, Theme.TEXT, false);
  }
}
