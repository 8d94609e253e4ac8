// Stand-in for net.minecraft.network.chat.contents.LiteralContents (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.util.Optional;

public record LiteralContents(String f_237368_) implements ComponentContents {
    public String text() { return f_237368_; }
    @Override public <T> Optional<T> m_213724_(FormattedText.StyledContentConsumer<T> c, Style style) { return c.m_7164_(style, f_237368_); }
    @Override public <T> Optional<T> m_213874_(FormattedText.ContentConsumer<T> c) { return c.m_130809_(f_237368_); }
    @Override public String toString() { return "literal{" + f_237368_ + "}"; }
}
