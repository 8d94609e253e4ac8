// Stand-in for net.minecraftforge.common.capabilities.ICapabilitySerializable (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.capabilities;

import net.minecraft.nbt.Tag;
import net.minecraftforge.common.util.INBTSerializable;

public interface ICapabilitySerializable<T extends Tag> extends ICapabilityProvider, INBTSerializable<T> {
}
