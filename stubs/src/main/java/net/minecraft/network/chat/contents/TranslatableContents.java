// Stand-in for net.minecraft.network.chat.contents.TranslatableContents (Minecraft 1.20.1): plain working replacement.
// Resolves through net.minecraft.locale.Language; a missing key shows the fallback, else the key.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslatableContents implements ComponentContents {
    public static final Object[] f_237494_ = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    @Nullable private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String m_237508_() { return key; }
    public String getKey() { return key; }
    @Nullable public String m_264577_() { return fallback; }
    public Object[] m_237523_() { return args; }

    /** The resolved template broken into parts; a malformed template is shown as-is. */
    private List<FormattedText> decompose() {
        // The template is looked up and split again on every visit; vanilla caches the parts per
        // language and rebuilds them only when the language changes.
        Language lang = Language.m_128107_();
        String template = lang.m_118919_(key, fallback != null ? fallback : key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher m = FORMAT.matcher(template);
            int pos = 0, next = 0;
            while (m.find(pos)) {
                if (m.start() > pos) parts.add(FormattedText.m_130775_(template.substring(pos, m.start())));
                String type = m.group(2);
                String whole = template.substring(m.start(), m.end());
                if ("%".equals(type) && "%%".equals(whole)) parts.add(FormattedText.m_130775_("%"));
                else if ("s".equals(type)) {
                    String index = m.group(1);
                    int i = index != null ? Integer.parseInt(index) - 1 : next++;
                    parts.add(arg(i));
                } else throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
                pos = m.end();
            }
            if (pos < template.length()) parts.add(FormattedText.m_130775_(template.substring(pos)));
        } catch (IllegalArgumentException e) {
            parts.clear();
            parts.add(FormattedText.m_130775_(template));
        }
        return parts;
    }

    private FormattedText arg(int i) {
        if (i < 0 || i >= args.length) throw new IllegalArgumentException("Invalid index " + i + " for " + key);
        Object a = args[i];
        if (a instanceof Component c) return c;
        return FormattedText.m_130775_(a == null ? "null" : a.toString());
    }

    @Override public <T> Optional<T> m_213724_(FormattedText.StyledContentConsumer<T> c, Style style) {
        for (FormattedText p : decompose()) { Optional<T> r = p.m_5651_(c, style); if (r.isPresent()) return r; }
        return Optional.empty();
    }
    @Override public <T> Optional<T> m_213874_(FormattedText.ContentConsumer<T> c) {
        for (FormattedText p : decompose()) { Optional<T> r = p.m_5655_(c); if (r.isPresent()) return r; }
        return Optional.empty();
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args));
    }
    @Override public int hashCode() { return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "") + ", args=" + Arrays.toString(args) + "}"; }
}
