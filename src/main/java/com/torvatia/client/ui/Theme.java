/*
 * Fixed ARGB colour constants and static helpers that draw cards, status pills, progress bars,
 * sparklines and scaled text through a GuiGraphicsExtractor, plus two formatters for memory sizes
 * and durations. The helpers keep no state, so they can be called in any order within a render
 * pass.
 */
package com.torvatia.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Shared colours and small ARGB drawing helpers. */
public final class Theme {
    private Theme() {}

    /**
     * Colours are 0xAARRGGBB with alpha in the top byte, so BACKDROP's 0xC0 draws it partly
     * see-through over the world, while the 0xF2 panels are almost opaque.
     */
    public static final int BACKDROP = 0xC0050A12;
    public static final int PANEL = 0xF20D1420;
    public static final int SIDEBAR = 0xF2090F19;
    public static final int CARD = 0xFF141F30;
    public static final int CARD_BORDER = 0xFF22324A;
    public static final int DIVIDER = 0xFF1E2B40;
    public static final int TEXT = 0xFFE2E8F0;
    public static final int MUTED = 0xFF94A3B8;
    public static final int DIM = 0xFF64748B;
    public static final int ACCENT = 0xFF22D3EE;
    public static final int ACCENT_DARK = 0xFF0E7490;
    public static final int AMBER = 0xFFF59E0B;
    public static final int GREEN = 0xFF34D399;
    public static final int RED = 0xFFF87171;
    public static final int VIOLET = 0xFFA78BFA;

    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, CARD);
        g.outline(x, y, w, h, CARD_BORDER);
    }

    /** Draw a small status pill; returns its width. */
    public static int pill(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color) {
        // The pill is the text width plus 4 pixels of padding on each side, and its height is
        // fixed at 11.
        int w = font.width(text) + 8;
        // The background keeps the RGB of color and swaps its alpha for 0x33, so it is a faint
        // tint of the same hue; a 1-pixel full-colour stripe marks the left edge.
        int bg = (color & 0x00FFFFFF) | 0x33000000;
        g.fill(x, y, x + w, y + 11, bg);
        g.fill(x, y, x + 1, y + 11, color);
        g.text(font, text, x + 4, y + 2, color, false);
        return w;
    }

    /** Flat progress bar. fraction is clamped to [0,1]. */
    public static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, double fraction, int color) {
        fraction = Math.max(0, Math.min(1, fraction));
        g.fill(x, y, x + w, y + h, 0xFF0A111C);
        // The filled width is rounded, so w=100 and fraction=0.345 fill 35 pixels; because of the
        // clamp above, out-of-range fractions draw an empty or a full bar.
        g.fill(x, y, x + (int) Math.round(w * fraction), y + h, color);
    }

    /** Flat sparkline; minMax is the lowest value the axis maximum may take. */
    public static void sparkline(GuiGraphicsExtractor g, int x, int y, int w, int h, int[] values, int minMax, int color) {
        g.fill(x, y, x + w, y + h, 0x40000000);
        if (values == null || values.length < 2) {
            return;
        }
        // Starting max at minMax keeps a series of small values from stretching to full height:
        // with minMax=100 and every value at 20, the bars fill only a fifth of the box.
        int max = minMax;
        for (int v : values) {
            max = Math.max(max, v);
        }
        int n = values.length;
        int fill = (color & 0x00FFFFFF) | 0x40000000;
        for (int i = 0; i < w; i++) {
            // Each pixel column is mapped evenly onto the samples, with the first column on
            // values[0] and the last on values[n-1]; with w=100 and n=11, column 99 reads 99*10/99
            // = 10. The long cast keeps i*(n-1) from overflowing, and Math.max(1, w-1) avoids
            // dividing by zero when w is 1.
            int idx = (int) ((long) i * (n - 1) / Math.max(1, w - 1));
            int v = values[idx];
            // For example, v=50, max=100 and h=21 give round(0.5*20) = 10 pixels. A column of
            // height 0 is skipped, and the next two fills draw a translucent body with a solid
            // 1-pixel cap on top.
            int bh = (int) Math.round((double) v / max * (h - 1));
            if (bh > 0) {
                g.fill(x + i, y + h - bh, x + i + 1, y + h, fill);
                g.fill(x + i, y + h - bh, x + i + 1, y + h - bh + 1, color);
            }
        }
    }

    public static void bigText(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, float scale) {
        // The push/translate/scale/pop sequence scales the text around (x, y) rather than around
        // the screen origin, then restores the pose so that later drawing is not scaled.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, true);
        g.pose().popMatrix();
    }

    /**
     * Megabytes are divided by 1024 and shown with one decimal place, so 1536 becomes "1.5 GB";
     * the decimal separator follows the default locale.
     */
    public static String gb(long mb) { return String.format("%.1f GB", mb / 1024.0); }

    public static String duration(double seconds) {
        long t = Math.round(seconds);
        // The input is rounded to whole seconds first, so 125.4 gives "2m 5s" and 3725 gives "1h
        // 2m"; once the value reaches an hour, the seconds are dropped.
        if (t < 60) return t + "s";
        if (t < 3600) return (t / 60) + "m " + (t % 60) + "s";
        return (t / 3600) + "h " + ((t % 3600) / 60) + "m";
    }
}
