/*
 * Loads PLATFORM once, during class initialisation, through ServiceLoader with this class's
 * loader. The first implementation found wins, and finding none throws IllegalStateException from
 * the static initialiser.
 */
package com.torvatia.platform;

import java.util.ServiceLoader;

/**
 * Finds the loader's {@link Platform}. Each loader's jar lists its one implementation in
 * META-INF/services/com.torvatia.platform.Platform.
 */
public final class Services {
    public static final Platform PLATFORM = load(Platform.class);

    private Services() {
    }

    private static <T> T load(Class<T> type) {
        return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + type.getName() + " for this loader"));
    }
}
