// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A named action bound to a key; presses are counted until consumed. */
public class KeyMapping {
    /** Every mapping created, so a key press reaches the mappings bound to it. */
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        ALL.add(this);
    }

    /** Counts one press for every mapping bound to this key code. */
    public static void click(int key) {
        for (KeyMapping m : ALL) {
            if (m.type == InputConstants.Type.KEYSYM && m.key == key) {
                synchronized (m) {
                    m.clickCount++;
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    /** Whether this key event is for the bound key. */
    public boolean matches(KeyEvent event) {
        return type == InputConstants.Type.KEYSYM && event.key() == key;
    }

    /** Takes one counted press, if any. */
    public synchronized boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The bound key's name: the character for printable key codes, else its code. */
    public Component getTranslatedKeyMessage() {
        // This stub shows the raw character or "Key " and the code, whereas Minecraft shows the
        // key's translated display name.
        return Component.literal(key > 32 && key < 127 ? String.valueOf((char) key) : "Key " + key);
    }

    /** A group of mappings in the controls screen. */
    public record Category(Identifier id) {
        private static final List<Category> REGISTERED = new ArrayList<>();

        /** Creates a category and adds it to the controls screen's list. */
        public static Category register(Identifier id) {
            Category c = new Category(id);
            synchronized (REGISTERED) {
                REGISTERED.add(c);
            }
            return c;
        }
    }
}
