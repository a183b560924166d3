// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

/** The entity types. */
public final class EntityTypes {
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, MobCategory.CREATURE);
    public static final EntityType<Player> PLAYER = register("player", (type, level) -> null, MobCategory.MISC);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC);

    private EntityTypes() {}

    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory,
            MobCategory category) {
        // Not entered in any registry, unlike Minecraft, where each type is registered under its
        // id.
        return new EntityType<>(Identifier.fromNamespaceAndPath("minecraft", name), factory, category);
    }
}
