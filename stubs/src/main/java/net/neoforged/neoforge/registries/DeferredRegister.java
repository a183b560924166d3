// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries for one registry, collected now and added to the registry when the mod's bus registers
 * them.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<String, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private IEventBus modBus;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    /** Adds an entry named namespace:name; its value is made when the registry is filled. */
    public void register(String name, Supplier<? extends T> supplier) {
        // Adding an entry fails as soon as the register is attached to a bus, and this method
        // returns nothing. In NeoForge, adding fails only once RegisterEvent has fired, and the
        // method returns a DeferredHolder.
        if (modBus != null) {
            throw new IllegalStateException("Cannot add entries after the register is attached to a bus");
        }
        if (entries.putIfAbsent(name, supplier) != null) {
            throw new IllegalArgumentException("Duplicate entry " + namespace + ":" + name + " for " + registryKey);
        }
    }

    /** Attaches this register to the mod's bus, which fills the registry at load time. */
    public void register(IEventBus modBus) {
        if (this.modBus != null) {
            throw new IllegalStateException("Already attached to a bus");
        }
        this.modBus = modBus;
        modBus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        entries.forEach((name, value) -> event.register(registryKey, Identifier.fromNamespaceAndPath(namespace, name), value));
    }
}
