// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Posted on each mod's bus group once per registry while the game loads, so mods add their entries to it. */
public final class RegisterEvent {
    private static final Map<BusGroup, EventBus<RegisterEvent>> BUSES = new ConcurrentHashMap<>();

    private final MappedRegistry<?> registry;

    public RegisterEvent(MappedRegistry<?> registry) {
        this.registry = registry;
    }

    /** The bus of this event in a mod's bus group. */
    public static EventBus<RegisterEvent> getBus(BusGroup modBusGroup) {
        return BUSES.computeIfAbsent(modBusGroup, g -> EventBus.create(RegisterEvent.class));
    }

    /** Adds the entry when this event is for that registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Identifier name, Supplier<? extends T> value) {
        if (registryKey == registry.key()) ((MappedRegistry<T>) registry).register(ResourceKey.create(registryKey, name), value.get());
    }
}
