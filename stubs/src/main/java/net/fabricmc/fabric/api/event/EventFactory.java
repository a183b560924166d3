// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Creates events. */
public final class EventFactory {
    private EventFactory() {
    }

    /**
     * An event whose invoker is built by {@code invokerFactory} from the array of its listeners,
     * rebuilt each time a listener is added.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
