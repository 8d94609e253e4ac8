// Stand-in for net.minecraft.commands.SharedSuggestionProvider (Minecraft 1.20.1): plain working replacement.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.ResourceLocation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/**
 * Suggestions come from a fixed list here, so selectors are offered to every source, and bracketed
 * filters after the selector letter are never read.
 */
public interface SharedSuggestionProvider {
    /** getOnlinePlayerNames */
    Collection<String> m_5982_();
    /** hasPermission */
    boolean m_6761_(int level);

    /** matchesSubStr: input matches the text from its start or from after any '_'. */
    static boolean m_82949_(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            i = text.indexOf('_', i);
            if (i < 0) return false;
        }
        return true;
    }

    /** suggestResource(iterable, builder) */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean full = input.indexOf(':') > -1;
        for (ResourceLocation id : ids) {
            if (full) {
                String s = id.toString();
                if (m_82949_(input, s)) builder.suggest(s);
            } else if (m_82949_(input, id.m_135827_()) || id.m_135827_().equals("minecraft") && m_82949_(input, id.m_135815_())) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
    /** suggestResource(stream, builder) */
    static CompletableFuture<Suggestions> m_82957_(Stream<ResourceLocation> ids, SuggestionsBuilder builder) { return m_82926_(ids::iterator, builder); }

    /** suggest(iterable, builder) */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : values) if (m_82949_(input, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        return builder.buildFuture();
    }
    /** suggest(stream, builder) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder builder) { return m_82970_(values::iterator, builder); }
    /** suggest(array, builder) */
    static CompletableFuture<Suggestions> m_82967_(String[] values, SuggestionsBuilder builder) { return m_82970_(Arrays.asList(values), builder); }
}
