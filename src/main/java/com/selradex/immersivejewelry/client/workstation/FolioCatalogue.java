package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.jewelry.JewelryNames;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The designs the folio can show, flattened into searchable text.
 *
 * <p>Cached until it is invalidated, or until the recipe manager, the definitions or the
 * selected language change.
 */
final class FolioCatalogue {

    record Entry(JewelryDesignRecipe design, String text) {

        ResourceLocation id() {
            return design.m_6423_();
        }

        /**
         * Every non-empty word must appear somewhere in the text. A blank query splits to a single
         * empty word, so it matches everything.
         */
        boolean matches(String[] words) {
            for (String word : words) {
                if (!word.isEmpty() && !text.contains(word)) return false;
            }
            return true;
        }
    }

    /**
     * Part of the stamp, so invalidate() forces the next call to all() to rebuild.
     */
    private static int invalidations;
    private static int builds;

    private static List<Entry> entries = List.of();
    /**
     * Null until the first build. No list equals null, so the first call always builds.
     */
    private static Object stamp;

    private FolioCatalogue() {}

    static void invalidate() {
        invalidations++;
    }

    /** Counts rebuilds, so callers can tell when the catalogue has changed. */
    static int version() {
        // Calls all() first, so a stale cache is rebuilt before the count is read.
        all();
        return builds;
    }

    static List<Entry> all() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level there is nothing to list. The cache is left as it was.
        if (mc.f_91073_ == null) return List.of();
        JewelryDefinitions defs = JewelryDefinitions.client();

        // The recipe source and the definitions are compared by identity, not by content. A
        // replaced object causes a rebuild even if its contents are equal.
        Object now = List.of(invalidations,
                System.identityHashCode(mc.f_91073_.m_7465_()),
                System.identityHashCode(defs),
                mc.m_91102_().m_264236_());
        if (Objects.equals(now, stamp)) return entries;

        List<JewelryDesignRecipe> designs = new ArrayList<>(
                mc.f_91073_.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()));
        // Ties in sortOrder are broken by id, so the order is the same on every build.
        designs.sort(Comparator.comparingInt(JewelryDesignRecipe::sortOrder)
                .thenComparing(recipe -> recipe.m_6423_().toString()));

        List<Entry> built = new ArrayList<>(designs.size());
        for (JewelryDesignRecipe design : designs) {
            built.add(new Entry(design, text(defs, design)));
        }
        // An immutable copy, so callers cannot alter the cached list.
        entries = List.copyOf(built);
        stamp = now;
        builds++;
        return entries;
    }

    /** What the folio can be searched for: display names, ids and ids with spaces, lower-cased. */
    private static String text(JewelryDefinitions defs, JewelryDesignRecipe design) {
        StringBuilder out = new StringBuilder();
        add(out, design.name().getString(), design.m_6423_());
        add(out, JewelryNames.formName(defs, design.form()).getString(), design.form());
        out.append(design.style().id()).append('\n');
        // The style's name in the player's own language, because that is what a search is
        // made of.
        out.append(Component.m_237115_("workstation.immersive_jewelry.folio.style." + design.style().id())
                .getString()).append('\n');

        // An empty set here means every gem, which a player searching "ruby" is owed.
        if (design.allowedGems().isEmpty()) {
            // An empty allowed set stands for every known gem, so each of them is made searchable.
            defs.gems().forEach(gem -> add(out, JewelryNames.gem(defs, gem.id()).getString(), gem.id()));
        } else {
            design.allowedGems().forEach(id -> add(out, JewelryNames.gem(defs, id).getString(), id));
        }
        if (design.allowedCuts().isEmpty()) {
            defs.cuts().forEach(cut -> add(out, JewelryNames.cut(defs, cut.id()).getString(), cut.id()));
        } else {
            design.allowedCuts().forEach(id -> add(out, JewelryNames.cut(defs, id).getString(), id));
        }
        for (FinishDefinition finish : defs.finishes()) {
            if (design.allowsFinish(finish.id())) {
                add(out, JewelryNames.finish(defs, finish.id()).getString(), finish.id());
            }
        }
        // Lower-cased with Locale.ROOT, as the query is in words(), so matching does not depend on
        // the player's locale.
        return out.toString().toLowerCase(Locale.ROOT);
    }

    private static void add(StringBuilder out, String name, ResourceLocation id) {
        // Each id is also added with underscores turned into spaces, so a query typed with spaces
        // still finds it.
        out.append(name).append('\n').append(id).append('\n').append(id.m_135815_().replace('_', ' ')).append('\n');
    }

    static String[] words(String query) {
        // Trimmed first, so leading spaces do not produce an empty first word.
        return query.trim().toLowerCase(Locale.ROOT).split("\\s+");
    }
}
