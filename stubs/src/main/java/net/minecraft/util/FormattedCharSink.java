// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a formatted text one by one; returns false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
