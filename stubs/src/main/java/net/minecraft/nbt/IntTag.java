// Stand-in for net.minecraft.nbt.IntTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    public IntTag(int data) { this.data = data; }

    public static IntTag m_128679_(int v) { return new IntTag(v); }
    /**
     * Always builds a new tag, while Minecraft hands back cached instances for -128 to 1024, so
     * identity comparisons can differ.
     */
    public static IntTag valueOf(int v) { return new IntTag(v); }

    public static IntTag read(DataInput in) throws IOException { return new IntTag(in.readInt()); }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public byte m_7060_() { return 3; }
    @Override public IntTag m_6426_() { return this; }
    @Override public int m_263179_() { return 12; }
    @Override public String m_7916_() { return data + ""; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof IntTag t && Integer.compare(t.data, data) == 0); }
    @Override public int hashCode() { return Integer.hashCode(data); }
}
