// Stand-in for net.minecraft.nbt.Tag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int OBJECT_HEADER = 8, ARRAY_HEADER = 12, OBJECT_REFERENCE = 4, STRING_SIZE = 28;
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;
    int TAG_ANY_NUMERIC = 99;
    int MAX_DEPTH = 512;

    /** write(DataOutput): the payload only. */
    void m_6434_(DataOutput out) throws IOException;
    /** getId */
    byte m_7060_();
    /** copy */
    Tag m_6426_();
    /** sizeInBytes */
    int m_263179_();
    /** getAsString */
    default String m_7916_() { return toString(); }
    /**
     * m_7916_ defaults here to toString, while the game's default renders SNBT through
     * StringTagVisitor.
     */
    default String getAsString() { return m_7916_(); }
    default byte getId() { return m_7060_(); }
    default Tag copy() { return m_6426_(); }
}
