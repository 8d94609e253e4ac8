// Stand-in for net.minecraft.util.FormattedCharSink (Minecraft 1.20.1): plain working replacement.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** accept(position, style, codepoint): false stops the iteration. */
    boolean m_6411_(int position, Style style, int codepoint);
}
