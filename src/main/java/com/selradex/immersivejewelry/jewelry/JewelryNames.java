package com.selradex.immersivejewelry.jewelry;

import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.Json;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Composes the names of a piece and its parts, with fallbacks for ids the definitions do not know. */
public final class JewelryNames {
    private JewelryNames() {
    }

    /**
     * Composes a name from a material and a form. When the material is a plain translatable, a
     * {@code jewelry_name.<key>} translation is tried first, with the fallback key's text as the default.
     * Otherwise the fallback key places the material itself.
     */
    public static Component named(final String fallbackKey, final Component material, final Component form) {
        final Component fallback = Component.m_237110_(fallbackKey, material);
        if (material.m_214077_() instanceof TranslatableContents key && material.m_7360_().isEmpty()) {
            // The form is passed as the first argument, for translations to place. The default
            // "%2$s" shows only the second argument, so an untranslated key reads as the fallback
            // text.
            return Component.m_264642_("jewelry_name." + key.m_237508_(), "%2$s", form, fallback);
        }
        return fallback;
    }

    /**
     * The name of a gem, read out of the definitions, with a translation keyed by the id (title-cased id
     * as its default) for ids with no definition.
     */
    public static Component gem(final JewelryDefinitions defs, @Nullable final ResourceLocation id) {
        if (id == null) {
            return Component.m_237115_("gem.immersive_jewelry.unknown");
        }
        final GemDefinition gem = defs.gem(id);
        // Unknown gems still get a per-id key, gem.<namespace>.<path>, so they can be translated.
        // Unknown cuts and finishes below get only literal title-cased text.
        return gem != null ? gem.name()
                : Component.m_264568_("gem." + id.m_135827_() + "." + id.m_135815_(), Json.titleCase(id));
    }

    /** The name of a cut. */
    public static Component cut(final JewelryDefinitions defs, @Nullable final ResourceLocation id) {
        if (id == null) {
            return Component.m_237115_("gem_cut.immersive_jewelry.uncut");
        }
        final CutDefinition cut = defs.cut(id);
        return cut != null ? cut.name() : Component.m_237113_(Json.titleCase(id));
    }

    /** The name of a finish. */
    public static Component finish(final JewelryDefinitions defs, @Nullable final ResourceLocation id) {
        if (id == null) {
            return Component.m_237115_("finish.immersive_jewelry.none");
        }
        final FinishDefinition finish = defs.finish(id);
        return finish != null ? finish.name() : Component.m_237113_(Json.titleCase(id));
    }

    /** The name of a metal. */
    public static Component metal(final JewelryDefinitions defs, final MetalRef ref) {
        return defs.metal(ref).name();
    }

    /** The name of a form: the name of the item it registers, else its title-cased id. */
    public static Component formName(final JewelryDefinitions defs, final ResourceLocation form) {
        final FormDefinition def = defs.form(form);
        final Item item = ForgeRegistries.ITEMS.getValue(def != null ? def.item() : form);
        // Air counts as no item, as in JewelryFactory.itemFor.
        if (item != null && item != Items.f_41852_) {
            return item.m_41466_();
        }
        return Component.m_237113_(Json.titleCase(form));
    }

    /**
     * The stone's own colour for the sprite's tint. No stone, or a stone the definitions do not know,
     * reads as a generic jewel colour.
     */
    public static int gemColor(final JewelryDefinitions defs, @Nullable final ResourceLocation id) {
        final GemDefinition gem = id == null ? null : defs.gem(id);
        // The default tint covers both a null id and an id with no definition.
        return gem != null ? gem.color() : 0xB8C4CC;
    }

    /** The metal's colour for the sprite's tint. */
    public static int metalColor(final JewelryDefinitions defs, final MetalRef ref) {
        return defs.metal(ref).color();
    }
}
