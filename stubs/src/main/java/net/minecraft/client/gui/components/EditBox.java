// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field with a cursor; every change of the value is reported to the responder. */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            onValueChange();
        }
    }

    /** Replaces the text (cut to the maximum length) and puts the cursor at its end. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange();
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Inserts text at the cursor, as much as the maximum length leaves room for. */
    public void insertText(String text) {
        // This stub applies no character filter, whereas Minecraft's insertText drops characters
        // not allowed in chat and tests the box's filter before changing the value.
        int room = maxLength - value.length();
        String add = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        if (add.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        onValueChange();
    }

    /** Editing keys, only while the field is visible, focused and editable. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused() || !editable) {
            return false;
        }
        // This stub handles only these six keys, whereas Minecraft's EditBox also supports text
        // selection, Ctrl word jumps and the Ctrl+A, C, V and X shortcuts.
        switch (event.key()) {
            case KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    onValueChange();
                }
            }
            case KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    onValueChange();
                }
            }
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KEY_HOME -> cursor = 0;
            case KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Inserts a typed character, only while the field is visible, focused and editable. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || !editable || Character.isISOControl(event.codepoint())) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    /** Puts the cursor at the clicked character. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int column = (int) Math.round((event.x() - getX() - 4) / Font.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(value.length(), column));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        int room = width - 8;
        // Scrolls so the cursor stays inside the field.
        int start = Math.max(0, cursor - room / Font.CHAR_WIDTH);
        String shown = font.plainSubstrByWidth(value.substring(start), room);
        graphics.text(font, shown, x + 4, textY, editable ? textColor : 0xFF707070, true);
        // This stub always draws the cursor while focused, whereas Minecraft's cursor blinks.
        if (isFocused() && editable) {
            int cx = x + 4 + font.width(value.substring(start, cursor));
            graphics.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.literal(getMessage().getString() + ": " + value));
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
