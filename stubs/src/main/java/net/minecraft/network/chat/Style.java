// Stand-in for net.minecraft.network.chat.Style (Minecraft 1.20.1): plain working replacement (colour and format flags).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * Holds only colour, the five format flags and insertion; vanilla Style also carries click and
 * hover events and a font, which have no fields here and so are never merged, compared or
 * serialised.
 */
public class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);
    @Nullable final TextColor color;
    @Nullable final Boolean bold, italic, underlined, strikethrough, obfuscated;
    @Nullable final String insertion;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                  @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable String insertion) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated; this.insertion = insertion;
    }

    @Nullable public TextColor m_131135_() { return color; }
    @Nullable public String m_131194_() { return insertion; }
    /**
     * Any style equal to the empty one counts as empty here; vanilla checks identity with the
     * empty constant only.
     */
    public boolean m_131179_() { return this == f_131099_ || equals(f_131099_); }
    public boolean isEmpty() { return m_131179_(); }

    /** withColor(TextColor) */
    public Style m_131148_(@Nullable TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    /** withColor(ChatFormatting) */
    public Style m_131140_(@Nullable ChatFormatting f) { return m_131148_(f != null ? TextColor.m_131270_(f) : null); }
    /** withColor(int rgb) */
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }
    public Style m_131136_(@Nullable Boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style m_131155_(@Nullable Boolean b) { return new Style(color, bold, b, underlined, strikethrough, obfuscated, insertion); }
    public Style m_131162_(@Nullable Boolean b) { return new Style(color, bold, italic, b, strikethrough, obfuscated, insertion); }
    public Style m_178522_(@Nullable Boolean b) { return new Style(color, bold, italic, underlined, b, obfuscated, insertion); }
    public Style m_178524_(@Nullable Boolean b) { return new Style(color, bold, italic, underlined, strikethrough, b, insertion); }
    public Style m_131138_(@Nullable String s) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, s); }

    /** applyFormat: a colour replaces the colour, a format sets its flag, RESET clears. */
    public Style m_131157_(ChatFormatting f) {
        switch (f) {
            case OBFUSCATED: return m_178524_(true);
            case BOLD: return m_131136_(true);
            case STRIKETHROUGH: return m_178522_(true);
            case UNDERLINE: return m_131162_(true);
            case ITALIC: return m_131155_(true);
            case RESET: return f_131099_;
            default: return m_131140_(f);
        }
    }
    /** applyFormats */
    public Style m_131152_(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.m_131157_(f);
        return s;
    }
    /** applyTo(parent): values unset here are taken from the parent. */
    public Style m_131146_(Style parent) {
        if (this == f_131099_) return parent;
        if (parent == f_131099_) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, insertion != null ? insertion : parent.insertion);
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(insertion, s.insertion));
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    /**
     * Insertion is left out of this text, though vanilla's toString includes it.
     */
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
