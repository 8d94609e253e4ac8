/*
 * Connects the mod to JEI. During registration it tells JEI which item data makes stacks distinct.
 * It adds the gem cutting, design, finishing and reworking categories, fills them from the client
 * definitions and the level's design recipes, and sets workstation items as catalysts. It also
 * adds text pages for items whose recipes only happen at a workstation. The finishing and
 * reworking views are built around the one piece that example() produces. When the runtime starts
 * or stops, it is handed to StationLookups so that workstation key presses can open JEI views.
 */
package com.selradex.immersivejewelry.client.compat.jei;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.integration.Integrations;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.jewelry.JewelryForms;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.util.Inventories;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Registers the recipe categories, item subtype interpretation, recipes, catalysts and item
 * descriptions for the mod's JEI integration.
 */
@JeiPlugin
public class ImmersiveJewelryJeiPlugin implements IModPlugin {
    /**
     * Identifier JEI uses for this plugin, under the mod's own namespace.
     */
    private static final ResourceLocation UID = ImmersiveJewelry.id("jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    /**
     * Each interpreter returns a string, and stacks of one item with equal strings count as one
     * JEI entry; every interpreter returns the empty string when the stack has no readable data.
     * The rough-gem interpreter tries cut-gem data first and falls back to rough-gem data, and in
     * both cases it uses only the gem id.
     */
    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Gems: rough / cut stacks are told apart by gem (and cut).
        registration.registerSubtypeInterpreter(ModItems.ROUGH_GEM.get(), (stack, ctx) ->
                CutGemItem.data(stack).map(d -> d.gem().toString())
                        .orElse(RoughGemItem.data(stack).map(d -> d.gem().toString()).orElse("")));
        // Cut gems key on gem and cut joined by "/", so two cuts of the same gem are listed apart.
        registration.registerSubtypeInterpreter(ModItems.CUT_GEM.get(), (stack, ctx) ->
                CutGemItem.data(stack).map(d -> d.gem() + "/" + d.cut()).orElse(""));
        // Blanks: distinct per metal.
        for (Item blank : new Item[] {ModItems.RING_BLANK.get(), ModItems.AMULET_FRAME.get(),
                ModItems.BRACELET_BLANK.get(), ModItems.CIRCLET_FRAME.get()}) {
            // A blank without BlankData shares the empty subtype with every other data-less blank
            // of that item.
            registration.registerSubtypeInterpreter(blank, (stack, ctx) ->
                    BlankData.get(stack).map(d -> d.metal().id().toString()).orElse(""));
        }
        // Jewelry: finished pieces are told apart by metal and principal gem, except in recipe
        // contexts, where all pieces of a form match.
        for (Item jewelry : new Item[] {ModItems.RING.get(), ModItems.AMULET.get(), ModItems.BRACELET.get(),
                ModItems.CIRCLET.get()}) {
            registration.registerSubtypeInterpreter(jewelry, (stack, ctx) -> {
                if (ctx == UidContext.Recipe) return "";
                // Outside recipes the subtype is the metal id and the principal gem joined by "/";
                // a piece without a principal gives the metal id and a bare "/", which keeps it
                // apart from set pieces of the same metal.
                return JewelryData.get(stack)
                        .map(d -> d.metal().id() + "/" + (d.principal() == null ? "" : d.principal().gem()))
                        .orElse("");
            });
        }
        // Sketches are told apart by the design they record; a sketch without a design has none.
        registration.registerSubtypeInterpreter(ModItems.DESIGN_SKETCH.get(), (stack, ctx) -> {
            ResourceLocation design = DesignSketchItem.design(stack);
            return design == null ? "" : design.toString();
        });
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One GUI helper serves all four categories; the two reference categories differ only in
        // recipe type, icon item and the key "finishing" or "reworking", which becomes part of
        // their title key.
        var helper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new GemCuttingCategory(helper));
        registration.addRecipeCategories(new DesignCategory(helper));
        registration.addRecipeCategories(new ReferenceCategory(helper, ReferenceCategory.FINISHING,
                new ItemStack(ModItems.POLISHING_COMPOUND.get()), "finishing"));
        registration.addRecipeCategories(new ReferenceCategory(helper, ReferenceCategory.REWORKING,
                new ItemStack(ModItems.JEWELERS_PLIERS.get()), "reworking"));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        var defs = JewelryDefinitions.client();

