/*
 * Gives tests one shared game client, plus helpers that work on its open screen. widgets copies
 * the open screen's children inside a client call, button picks one of them by its label text,
 * click sends a text click command to that widget's centre, and field reads a private field by
 * reflection.
 */
package com.torvatia.fabric;

import host.GameClient;
import host.fabric.FabricClient;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** The one client of a test run: the mod's client side initializes once per game, as in a real launch. */
public final class TestClient {
    public static final GameClient CLIENT = new GameClient(FabricClient::new);

    private TestClient() {
    }

    /** The widgets of the open screen. */
    public static List<AbstractWidget> widgets() {
        return CLIENT.call(() -> {
            Screen screen = CLIENT.minecraft().gui.screen();
            // A closed screen gives an empty list rather than null, and the copy is made inside
            // the call, so later reads don't see the screen's live list.
            return screen == null ? List.<AbstractWidget>of() : List.copyOf(screen.children());
        });
    }

    /** The widget with this label, or null. */
    public static AbstractWidget button(String label) {
        // The label's plain string must match exactly and the first match wins; null means no
        // match, so check it before passing it to click.
        return widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElse(null);
    }

    /** Clicks the middle of a widget, as a player would. */
    public static void click(AbstractWidget w) {
        // Integer division picks the centre: a widget at x 10 with width 41 is clicked at x 30.
        CLIENT.input("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2));
    }

    /** A private field of the mod's screen, for what it lays out but does not expose. */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses, and any
            // reflective failure fails the test as an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
