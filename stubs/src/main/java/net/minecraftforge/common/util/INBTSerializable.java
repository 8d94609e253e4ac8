// Stand-in for net.minecraftforge.common.util.INBTSerializable (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
