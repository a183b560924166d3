// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Queues toasts and shows up to {@link #MAX_VISIBLE} at once, stacked in the top-right corner. */
public class ToastManager {
    private static final int MAX_VISIBLE = 5;

    private final Deque<Toast> queued = new ArrayDeque<>();
    private final List<Shown> visible = new ArrayList<>();

    private record Shown(Toast toast, long since) {}

    public synchronized void addToast(Toast toast) {
        queued.add(toast);
    }

    /** The toasts on screen now, oldest first. */
    public synchronized List<Toast> visibleToasts() {
        return visible.stream().map(Shown::toast).toList();
    }

    /** Updates the toasts, drops those that want to hide, and draws the rest. */
    public synchronized void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        long now = System.currentTimeMillis();
        // Counts toasts, not slots: Minecraft gives each toast one 32-pixel slot per 32 pixels of
        // its height, so a tall toast there takes several of its five.
        while (visible.size() < MAX_VISIBLE && !queued.isEmpty()) {
            visible.add(new Shown(queued.poll(), now));
        }
        int y = 0;
        for (Iterator<Shown> it = visible.iterator(); it.hasNext(); ) {
            Shown s = it.next();
            long age = now - s.since();
            s.toast().update(this, age);
            if (s.toast().getWantedVisibility() == Toast.Visibility.HIDE) {
                it.remove();
                continue;
            }
            graphics.pose().pushMatrix();
            graphics.pose().translate(graphics.guiWidth() - s.toast().width(), y);
            s.toast().extractRenderState(graphics, font, age);
            graphics.pose().popMatrix();
            y += s.toast().height();
        }
    }
}
