// Stand-in for net.minecraft.network.chat.FormattedText (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network.chat;

import net.minecraft.util.Unit;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    Optional<Unit> f_130759_ = Optional.of(Unit.INSTANCE);
    FormattedText f_130760_ = new FormattedText() {
        @Override public <T> Optional<T> m_5651_(StyledContentConsumer<T> c, Style s) { return Optional.empty(); }
        @Override public <T> Optional<T> m_5655_(ContentConsumer<T> c) { return Optional.empty(); }
    };

    /** visit(styled consumer, base style) */
    <T> Optional<T> m_5651_(StyledContentConsumer<T> consumer, Style style);
    /** visit(plain consumer) */
    <T> Optional<T> m_5655_(ContentConsumer<T> consumer);

    default String getString() {
        StringBuilder b = new StringBuilder();
        m_5655_(s -> { b.append(s); return Optional.empty(); });
        return b.toString();
    }

    /** of(text) */
    static FormattedText m_130775_(String text) {
        return new FormattedText() {
            @Override public <T> Optional<T> m_5651_(StyledContentConsumer<T> c, Style s) { return c.m_7164_(s, text); }
            @Override public <T> Optional<T> m_5655_(ContentConsumer<T> c) { return c.m_130809_(text); }
        };
    }
    /** of(text, style) */
    static FormattedText m_130762_(String text, Style style) {
        return new FormattedText() {
            @Override public <T> Optional<T> m_5651_(StyledContentConsumer<T> c, Style s) { return c.m_7164_(style.m_131146_(s), text); }
            @Override public <T> Optional<T> m_5655_(ContentConsumer<T> c) { return c.m_130809_(text); }
        };
    }
    /** composite(parts) */
    static FormattedText m_130773_(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override public <T> Optional<T> m_5651_(StyledContentConsumer<T> c, Style s) {
                for (FormattedText p : parts) { Optional<T> r = p.m_5651_(c, s); if (r.isPresent()) return r; }
                return Optional.empty();
            }
            @Override public <T> Optional<T> m_5655_(ContentConsumer<T> c) {
                for (FormattedText p : parts) { Optional<T> r = p.m_5655_(c); if (r.isPresent()) return r; }
                return Optional.empty();
            }
        };
    }

    interface ContentConsumer<T> { Optional<T> m_130809_(String text); }
    interface StyledContentConsumer<T> { Optional<T> m_7164_(Style style, String text); }
}
