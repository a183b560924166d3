// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/** A kind of entity: its id, spawn group and how to make one. */
public final class EntityType<T extends Entity> {
    private final Identifier id;
    private final EntityFactory<T> factory;
    private final MobCategory category;

    public EntityType(Identifier id, EntityFactory<T> factory, MobCategory category) {
        this.id = id;
        this.factory = factory;
        this.category = category;
    }

    public static Identifier getKey(EntityType<?> type) {
        return type.id;
    }

    public MobCategory getCategory() {
        return category;
    }

    /** A new entity of this type in the level, not yet added to it; null for types made otherwise (players). */
    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType<T> type, Level level);
    }
}
