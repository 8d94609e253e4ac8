// Stand-in for net.minecraft.client.gui.Font (Minecraft 1.20.1): fixed-width metrics (6 px per char, 9 px lines), draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** width(String). */
    public int m_92895_(String text) {
        // Section-sign formatting codes count toward the width here, while vanilla skips them.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** width(FormattedText). */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** width(FormattedCharSequence). */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(plain(text));
    }

    public int width(String text) {
        return m_92895_(text);
    }

    public int width(FormattedText text) {
        return m_92852_(text);
    }

    public int width(FormattedCharSequence text) {
        return m_92724_(text);
    }

    public List<FormattedCharSequence> split(FormattedText text, int width) {
        return m_92923_(text, width);
    }

    /** plainSubstrByWidth(text, width): the longest prefix that fits. */
    public String m_92834_(String text, int width) {
        // The cut falls at a whole number of 6-pixel characters; for example, a width of 20 keeps
        // 3 code points.
        int chars = Math.max(0, width / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** split(text, width): word-wrapped lines (words longer than a line are cut). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Styles are dropped because each line is rebuilt from the plain string, unlike vanilla,
        // which keeps each segment's style.
        for (String line : wrap(text.getString(), width)) out.add(sequence(line));
        return out;
    }

    /** drawInBatch(String, ...): draws nothing, returns the end x. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // The shadow flag is ignored, while vanilla's end x is one pixel further right for
        // shadowed text.
        return (int) x + m_92895_(text);
    }

    /** Plain word wrap of a string at {@code width} pixels; explicit newlines break too. */
    public List<String> wrap(String text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > max) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, max));
                    word = word.substring(max);
                }
                if (line.length() == 0) {
                    line.append(word);
                } else if (line.length() + 1 + word.length() <= max) {
                    line.append(' ').append(word);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** A sequence over the code points of {@code text}, unstyled. */
    public static FormattedCharSequence sequence(String text) {
        return sink -> {
            int index = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.m_6411_(index++, Style.f_131099_, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** The plain characters of a sequence. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.m_13731_((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
