// Stand-in for net.minecraft.nbt.ByteArrayTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }
    public ByteArrayTag(List<Byte> list) {
        data = new byte[list.size()];
        for (int i = 0; i < data.length; i++) data[i] = list.get(i);
    }

    public static ByteArrayTag read(DataInput in) throws IOException {
        // Allocates whatever length the stream gives, unlike the game's loader, which first
        // charges each array to an NbtAccounter quota and fails once the quota is exceeded.
        int n = in.readInt();
        byte[] d = new byte[n];
        for (int i = 0; i < n; i++) d[i] = in.readByte();
        return new ByteArrayTag(d);
    }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }
    /** getAsXArray */
    public byte[] m_128227_() { return data; }
    @Override public byte m_7060_() { return 7; }
    @Override public byte m_7264_() { return 1; }
    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }
    @Override public int m_263179_() { return 24 + 1 * data.length; }
    @Override public String m_7916_() { return toString(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) { if (i > 0) b.append(','); b.append(data[i]).append("b"); }
        return b.append(']').toString();
    }
    @Override public int size() { return data.length; }
    @Override public ByteTag get(int i) { return ByteTag.valueOf(data[i]); }
    @Override public ByteTag set(int i, ByteTag t) { byte old = data[i]; data[i] = t.m_7063_(); return ByteTag.valueOf(old); }
    @Override public void add(int i, ByteTag t) {
        byte[] d = new byte[data.length + 1];
        System.arraycopy(data, 0, d, 0, i); d[i] = t.m_7063_(); System.arraycopy(data, i, d, i + 1, data.length - i);
        data = d;
    }
    @Override public ByteTag remove(int i) {
        byte old = data[i];
        byte[] d = new byte[data.length - 1];
        System.arraycopy(data, 0, d, 0, i); System.arraycopy(data, i + 1, d, i, data.length - i - 1);
        data = d;
        return ByteTag.valueOf(old);
    }
    @Override public void clear() { data = new byte[0]; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof ByteArrayTag t && Arrays.equals(data, t.data)); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
