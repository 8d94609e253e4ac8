// Stand-in for net.minecraft.network.chat.TextColor (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class TextColor {
    private final int value;
    @Nullable private final String name;

    private TextColor(int value, @Nullable String name) { this.value = value & 0xFFFFFF; this.name = name; }

    /** getValue */ public int m_131265_() { return value; }
    public int getValue() { return value; }
    /** serialize: the format name for named colours, else #RRGGBB. */
    public String m_131274_() { return name != null ? name : String.format("#%06X", value); }

    /** fromLegacyFormat */
    @Nullable public static TextColor m_131270_(ChatFormatting f) {
        return f.m_126664_() ? new TextColor(f.m_126665_(), f.m_126666_()) : null;
    }
    /** fromRgb */
    public static TextColor m_131266_(int rgb) {
        // A value matching a named format colour gets that name here and serialises as it; vanilla
        // fromRgb leaves it unnamed, serialising as #RRGGBB.
        for (ChatFormatting f : ChatFormatting.values()) if (f.m_126664_() && f.m_126665_() == (rgb & 0xFFFFFF)) return new TextColor(rgb, f.m_126666_());
        return new TextColor(rgb, null);
    }
    /** parseColor: #RRGGBB or a colour name; null if unreadable. */
    @Nullable public static TextColor m_131268_(String s) {
        if (s.startsWith("#")) {
            try { return m_131266_(Integer.parseInt(s.substring(1), 16)); } catch (NumberFormatException e) { return null; }
        }
        ChatFormatting f = ChatFormatting.m_126657_(s);
        return f != null && f.m_126664_() ? m_131270_(f) : null;
    }

    @Override public boolean equals(Object o) { return this == o || (o instanceof TextColor t && value == t.value); }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return m_131274_(); }
}
