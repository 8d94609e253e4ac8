// Stand-in for net.minecraft.nbt.NbtIo (Minecraft 1.20.1): plain working replacement (binary NBT, uncompressed).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NbtIo {
    private NbtIo() {}


    /** writeUnnamedTag */
    public static void m_128950_(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        if (tag.m_7060_() != Tag.TAG_END) {
            out.writeUTF("");
            tag.m_6434_(out);
        }
    }

    /** read(in, accounter) */
    public static CompoundTag m_128934_(DataInput in, NbtAccounter acc) throws IOException {
        Tag t = m_128930_(in, 0, acc);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    /** readUnnamedTag */
    public static Tag m_128930_(DataInput in, int depth, NbtAccounter acc) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) return EndTag.f_128534_;
        in.readUTF();
        // An IOException from the payload leaves as is, while Minecraft catches it and rethrows it
        // as a ReportedException carrying a crash report.
        return readPayload(type, in, depth, acc);
    }

    public static Tag readPayload(byte type, DataInput in, int depth, NbtAccounter acc) throws IOException {
        // The depth is checked for every type, so a number or string inside a list at depth 512 is
        // refused here, while Minecraft checks depth only when loading lists and compounds.
        if (depth > Tag.MAX_DEPTH) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.f_128534_;
            case Tag.TAG_BYTE: acc.m_6800_(9); return ByteTag.read(in);
            case Tag.TAG_SHORT: acc.m_6800_(10); return ShortTag.read(in);
            case Tag.TAG_INT: acc.m_6800_(12); return IntTag.read(in);
            case Tag.TAG_LONG: acc.m_6800_(16); return LongTag.read(in);
            case Tag.TAG_FLOAT: acc.m_6800_(12); return FloatTag.read(in);
            case Tag.TAG_DOUBLE: acc.m_6800_(16); return DoubleTag.read(in);
            // Each array is read in full before its bytes are charged, while Minecraft charges the
            // 24-byte header and then the per-element size before it allocates the array.
            case Tag.TAG_BYTE_ARRAY: { ByteArrayTag t = ByteArrayTag.read(in); acc.m_6800_(24 + t.size()); return t; }
            case Tag.TAG_INT_ARRAY: { IntArrayTag t = IntArrayTag.read(in); acc.m_6800_(24 + 4L * t.size()); return t; }
            case Tag.TAG_LONG_ARRAY: { LongArrayTag t = LongArrayTag.read(in); acc.m_6800_(24 + 8L * t.size()); return t; }
            case Tag.TAG_STRING: { String s = in.readUTF(); acc.m_6800_(36 + 2L * s.length()); return StringTag.m_129297_(s); }
            case Tag.TAG_LIST: {
                acc.m_6800_(37);
                byte et = in.readByte();
                int n = in.readInt();
                if (et == Tag.TAG_END && n > 0) throw new RuntimeException("Missing type on ListTag");
                acc.m_6800_(4L * n);
                List<Tag> list = new ArrayList<>(Math.min(n, 512));
                for (int i = 0; i < n; i++) list.add(readPayload(et, in, depth + 1, acc));
                return new ListTag(list, et);
            }
            case Tag.TAG_COMPOUND: {
                acc.m_6800_(48);
                Map<String, Tag> map = new HashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    acc.m_6800_(28 + 2L * key.length());
                    Tag v = readPayload(t, in, depth + 1, acc);
                    if (map.put(key, v) == null) acc.m_6800_(36);
                }
                CompoundTag c = new CompoundTag();
                map.forEach(c::m_128365_);
                return c;
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
