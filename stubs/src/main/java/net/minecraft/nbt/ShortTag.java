// Stand-in for net.minecraft.nbt.ShortTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    public ShortTag(short data) { this.data = data; }

    public static ShortTag m_129258_(short v) { return new ShortTag(v); }
    /**
     * Always builds a new tag, while Minecraft hands back cached instances for -128 to 1024, so
     * identity comparisons can differ.
     */
    public static ShortTag valueOf(short v) { return new ShortTag(v); }

    public static ShortTag read(DataInput in) throws IOException { return new ShortTag(in.readShort()); }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeShort(data); }
    @Override public byte m_7060_() { return 2; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public int m_263179_() { return 10; }
    @Override public String m_7916_() { return data + "s"; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof ShortTag t && Short.compare(t.data, data) == 0); }
    @Override public int hashCode() { return Short.hashCode(data); }
}
