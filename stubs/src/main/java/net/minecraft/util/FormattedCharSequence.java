// Stand-in for net.minecraft.util.FormattedCharSequence (Minecraft 1.20.1): plain working replacement.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = sink -> true;

    /** accept(sink): feeds every code point with its style; false when the sink stopped. */
    boolean m_13731_(FormattedCharSink sink);

    /** codepoint */
    static FormattedCharSequence m_13693_(int cp, Style style) { return sink -> sink.m_6411_(0, style, cp); }
    /** forward(text, style) */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return text.isEmpty() ? f_13691_ : sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate is passed on unchanged here, where the game's text iteration
                // feeds U+FFFD instead.
                int cp = text.codePointAt(i);
                if (!sink.m_6411_(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
    /** composite(list) */
    static FormattedCharSequence m_13722_(List<FormattedCharSequence> parts) {
        return parts.isEmpty() ? f_13691_ : parts.size() == 1 ? parts.get(0) : sink -> {
            for (FormattedCharSequence p : parts) if (!p.m_13731_(sink)) return false;
            return true;
        };
    }
    /** composite(a, b) */
    static FormattedCharSequence m_13696_(FormattedCharSequence a, FormattedCharSequence b) {
        return sink -> a.m_13731_(sink) && b.m_13731_(sink);
    }
}
