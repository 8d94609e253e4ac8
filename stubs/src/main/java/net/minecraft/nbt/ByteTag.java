// Stand-in for net.minecraft.nbt.ByteTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    public ByteTag(byte data) { this.data = data; }

    /**
     * Each call builds a new tag, where Minecraft hands out one cached instance per byte value, so
     * equal tags here are not ==.
     */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static final ByteTag f_128259_ = new ByteTag((byte) 0), f_128260_ = new ByteTag((byte) 1);
    public static ByteTag m_128273_(boolean b) { return b ? f_128260_ : f_128259_; }

    public static ByteTag read(DataInput in) throws IOException { return new ByteTag(in.readByte()); }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public byte m_7060_() { return 1; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public int m_263179_() { return 9; }
    @Override public String m_7916_() { return data + "b"; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof ByteTag t && Byte.compare(t.data, data) == 0); }
    @Override public int hashCode() { return Byte.hashCode(data); }
}
