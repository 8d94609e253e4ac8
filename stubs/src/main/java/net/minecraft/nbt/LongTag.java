// Stand-in for net.minecraft.nbt.LongTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    public LongTag(long data) { this.data = data; }

    public static LongTag m_128882_(long v) { return new LongTag(v); }
    /**
     * Always builds a new tag, while Minecraft hands back cached instances for -128 to 1024, so
     * identity comparisons can differ.
     */
    public static LongTag valueOf(long v) { return new LongTag(v); }

    public static LongTag read(DataInput in) throws IOException { return new LongTag(in.readLong()); }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeLong(data); }
    @Override public byte m_7060_() { return 4; }
    @Override public LongTag m_6426_() { return this; }
    @Override public int m_263179_() { return 16; }
    @Override public String m_7916_() { return data + "L"; }
    @Override public long m_7046_() { return data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof LongTag t && Long.compare(t.data, data) == 0); }
    @Override public int hashCode() { return Long.hashCode(data); }
}
