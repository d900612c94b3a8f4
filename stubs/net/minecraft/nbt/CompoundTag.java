// Stand-in for the game's CompoundTag, holding an adventure-nbt compound.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public final class CompoundTag {

    private final CompoundBinaryTag tag;

    CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    /** A new instance; adventure-nbt's compounds never change, so the contents are shared. */
    public CompoundTag copy() {
        return new CompoundTag(tag);
    }

    /** The tag as SNBT. */
    @Override
    public String toString() {
        try {
            return TagStringIO.get().asString(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
