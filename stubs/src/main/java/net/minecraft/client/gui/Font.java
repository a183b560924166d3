// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A fixed-width font: every character is {@link #CHAR_WIDTH} GUI pixels wide (glyph plus spacing)
 * and {@link #GLYPH_HEIGHT} high, and {@link GuiGraphicsExtractor} draws it in those cells.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public static final int GLYPH_HEIGHT = 8;

    public int width(String text) {
        // Minecraft sums each glyph's own advance, but this stub counts every code point as
        // CHAR_WIDTH, so widths differ from the game's.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** The longest start of {@code text} that is at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps the text into lines at most {@code maxWidth} wide; words too long are cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Every line gets only the top component's style in this stub, whereas Minecraft keeps
        // each part's own style when splitting.
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.codePointCount(0, rest.length()) > maxChars) {
                int limit = rest.offsetByCodePoints(0, maxChars);
                int space = rest.lastIndexOf(' ', limit);
                if (space > 0) {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, space), text.getStyle()));
                    rest = rest.substring(space + 1);
                } else {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, limit), text.getStyle()));
                    rest = rest.substring(limit);
                }
            }
            lines.add(FormattedCharSequence.forward(rest, text.getStyle()));
        }
        return lines;
    }
}
