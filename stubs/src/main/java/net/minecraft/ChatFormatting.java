// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft;

import javax.annotation.Nullable;

/** Chat colours, with their RGB value. */
public enum ChatFormatting {
    AQUA(0x55FFFF),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    GOLD(0xFFAA00),
    WHITE(0xFFFFFF);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for a format that is not a colour. */
    @Nullable
    public Integer getColor() {
        // Never null in this stub, which defines only colours, whereas Minecraft's format codes
        // such as BOLD give null.
        return color;
    }
}
