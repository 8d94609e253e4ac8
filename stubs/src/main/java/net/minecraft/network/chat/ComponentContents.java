// Stand-in for net.minecraft.network.chat.ComponentContents (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() {
        @Override public String toString() { return "empty"; }
    };
    /** visit(styled consumer, style) */
    default <T> Optional<T> m_213724_(FormattedText.StyledContentConsumer<T> consumer, Style style) { return Optional.empty(); }
    /** visit(plain consumer) */
    default <T> Optional<T> m_213874_(FormattedText.ContentConsumer<T> consumer) { return Optional.empty(); }
}
