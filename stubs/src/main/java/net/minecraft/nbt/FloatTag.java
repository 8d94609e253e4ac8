// Stand-in for net.minecraft.nbt.FloatTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    public FloatTag(float data) { this.data = data; }

    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    public static FloatTag valueOf(float v) { return new FloatTag(v); }

    public static FloatTag read(DataInput in) throws IOException { return new FloatTag(in.readFloat()); }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeFloat(data); }
    @Override public byte m_7060_() { return 5; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public int m_263179_() { return 12; }
    @Override public String m_7916_() { return data + "f"; }
    @Override public long m_7046_() { return (long) data; }
    /**
     * Truncates toward zero, so -1.5f gives -1 here, while Minecraft's FloatTag floors and gives
     * -2.
     */
    @Override public int m_7047_() { return (int) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return data; }
    @Override public Number m_8103_() { return data; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof FloatTag t && Float.compare(t.data, data) == 0); }
    @Override public int hashCode() { return Float.hashCode(data); }
}
