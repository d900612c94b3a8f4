// Stand-in for the game's TagParser: SNBT read by adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;

import net.kyori.adventure.nbt.TagStringIO;

public final class TagParser {

    public static CompoundTag parseTag(String snbt) throws IOException {
        return new CompoundTag(TagStringIO.get().asCompound(snbt));
    }
}
