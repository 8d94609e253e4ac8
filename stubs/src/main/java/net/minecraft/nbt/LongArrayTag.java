// Stand-in for net.minecraft.nbt.LongArrayTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LongArrayTag extends CollectionTag<LongTag> {
    private long[] data;

    public LongArrayTag(long[] data) { this.data = data; }
    public LongArrayTag(List<Long> list) {
        data = new long[list.size()];
        for (int i = 0; i < data.length; i++) data[i] = list.get(i);
    }

    /**
     * Reads a count and then that many longs; unlike the game's LongArrayTag loader, it takes no
     * NbtAccounter, so neither the 24-byte header nor the 8 bytes per element are charged against
     * any quota.
     */
    public static LongArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        long[] d = new long[n];
        for (int i = 0; i < n; i++) d[i] = in.readLong();
        return new LongArrayTag(d);
    }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
    @Override public byte m_7060_() { return 12; }
    @Override public byte m_7264_() { return 4; }
    @Override public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }
    @Override public int m_263179_() { return 24 + 8 * data.length; }
    @Override public String m_7916_() { return toString(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) { if (i > 0) b.append(','); b.append(data[i]).append("L"); }
        return b.append(']').toString();
    }
    @Override public int size() { return data.length; }
    @Override public LongTag get(int i) { return LongTag.valueOf(data[i]); }
    @Override public LongTag set(int i, LongTag t) { long old = data[i]; data[i] = t.m_7046_(); return LongTag.valueOf(old); }
    @Override public void add(int i, LongTag t) {
        long[] d = new long[data.length + 1];
        System.arraycopy(data, 0, d, 0, i); d[i] = t.m_7046_(); System.arraycopy(data, i, d, i + 1, data.length - i);
        data = d;
    }
    @Override public LongTag remove(int i) {
        long old = data[i];
        long[] d = new long[data.length - 1];
        System.arraycopy(data, 0, d, 0, i); System.arraycopy(data, i + 1, d, i, data.length - i - 1);
        data = d;
        return LongTag.valueOf(old);
    }
    @Override public void clear() { data = new long[0]; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof LongArrayTag t && Arrays.equals(data, t.data)); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
