// Stand-in for the game's EntityType: the mobs the mod and the host name, with their tags as a data pack sets them.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {

    public static final Registry<EntityType<?>> REGISTRY = new Registry<>();

    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", "minecraft:zombies");
    public static final EntityType<LivingEntity> HUSK = register("husk", "minecraft:zombies");
    public static final EntityType<LivingEntity> DROWNED = register("drowned", "minecraft:zombies");
    public static final EntityType<LivingEntity> ZOMBIE_VILLAGER = register("zombie_villager", "minecraft:zombies");
    public static final EntityType<LivingEntity> ZOMBIFIED_PIGLIN = register("zombified_piglin", "minecraft:zombies");
    /**
     * Registered without tags, so unlike in the game it is outside #minecraft:skeletons.
     */
    public static final EntityType<LivingEntity> SKELETON = register("skeleton");
    public static final EntityType<TamableAnimal> WOLF = register("wolf");
    public static final EntityType<Player> PLAYER = register("player");
    public static final EntityType<ItemEntity> ITEM = register("item");

    private final String id;
    private final List<String> tags;

    private EntityType(String id, List<String> tags) {
        this.id = id;
        this.tags = tags;
    }

    private static <T extends Entity> EntityType<T> register(String path, String... tags) {
        EntityType<T> type = new EntityType<>("minecraft:" + path, List.of(tags));
        REGISTRY.register(path, type);
        return type;
    }

    /**
     * Checks the type's fixed tag list by id text, where the game resolves tags bound from data
     * packs.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag.location().toString());
    }

    @Override
    public String toString() {
        return id;
    }
}
