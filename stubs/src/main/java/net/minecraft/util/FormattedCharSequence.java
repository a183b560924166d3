// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.util;

import java.util.List;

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

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }
}
