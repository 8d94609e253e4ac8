package com.selradex.immersivejewelry.jewelry;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.Appraisal;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.quality.Workmanship;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Stack constructors, so every door to the item builds the same thing. */
public final class JewelryFactory {
    /**
     * Holds only static constructors; never instantiated.
     */
    private JewelryFactory() {
    }

    /**
     * Builds a piece from finished parts. Workmanship is derived here from the smithing, the mean cut
     * quality of the stones and the setting.
     */
    public static ItemStack jewelry(
            final ResourceLocation form,
            final MetalRef metal,
            final List<GemData> gems,
            @Nullable final ResourceLocation design,
            @Nullable final ResourceLocation finish,
            final float smithing,
            final float setting,
            @Nullable final String maker
    ) {
        float cut = 0;
        for (final GemData gem : gems) {
            cut += gem.cutQuality();
        }
        // An empty setting counts as cut quality 0 instead of dividing by zero.
        cut = gems.isEmpty() ? 0 : cut / gems.size();

        final JewelryData data = new JewelryData(form, metal, gems, design, finish,
                smithing, setting,
                Workmanship.compute(smithing, cut, setting),
                1.0F, 0, Set.of(), maker, false, null);

        return stack(data);
    }

    /** The item for a piece, stamped with its record, or an empty stack when the form has no item. */
    public static ItemStack stack(final JewelryData data) {
        final Item item = itemFor(data.form());
        if (item == null) {
            // Callers must check for the empty stack, because no record is stamped on it.
            return ItemStack.f_41583_;
        }
        final ItemStack stack = new ItemStack(item);
        data.apply(stack);
        return stack;
    }


    /** The registered item for a form, or null when nothing is registered under that id. */
    @Nullable
    public static Item itemFor(final ResourceLocation form) {
        final FormDefinition def = JewelryDefinitions.current().form(form);
        // A form without a definition falls back to an item registered under the form id itself.
        final Item item = ForgeRegistries.ITEMS.getValue(def != null ? def.item() : form);
        // Air is treated as missing, the same as null, so an unknown id never yields an air stack.
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /** The blank item for a form, or null. */
    @Nullable
    public static Item blankItemFor(final ResourceLocation form) {
        final FormDefinition def = JewelryDefinitions.current().form(form);
        if (def == null) {
            return null;
        }
        final Item item = ForgeRegistries.ITEMS.getValue(def.blank());
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /** An unset blank in the given metal. */
    public static ItemStack blank(final Item blankItem, final MetalRef metal, final float smithing) {
        final ItemStack stack = new ItemStack(blankItem);
        BlankData.of(metal, smithing).apply(stack);
        return stack;
    }

    /**
     * A reference to the given metal, carrying the definition's name and colour when one exists, or the
     * bare id otherwise.
     */
    public static MetalRef metal(final JewelryDefinitions defs, final ResourceLocation id) {
        final MetalDefinition metal = defs.metalDefinition(id);
        return metal == null ? MetalRef.of(id) : MetalRef.of(id, metal.name(), metal.color());
    }

    /**
     * A stone already cut at the given quality, from a rough stone of middle size and the appraisal's
     * mean quality and inclusions.
     */
    public static GemData sampleCut(
            final GemDefinition gem,
            final CutDefinition cut,
            final float quality
    ) {
        final Appraisal a = gem.appraisal();
        // Takes the middle of the appraised range, so sizes 0.5 to 1.5 give 1.0.
        final float size = (a.sizeMin() + a.sizeMax()) / 2.0F;
        // The cut size is reduced by both retentions, for example 1.0 × 0.8 × 0.9 = 0.72. The
        // sample stone is always undamaged.
        return GemData.rough(gem.id(), size, a.qualityMean(), a.inclusionsMean())
                .withCut(cut.id(), quality, size * gem.sizeRetention() * cut.sizeRetention(),
                        GemDamage.NONE, 1.0F);
    }

    /**
     * The cut to use for a stone: the first known favored cut when the stone carries one, else the first
     * cut that fits it, else none.
     */
    @Nullable
    public static CutDefinition preferredCut(
            final JewelryDefinitions defs, final GemDefinition gem) {
        // Favored ids the definitions do not know are skipped, not returned.
        for (final ResourceLocation id : gem.favoredCuts()) {
            final CutDefinition cut = defs.cut(id);
            if (cut != null) {
                return cut;
            }
        }
        // "First" follows whatever order cutsFor returns.
        final List<CutDefinition> fitting = new ArrayList<>(defs.cutsFor(gem));
        return fitting.isEmpty() ? null : fitting.get(0);
    }
}
