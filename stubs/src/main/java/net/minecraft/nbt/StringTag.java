// Stand-in for net.minecraft.nbt.StringTag (Minecraft 1.20.1): plain working replacement.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    public StringTag(String data) { this.data = java.util.Objects.requireNonNull(data, "Null string not allowed"); }
    /** valueOf */
    public static StringTag m_129297_(String s) { return new StringTag(s); }
    public static StringTag valueOf(String s) { return new StringTag(s); }
    public static StringTag read(DataInput in) throws IOException { return new StringTag(in.readUTF()); }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    @Override public int m_263179_() { return 36 + 2 * data.length(); }
    @Override public String m_7916_() { return data; }
    @Override public String toString() { return m_129303_(data); }
    @Override public boolean equals(Object o) { return this == o || (o instanceof StringTag t && data.equals(t.data)); }
    @Override public int hashCode() { return data.hashCode(); }

    /** quoteAndEscape */
    public static String m_129303_(String s) {
        // Always quotes with double quotes and escapes each one, so a"b gives "a\"b"; Minecraft
        // switches to single quotes in that case and gives 'a"b'.
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
