// Stand-in for net.minecraft.nbt.NumericTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {}
    /** getAsLong */ public abstract long m_7046_();
    /** getAsInt */ public abstract int m_7047_();
    /** getAsShort */ public short m_7053_() { return (short) m_7047_(); }
    /** getAsByte */ public byte m_7063_() { return (byte) m_7047_(); }
    /** getAsDouble */ public abstract double m_7061_();
    /** getAsFloat */ public abstract float m_7057_();
    /** getAsNumber */ public abstract Number m_8103_();
    @Override public String toString() { return m_7916_(); }
}
