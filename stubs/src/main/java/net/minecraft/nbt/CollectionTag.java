// Stand-in for net.minecraft.nbt.CollectionTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.util.AbstractList;

/**
 * Declares only getElementType, unlike Minecraft's CollectionTag, which also declares setTag and
 * addTag.
 */
public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    /** getElementType */
    public abstract byte m_7264_();
}
