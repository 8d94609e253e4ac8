/*
 * Fills the mod's creative tab in a fixed order. First come the tools and materials, then one
 * design sketch per design from ClientHooks.sketchDesigns. Next come blanks for every form in
 * every non-generic metal at 0.75, then a rough sample and one cut sample per allowed cut for each
 * gem not marked auto. Last come gold sample pieces, one per form and gem, using the gem's
 * preferred cut. icon builds the tab's icon stack separately; both rely on JewelryFactory to
 * produce the tagged stacks.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.Appraisal;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.jewelry.JewelryForms;
import com.selradex.immersivejewelry.registry.ModItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class CreativeContents {
    /**
     * Used for the icon's metal and to resolve gold from the definitions for the sample pieces.
     */
    private static final ResourceLocation GOLD = new ResourceLocation("minecraft", "gold");

    /** The tab's icon: a brilliant ruby ring in gold. */
    public static ItemStack icon() {
        GemData ruby = new GemData(ImmersiveJewelry.id("ruby"), 1f, 1.2f, 0.8f, 0.1f,
                ImmersiveJewelry.id("brilliant"), 0.9f, GemDamage.NONE, 1f);
        // The icon's metal carries no name, only a fixed gold colour.
        return com.selradex.immersivejewelry.jewelry.JewelryFactory.jewelry(JewelryForms.RING,
                MetalRef.of(GOLD, null, 0xF2C541), List.of(ruby), null,
                ImmersiveJewelry.id("polished"), 0.9f, 0.9f, null);
    }

    public static void fill(JewelryDefinitions defs, CreativeModeTab.Output out) {
        out.m_246326_(ModItems.JEWELERS_HANDBOOK.get());
        out.m_246326_(ModItems.LAPIDARY_WHEEL.get());
        out.m_246326_(ModItems.JEWELERS_BENCH.get());
        out.m_246326_(ModItems.JEWELERS_PLIERS.get());
        out.m_246326_(ModItems.FINE_PLIERS.get());
        out.m_246326_(ModItems.EMERY_LAP.get());
        out.m_246326_(ModItems.DIAMOND_LAP.get());
        out.m_246326_(ModItems.POLISHING_COMPOUND.get());
        out.m_246326_(ModItems.GEM_DUST.get());
        // One sketch per known design.
        for (ResourceLocation design : com.selradex.immersivejewelry.jewelry.ClientHooks.sketchDesigns.get()) {
            out.m_246342_(DesignSketchItem.create(design));
        }

        // Generic metals get no blanks in the tab.
        List<MetalDefinition> metals = defs.metals().stream().filter(m -> !m.generic()).toList();
        for (FormDefinition form : defs.forms()) {
            Item blank = ForgeRegistries.ITEMS.getValue(form.blank());
            // Forms whose blank item is not registered are left out; the registry gives air for them.
            if (blank == null || blank == Items.f_41852_) continue;
            for (MetalDefinition metal : metals) {
                out.m_246342_(com.selradex.immersivejewelry.jewelry.JewelryFactory.blank(blank,
                        MetalRef.of(metal.id(), metal.name(), metal.color()), 0.75f));
            }
        }
        for (GemDefinition gem : defs.gems()) {
            // Gems marked auto get neither rough nor cut samples here, and are skipped again for
            // the sample pieces below.
            if (gem.auto()) continue;
            Appraisal a = gem.appraisal();
            // The rough sample's size is the midpoint of the appraisal range: sizeMin 0.5 and
            // sizeMax 1.5 give 1.0, and quality and inclusions use their means.
            out.m_246342_(RoughGemItem.create(GemData.rough(gem.id(),
                    (a.sizeMin() + a.sizeMax()) / 2f, a.qualityMean(), a.inclusionsMean())));
            // Each cut that defs.cutsFor allows for this gem adds one cut sample at 0.85.
            for (CutDefinition cut : defs.cutsFor(gem)) {
                out.m_246342_(CutGemItem.create(com.selradex.immersivejewelry.jewelry.JewelryFactory
                        .sampleCut(gem, cut, 0.85f)));
            }
        }

        // One gold sample piece per (form, gem), using the gem's preferred cut.
        MetalRef gold = com.selradex.immersivejewelry.jewelry.JewelryFactory.metal(defs, GOLD);
        for (FormDefinition form : defs.forms()) {
            for (GemDefinition gem : defs.gems()) {
                if (gem.auto()) continue;
                com.selradex.immersivejewelry.data.cut.CutDefinition cut = com.selradex.immersivejewelry.jewelry
                        .JewelryFactory.preferredCut(defs, gem);
                // A gem with no preferred cut contributes no sample piece for any form.
                if (cut == null) continue;
                ItemStack piece = com.selradex.immersivejewelry.jewelry.JewelryFactory.jewelry(form.id(),
                        gold, List.of(com.selradex.immersivejewelry.jewelry.JewelryFactory.sampleCut(gem, cut, 0.85f)),
                        null, ImmersiveJewelry.id("polished"), 0.8f, 0.85f, null);
                // Empty stacks returned by JewelryFactory.jewelry are not added.
                if (!piece.m_41619_()) out.m_246342_(piece);
            }
        }
    }

    private CreativeContents() {
    }
}
