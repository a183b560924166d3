// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The bus of one event type: listeners are called in the order they were added. */
public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    private EventBus() {
    }

    public static <T> EventBus<T> create(Class<T> eventType) {
        return new EventBus<>();
    }

    public void addListener(Consumer<T> listener) {
        // No priorities here: listeners just run in the order they were added, unlike Forge's
        // prioritised bus.
        listeners.add(listener);
    }

    /** Calls every listener with the event. */
    public void post(T event) {
        for (Consumer<T> listener : listeners) {
            listener.accept(event);
        }
    }
}
