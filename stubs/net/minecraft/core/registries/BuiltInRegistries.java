// Stand-in for the game's BuiltInRegistries: the entity types and the items the mod's config names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {

    public static final Registry<EntityType<?>> ENTITY_TYPE = EntityType.REGISTRY;
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        for (String id : ("rotten_flesh bone coal carrot potato iron_ingot phantom_membrane ender_pearl"
                + " blaze_rod copper_ingot gold_ingot potion iron_sword").split(" ")) {
            ITEM.register(id, new Item("minecraft:" + id));
        }
    }
}
