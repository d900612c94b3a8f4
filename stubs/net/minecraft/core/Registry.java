// Stand-in for the game's Registry: values by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * No tags are kept here; entity tags sit in each EntityType instead.
 */
public class Registry<T> {

    private final Map<ResourceLocation, Holder.Reference<T>> entries = new HashMap<>();

    public T register(String id, T value) {
        entries.put(ResourceLocation.tryParse(id), new Holder.Reference<>(value));
        return value;
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id)).map(Holder::value);
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = entries.get(key.location());
        if (holder == null) throw new IllegalStateException("Missing key " + key);
        return holder;
    }
}
