// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A styled character sequence, as laid out for display (one line of split text). */
@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every character to the sink; false if the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
