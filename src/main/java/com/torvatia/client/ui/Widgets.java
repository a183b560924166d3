/*
 * Three flat GUI widgets share Theme's colours. FlatButton runs a Runnable on click and draws
 * itself according to one of five styles. Toggle holds its own boolean, flips it on each click and
 * passes the new value to a callback. NumberField is an EditBox that accepts only digits, turns
 * its text red while the value lies outside its range, and hands the parsed integer to a callback
 * when submit() runs or Enter is pressed.
 */
package com.torvatia.client.ui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Flat widgets shared by the screens. */
public final class Widgets {
    private Widgets() {}

    /**
     * NAV and NAV_SELECTED draw left-aligned sidebar entries; the other styles draw centred
     * buttons, and NEUTRAL is handled by the switch's default branch.
     */
    public enum Style { PRIMARY, NEUTRAL, DANGER, NAV, NAV_SELECTED }

    /** A flat, roundless button. */
    public static final class FlatButton extends AbstractWidget {
        private final Runnable action;
        private final Style style;

        public FlatButton(int x, int y, int w, int h, String label, Style style, Runnable action) {
            super(x, y, w, h, Component.literal(label));
            this.action = action;
            this.style = style;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            this.action.run();
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.getInstance().font;
            // Hover styling applies only while the widget is active, so a disabled button never
            // lights up under the mouse or when focused.
            boolean hover = isHoveredOrFocused() && this.active;
            int bg;
            int border;
            int text;
            switch (this.style) {
                case PRIMARY -> { bg = hover ? 0xFF0891B2 : Theme.ACCENT_DARK; border = Theme.ACCENT; text = 0xFFFFFFFF; }
                case DANGER -> { bg = hover ? 0xFF991B1B : 0xFF7F1D1D; border = Theme.RED; text = 0xFFFFFFFF; }
                case NAV -> { bg = hover ? 0xFF16233A : 0x00000000; border = 0; text = hover ? Theme.TEXT : Theme.MUTED; }
                case NAV_SELECTED -> { bg = 0xFF16304A; border = 0; text = 0xFFFFFFFF; }
                default -> { bg = hover ? Theme.CARD_BORDER : 0xFF1A2638; border = 0xFF2C3E5A; text = Theme.TEXT; }
            }
            // A disabled button replaces whatever colours its style picked, so every style looks
            // the same when inactive.
            if (!this.active) {
                bg = 0xFF141C28;
                border = 0xFF1E2B40;
                text = Theme.DIM;
            }
            int x = this.getX();
            int y = this.getY();
            int w = this.getWidth();
            int h = this.getHeight();
            // The fill and the outline are skipped when their alpha byte is 0; this is how an
            // unhovered NAV entry (bg 0x00000000) and the border-less NAV styles (border 0) stay
            // invisible.
            if ((bg >>> 24) != 0) {
                g.fill(x, y, x + w, y + h, bg);
            }
            if ((border >>> 24) != 0) {
                g.outline(x, y, w, h, border);
            }
            // A selected navigation entry gets a 2-pixel accent stripe on its left edge, drawn
            // over the background.
            if (this.style == Style.NAV_SELECTED) {
                g.fill(x, y, x + 2, y + h, Theme.ACCENT);
            }
            String label = this.getMessage().getString();
            // Navigation labels reserve 10 pixels (8 of left inset plus margin) and centred labels
            // reserve 6, so the text never touches the edges.
            int maxW = w - (this.style == Style.NAV || this.style == Style.NAV_SELECTED ? 10 : 6);
            if (font.width(label) > maxW) {
                // An over-long label is cut to the widest prefix that still leaves room for "..",
                // and then the dots are appended, so the result fits within maxW.
                label = font.plainSubstrByWidth(label, Math.max(0, maxW - font.width("..")))  + "..";
            }
            if (this.style == Style.NAV || this.style == Style.NAV_SELECTED) {
                // (h - 8) / 2 centres an 8-pixel-tall line vertically; on a 20-pixel button the
                // text starts 6 pixels down.
                g.text(font, label, x + 8, y + (h - 8) / 2, text, false);
            } else {
                g.text(font, label, x + (w - font.width(label)) / 2, y + (h - 8) / 2, text, false);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }

    /** A flat on/off toggle; clicking flips it and reports the new value. */
    public static final class Toggle extends AbstractWidget {
        private boolean value;
        private final Consumer<Boolean> onChange;

        public Toggle(int x, int y, boolean value, String narration, Consumer<Boolean> onChange) {
            // The size is fixed at 28x14; the text is used only for narration and defaults to
            // "Toggle" when null.
            super(x, y, 28, 14, Component.literal(narration == null ? "Toggle" : narration));
            this.value = value;
            this.onChange = onChange;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // The value is flipped before the callback runs, so onChange always receives the new
            // state.
            this.value = !this.value;
            this.onChange.accept(this.value);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            int w = this.getWidth();
            int h = this.getHeight();
            // When on, the toggle uses the accent colours, in a muted form if disabled. When off,
            // the track and border look the same whether or not the toggle is active.
            int track = this.value ? (this.active ? Theme.ACCENT_DARK : 0xFF1F3B47) : 0xFF1A2638;
            int border = this.value ? (this.active ? Theme.ACCENT : 0xFF2B4F5C) : 0xFF2C3E5A;
            if (this.isHoveredOrFocused() && this.active) {
                border = 0xFFFFFFFF;
            }
            g.fill(x, y, x + w, y + h, track);
            g.outline(x, y, w, h, border);
            // The 10-pixel knob sits 2 pixels from the right edge when on and 2 from the left when
            // off; with w=28 that is x+16..x+26 or x+2..x+12.
            int knobX = this.value ? x + w - 12 : x + 2;
            int knob = this.active ? Theme.TEXT : Theme.DIM;
            // The knob is inset 2 pixels top and bottom, so on the 14-pixel track it is 10 pixels
            // tall.
            g.fill(knobX, y + 2, knobX + 10, y + h - 2, knob);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }

    /** A small value editor that turns red when out of [min,max]; submit() applies the value. */
    public static final class NumberField extends EditBox {
        /**
         * min and max are inclusive bounds, checked each time isValid runs, not stored per value.
         */
        private final int min;
        private final int max;
        private final Consumer<Integer> onSubmit;

        public NumberField(Font font, int x, int y, int w, int h, int min, int max, String initial,
                Consumer<String> onEdit, Consumer<Integer> onSubmit) {
            super(font, x, y, w, h, Component.literal("value"));
            this.min = min;
            this.max = max;
            this.onSubmit = onSubmit;
            // Seven characters allow values up to 9999999, and they also keep every accepted
            // string within int range for parseInt.
            this.setMaxLength(7);
            // The initial value is set before the responder is installed, so it does not trigger
            // onEdit; the colour for that starting text is set separately at the end of the
            // constructor.
            this.setValue(initial);
            this.setResponder(s -> {
                // Each edit recolours the text from the current value and then forwards the raw
                // string to onEdit, if one was given.
                this.setTextColor(this.isValid() ? 0xFFE0E0E0 : Theme.RED);
                if (onEdit != null) {
                    onEdit.accept(s);
                }
            });
            this.setTextColor(this.isValid() ? 0xFFE0E0E0 : Theme.RED);
        }

        /**
         * An empty or non-numeric string fails to parse and counts as invalid, just like a number
         * outside [min, max].
         */
        public boolean isValid() {
            try {
                int v = Integer.parseInt(this.getValue());
                return v >= this.min && v <= this.max;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        @Override
        public void insertText(String input) {
            // Every non-digit is stripped from typed or pasted input, so "1a2" inserts "12" and a
            // minus sign cannot be entered.
            super.insertText(input.replaceAll("\\D", ""));
        }

        /**
         * Invalid text is ignored without any message; the red text colour is the only sign that
         * nothing was applied.
         */
        public void submit() {
            if (this.isValid()) {
                this.onSubmit.accept(Integer.parseInt(this.getValue()));
            }
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Enter and keypad Enter (GLFW 257 and 335) submit only while the field is focused and
            // consume the event; all other keys go to normal editing.
            if ((event.key() == 257 || event.key() == 335) && this.isFocused()) {
                this.submit();
                return true;
            }
            return super.keyPressed(event);
        }
    }
}
