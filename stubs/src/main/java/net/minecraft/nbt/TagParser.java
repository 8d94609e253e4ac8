// Stand-in for net.minecraft.nbt.TagParser (Minecraft 1.20.1): plain working replacement (SNBT text to tags).
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    public static final SimpleCommandExceptionType f_129350_ = new SimpleCommandExceptionType(Component.m_264568_("argument.nbt.trailing", "Unexpected trailing data"));
    public static final SimpleCommandExceptionType f_129351_ = new SimpleCommandExceptionType(Component.m_264568_("argument.nbt.expected.key", "Expected key"));
    public static final SimpleCommandExceptionType f_129352_ = new SimpleCommandExceptionType(Component.m_264568_("argument.nbt.expected.value", "Expected value"));
    public static final DynamicCommandExceptionType ERROR_INVALID_ARRAY = new DynamicCommandExceptionType(t -> Component.m_264642_("argument.nbt.array.invalid", "Invalid array type '%s'", t));
    public static final DynamicCommandExceptionType ERROR_MIXED = new DynamicCommandExceptionType(t -> Component.m_264642_("argument.nbt.list.mixed", "Can't insert %s", t));
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) { this.reader = reader; }

    /** parseTag: a whole compound text. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException { return new TagParser(new StringReader(text)).readSingleStruct(); }

    CompoundTag readSingleStruct() throws CommandSyntaxException {
        CompoundTag tag = m_129373_();
        reader.skipWhitespace();
        if (reader.canRead()) throw f_129350_.createWithContext(reader);
        return tag;
    }

    /** readKey */
    protected String m_129368_() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw f_129351_.createWithContext(reader);
        return reader.readString();
    }

    /** readTypedValue: an unquoted word as number, boolean or string. */
    protected Tag m_129375_() throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(reader.peek())) return StringTag.m_129297_(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) {
            reader.setCursor(start);
            throw f_129352_.createWithContext(reader);
        }
        return type(s);
    }

    private Tag type(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return FloatTag.m_128566_(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return ByteTag.m_128266_(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return LongTag.m_128882_(Long.parseLong(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return ShortTag.m_129258_(Short.parseShort(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return IntTag.m_128679_(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.m_128500_(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_NS.matcher(s).matches()) return DoubleTag.m_128500_(Double.parseDouble(s));
            if ("true".equalsIgnoreCase(s)) return ByteTag.f_128260_;
            if ("false".equalsIgnoreCase(s)) return ByteTag.f_128259_;
        } catch (NumberFormatException ignored) {}
        return StringTag.m_129297_(s);
    }

    /** readValue */
    public Tag m_129371_() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw f_129352_.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return m_129373_();
        if (c == '[') return readList();
        return m_129375_();
    }

    /** readStruct */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = m_129368_();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw f_129351_.createWithContext(reader);
            }
            expect(':');
            tag.m_128365_(key, m_129371_());
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw f_129351_.createWithContext(reader);
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        if (reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';') {
            reader.skip();
            char type = reader.read();
            reader.skip();
            reader.skipWhitespace();
            List<Long> values = new ArrayList<>();
            while (reader.peek() != ']') {
                Tag t = m_129371_();
                // Any numeric element is accepted and narrowed through m_7046_, so [B;1,2] and
                // [I;1.5d] parse here, while Minecraft requires every element to carry the array's
                // own type (1b for B, plain ints for I, 1L for L) and otherwise reports a
                // mixed-array error with the cursor reset to that element.
                if (!(t instanceof NumericTag n)) throw ERROR_MIXED.createWithContext(reader, t.toString());
                values.add(n.m_7046_());
                if (!hasElementSeparator()) break;
            }
            expect(']');
            // The letter is checked only after every element has been read, while Minecraft
            // rejects an unknown letter such as [X;1] right after the semicolon, with the cursor
            // put back at the letter.
            switch (type) {
                case 'B': { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); return new ByteArrayTag(a); }
                case 'I': { int[] a = new int[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue(); return new IntArrayTag(a); }
                case 'L': { long[] a = new long[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i); return new LongArrayTag(a); }
                default: throw ERROR_INVALID_ARRAY.createWithContext(reader, String.valueOf(type));
            }
        }
        expect('[');
        reader.skipWhitespace();
        if (!reader.canRead()) throw f_129352_.createWithContext(reader);
        ListTag list = new ListTag();
        while (reader.peek() != ']') {
            int start = reader.getCursor();
            Tag t = m_129371_();
            if (!list.m_7614_(list.size(), t)) {
                reader.setCursor(start);
                // The error carries only the element's text, while Minecraft's mixed-list error
                // takes two arguments, the element's type and the list's type.
                throw ERROR_MIXED.createWithContext(reader, t.toString());
            }
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw f_129352_.createWithContext(reader);
        }
        expect(']');
        return list;
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}