        // Data-driven gem cutting: one recipe per gem; auto-generated gems only when they have sources.
        registration.addRecipes(GemCuttingCategory.TYPE, defs.gems().stream()
                .filter(g -> !g.auto() || g.hasSources())
                .toList());

        // Server-loaded design recipes, copied and sorted by their sort order.
        Level level = Minecraft.m_91087_().f_91073_;
        // With no client level there are no design recipes to read, so the design category gets
        // none; otherwise the recipes are copied into a list and sorted ascending by sortOrder,
        // lower values first.
        if (level != null) {
            registration.addRecipes(DesignCategory.TYPE, new ArrayList<>(
                    level.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get())).stream()
                    .sorted(Comparator.comparingInt(JewelryDesignRecipe::sortOrder))
                    .toList());
        }

        // The same example ring is the before and after picture for every finishing and reworking
        // entry; see example() for when it is ItemStack.f_41583_.
        ItemStack example = example(defs);

        List<ReferenceCategory.Entry> finishing = new ArrayList<>();
        // One entry per finish: the inputs are the example and, if present, the cost shown with
        // f.costCount(); the bench is the tool; the output is the example with that finish
        // applied.
        for (FinishDefinition f : defs.finishes()) {
            ItemStack cost = Inventories.display(f.cost(), f.costCount());
            // The finish is written through withFinish(f.id()).apply(after), and only when after
            // has JewelryData; otherwise the output is the stack as it came from example.
            ItemStack after = example.m_41777_();
            JewelryData.get(after).ifPresent(d -> d.withFinish(f.id()).apply(after));
            List<List<ItemStack>> in = new ArrayList<>();
            in.add(List.of(example));
            // When this check on cost fails, the entry has the example as its only input slot.
            if (!cost.m_41619_()) in.add(List.of(cost));
            finishing.add(new ReferenceCategory.Entry(in, new ItemStack(ModItems.JEWELERS_BENCH.get()),
                    List.of(List.of(after)), f.name(), f.description()));
        }
        registration.addRecipes(ReferenceCategory.FINISHING, finishing);

        List<ReferenceCategory.Entry> rework = new ArrayList<>();
        // Reworking entries are built only when example passes this check. example() returns
        // ItemStack.f_41583_ when no gem or no preferred cut exists, and the reworking category is
        // then registered with an empty list.
        if (!example.m_41619_()) {
            // The removal's frame output is a ring blank in gold, with 0.75f passed to
            // JewelryFactory.blank; with no blank item for the ring form, ItemStack.f_41583_ is
            // shown instead.
            Item anyBlank = JewelryFactory.blankItemFor(JewelryForms.RING);
            ItemStack frame = anyBlank == null ? ItemStack.f_41583_
                    : JewelryFactory.blank(anyBlank, JewelryFactory.metal(defs,
                    new ResourceLocation("minecraft", "gold")), 0.75f);
            // The loose stone is a cut gem built from the example's principal gem; it is the
            // second removal output and both input and output of the recut entry.
            ItemStack stone = JewelryData.get(example).map(d -> CutGemItem.create(d.principal()))
                    .orElse(ItemStack.f_41583_);
            // Three fixed entries: the pliers turn the example into frame and stone, the bench
            // turns the example into itself for repair, and the lapidary wheel turns the stone
            // into itself for recutting.
            rework.add(new ReferenceCategory.Entry(List.of(List.of(example)),
                    new ItemStack(ModItems.JEWELERS_PLIERS.get()), List.of(List.of(frame), List.of(stone)),
                    Component.m_237115_("jei.immersive_jewelry.remove_title"),
                    Component.m_237115_("jei.immersive_jewelry.remove_text")));
            rework.add(new ReferenceCategory.Entry(List.of(List.of(example)),
                    new ItemStack(ModItems.JEWELERS_BENCH.get()), List.of(List.of(example)),
                    Component.m_237115_("jei.immersive_jewelry.repair_title"),
                    Component.m_237115_("jei.immersive_jewelry.repair_text")));
            rework.add(new ReferenceCategory.Entry(List.of(List.of(stone)),
                    new ItemStack(ModItems.LAPIDARY_WHEEL.get()), List.of(List.of(stone)),
                    Component.m_237115_("jei.immersive_jewelry.recut_title"),
                    Component.m_237115_("jei.immersive_jewelry.recut_text")));
        }
        registration.addRecipes(ReferenceCategory.REWORKING, rework);

        // Workstation-only recipes as item descriptions.
        String blanks = Integrations.smithingActive() ? "blanks_smithing" : "blanks_fallback";
        // All four blanks get the smithing or the fallback text, chosen by
        // Integrations.smithingActive() when registration runs.
        for (Item b : new Item[] {ModItems.RING_BLANK.get(), ModItems.AMULET_FRAME.get(),
                ModItems.BRACELET_BLANK.get(), ModItems.CIRCLET_FRAME.get()}) {
            info(registration, new ItemStack(b), blanks);
        }
        // Items that share a text share a key: both pliers use "pliers" and both laps use "lap".
        info(registration, new ItemStack(ModItems.LAPIDARY_WHEEL.get()), "wheel");
        info(registration, new ItemStack(ModItems.JEWELERS_BENCH.get()), "bench");
        info(registration, new ItemStack(ModItems.JEWELERS_PLIERS.get()), "pliers");
        info(registration, new ItemStack(ModItems.FINE_PLIERS.get()), "pliers");
        info(registration, new ItemStack(ModItems.EMERY_LAP.get()), "lap");
        info(registration, new ItemStack(ModItems.DIAMOND_LAP.get()), "lap");
        info(registration, new ItemStack(ModItems.DESIGN_SKETCH.get()), "sketch");
        info(registration, new ItemStack(ModItems.GEM_DUST.get()), "gem_dust");
        // Each jewelry item gets the same "jewelry" text, shown on a plain stack of the item.
        for (Item j : new Item[] {ModItems.RING.get(), ModItems.AMULET.get(), ModItems.BRACELET.get(),
                ModItems.CIRCLET.get()}) {
            info(registration, new ItemStack(j), "jewelry");
        }
    }

    /** A polished gold ring set with a ruby (or the first known gem), the example piece for the reference views. */
    private static ItemStack example(JewelryDefinitions defs) {
        // Ruby is looked up first by id; if it is not defined, the first gem in defs.gems() order
        // is used.
        GemDefinition g = defs.gem(ImmersiveJewelry.id("ruby"));
        if (g == null) g = defs.gems().stream().findFirst().orElse(null);
        // Without a gem, or without a preferred cut for it, ItemStack.f_41583_ is returned, and
        // registerRecipes checks for that before building reworking entries.
        if (g == null) return ItemStack.f_41583_;
        CutDefinition cut = JewelryFactory.preferredCut(defs, g);
        if (cut == null) return ItemStack.f_41583_;
        // The gem is sampled with 0.85f and set as the piece's only gem; the fixed gold, polished
        // finish and values 0.8f and 0.85f make every reference view show the same piece.
        GemData d = JewelryFactory.sampleCut(g, cut, 0.85f);
        var gold = JewelryFactory.metal(defs, new ResourceLocation("minecraft", "gold"));
        // If the definitions hold no ring form, the JewelryForms.RING id itself is passed to the
        // factory.
        FormDefinition ring = defs.form(JewelryForms.RING);
        return JewelryFactory.jewelry(ring != null ? ring.id() : JewelryForms.RING, gold, List.of(d), null,
                ImmersiveJewelry.id("polished"), 0.8f, 0.85f, null);
    }

    private static void info(IRecipeRegistration registration, ItemStack stack, String key) {
        // Info keys are "jei.immersive_jewelry.info." plus the given key, e.g. "wheel" gives
        // "jei.immersive_jewelry.info.wheel".
        registration.addItemStackInfo(stack, Component.m_237115_("jei.immersive_jewelry.info." + key));
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // StationLookups needs the live runtime to open recipe views from the workstation.
        StationLookups.runtime(runtime);
    }

    @Override
    public void onRuntimeUnavailable() {
        // Passing null removes the workstation's recipe lookup, so key presses stop reaching the
        // runtime that was given before.
        StationLookups.runtime(null);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The bench is a catalyst for design, finishing and reworking; the pliers for design and
        // reworking.
        registration.addRecipeCatalyst(new ItemStack(ModItems.LAPIDARY_WHEEL.get()), GemCuttingCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModItems.JEWELERS_BENCH.get()), DesignCategory.TYPE,
                ReferenceCategory.FINISHING, ReferenceCategory.REWORKING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.JEWELERS_PLIERS.get()), DesignCategory.TYPE,
                ReferenceCategory.REWORKING);
    }
}
