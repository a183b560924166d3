// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** Immutable text style; unset values are inherited from the parent component. */
public final class Style {
    public static final Style EMPTY = new Style(null, null);

    @Nullable
    private final Integer color;
    @Nullable
    private final Boolean italic;

    private Style(@Nullable Integer color, @Nullable Boolean italic) {
        this.color = color;
        this.italic = italic;
    }

    /** RGB colour, or null when unset. */
    @Nullable
    public Integer getColor() {
        return color;
    }

    public boolean isEmpty() {
        return color == null && italic == null;
    }

    public Style withColor(@Nullable ChatFormatting format) {
        return new Style(format == null ? null : format.getColor(), italic);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return new Style(color, italic);
    }

    /** This style with the format applied on top. */
    public Style applyFormat(ChatFormatting format) {
        // Only a format's colour is applied here. In Minecraft, ITALIC, BOLD and the other flag
        // formats set their flag and RESET gives the empty style, but in this stub they return
        // this style unchanged.
        return format.getColor() != null ? new Style(format.getColor(), italic) : this;
    }

    /** This style's set values over the parent's. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, italic != null ? italic : parent.italic);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(italic, s.italic);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, italic);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", italic=" + italic + "}";
    }
}
