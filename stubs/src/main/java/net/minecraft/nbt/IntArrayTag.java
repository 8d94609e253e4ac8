// Stand-in for net.minecraft.nbt.IntArrayTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class IntArrayTag extends CollectionTag<IntTag> {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }
    public IntArrayTag(List<Integer> list) {
        data = new int[list.size()];
        for (int i = 0; i < data.length; i++) data[i] = list.get(i);
    }

    /**
     * Reads a count and then that many ints; unlike the game's IntArrayTag loader, it takes no
     * NbtAccounter, so neither the 24-byte header nor the 4 bytes per element are charged against
     * any quota.
     */
    public static IntArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        int[] d = new int[n];
        for (int i = 0; i < n; i++) d[i] = in.readInt();
        return new IntArrayTag(d);
    }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    /** getAsXArray */
    public int[] m_128648_() { return data; }
    @Override public byte m_7060_() { return 11; }
    @Override public byte m_7264_() { return 3; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }
    @Override public int m_263179_() { return 24 + 4 * data.length; }
    @Override public String m_7916_() { return toString(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) { if (i > 0) b.append(','); b.append(data[i]).append(""); }
        return b.append(']').toString();
    }
    @Override public int size() { return data.length; }
    @Override public IntTag get(int i) { return IntTag.valueOf(data[i]); }
    @Override public IntTag set(int i, IntTag t) { int old = data[i]; data[i] = t.m_7047_(); return IntTag.valueOf(old); }
    @Override public void add(int i, IntTag t) {
        int[] d = new int[data.length + 1];
        System.arraycopy(data, 0, d, 0, i); d[i] = t.m_7047_(); System.arraycopy(data, i, d, i + 1, data.length - i);
        data = d;
    }
    @Override public IntTag remove(int i) {
        int old = data[i];
        int[] d = new int[data.length - 1];
        System.arraycopy(data, 0, d, 0, i); System.arraycopy(data, i + 1, d, i, data.length - i - 1);
        data = d;
        return IntTag.valueOf(old);
    }
    @Override public void clear() { data = new int[0]; }
    @Override public boolean equals(Object o) { return this == o || (o instanceof IntArrayTag t && Arrays.equals(data, t.data)); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
