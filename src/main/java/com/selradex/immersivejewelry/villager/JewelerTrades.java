/*
 * Fills the jeweler's trade table for merchant levels 1 to 5. Each listing is wrapped by add so
 * that it checks the jeweler config flag when an offer is generated, and yields no offer while the
 * flag is off. The offer builders read JewelryDefinitions.server() at that same moment, so stones,
 * cuts, forms and sketches reflect whatever data is loaded then. Each builder returns null when
 * the data it needs is absent, so that listing produces nothing rather than failing.
 */
package com.selradex.immersivejewelry.villager;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.Appraisal;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.gem.GemRarity;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.registry.ModVillagers;
import com.selradex.immersivejewelry.workstation.CutPlanner;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The jeweler's wares, by level. Stones and sketches are drawn from whatever the
 * loaded datapacks define, and tools come from the mod's own items.
 *
 * Every offer is gated on {@code ServerConfig.ENABLE_VILLAGER_JEWELER}; the
 * quality of sold jewelry is capped at {@code ServerConfig.VILLAGER_MAX_WORKMANSHIP}.
 */
public final class JewelerTrades {

    /**
     * Returns early for every other profession. The lambdas below are stored, not run, so no gem
     * or recipe data is read while this event is handled.
     */
    public static void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() != ModVillagers.JEWELER.get()) {
            return;
        }
        // The map is keyed by merchant level, and it is changed in place, so the listings added
        // here become the jeweler's trade table.
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = event.getTrades();

        // Novice — common rough stones, polishing compound, a material buy, pliers.
        add(trades, 1, (trader, random) -> rough(random, GemRarity.COMMON, 3, 5, 12, 2));
        add(trades, 1, (trader, random) -> offer(new ItemStack(Items.f_42616_, 1),
                new ItemStack(ModItems.POLISHING_COMPOUND.get(), 4), 16, 1));
        // This is the reverse of the other level-1 listings: the player pays 18 of an item and
        // receives the single stack that the other listings charge as their currency.
        add(trades, 1, (trader, random) -> offer(new ItemStack(Items.f_42587_, 18),
                new ItemStack(Items.f_42616_), 16, 2));
        add(trades, 1, (trader, random) -> offer(new ItemStack(Items.f_42616_, 5),
                new ItemStack(ModItems.JEWELERS_PLIERS.get()), 4, 3));

        // Apprentice — first cuts, a material buy, the handbook.
        add(trades, 2, (trader, random) -> cut(random, GemRarity.COMMON, 0.40f, 0.62f, 6, 9, 10));
        add(trades, 2, (trader, random) -> offer(new ItemStack(Items.f_151049_, 6),
                new ItemStack(Items.f_42616_), 16, 5));
        add(trades, 2, (trader, random) -> offer(new ItemStack(Items.f_42616_, 3),
                new ItemStack(ModItems.JEWELERS_HANDBOOK.get()), 4, 5));

        // Journeyman — uncommon rough stones, an emery lap, fine pliers.
        add(trades, 3, (trader, random) -> rough(random, GemRarity.UNCOMMON, 8, 12, 8, 10));
        add(trades, 3, (trader, random) -> offer(new ItemStack(Items.f_42616_, 10),
                new ItemStack(ModItems.EMERY_LAP.get()), 3, 10));
        add(trades, 3, (trader, random) -> offer(new ItemStack(Items.f_42616_, 14),
                new ItemStack(ModItems.FINE_PLIERS.get()), 3, 10));

        // Expert — rare rough stones, sketches, finer cuts.
        add(trades, 4, (trader, random) -> rough(random, GemRarity.RARE, 15, 24, 6, 15));
        // The design recipes are fetched from the trader's own level each time an offer is
        // generated. With a null trader there is no level to read from, so no offer is made.
        add(trades, 4, (trader, random) -> trader == null ? null
                : sketch(trader.m_9236_().m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()),
                random, 20));
        add(trades, 4, (trader, random) -> cut(random, GemRarity.UNCOMMON, 0.60f, 0.82f, 16, 22, 15));

        // Master — exceptional stones, the diamond lap, jewelry and sketches.
        add(trades, 5, (trader, random) -> exceptional(random));
        add(trades, 5, (trader, random) -> offer(new ItemStack(Items.f_42616_, 24),
                new ItemStack(ModItems.DIAMOND_LAP.get()), 2, 30));
        add(trades, 5, (trader, random) -> jewelry(random));
        // This uses the same sketch builder as the expert listing, at a price of 28 instead of 20.
        add(trades, 5, (trader, random) -> trader == null ? null
                : sketch(trader.m_9236_().m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()),
                random, 28));
    }

    // --- plumbing ----------------------------------------------------------

    private static void add(Int2ObjectMap<List<VillagerTrades.ItemListing>> trades, int level,
                            VillagerTrades.ItemListing listing) {
        // The wrapper reads ENABLE_VILLAGER_JEWELER on every call, not once at registration.
        // Turning the flag off therefore stops new offers, but this code does not touch offers
        // that were already generated.
        trades.computeIfAbsent(level, l -> new ArrayList<>())
                .add((trader, random) -> ServerConfig.get(ServerConfig.ENABLE_VILLAGER_JEWELER)
                        ? listing.m_213663_(trader, random) : null);
    }

    private static MerchantOffer offer(ItemStack cost, ItemStack result, int uses, int xp) {
        // Every offer uses the same price multiplier of 0.05.
        return new MerchantOffer(cost, result, uses, xp, 0.05f);
    }

    @Nullable
    private static GemDefinition pick(RandomSource random, GemRarity rarity) {
        // Stones marked auto are never sold. If no stone has the requested rarity, the filter
        // falls back to any non-auto stone, so a pack with no EPIC gems still fills the
        // exceptional slot. pick returns null only when there are no non-auto stones at all.
        List<GemDefinition> gems = JewelryDefinitions.server().gems().stream()
                .filter(g -> !g.auto() && g.rarity() == rarity).toList();
        if (gems.isEmpty()) {
            gems = JewelryDefinitions.server().gems().stream().filter(g -> !g.auto()).toList();
        }
        return gems.isEmpty() ? null : gems.get(random.m_188503_(gems.size()));
    }

    // --- offer builders ----------------------------------------------------

    @Nullable
    private static MerchantOffer rough(RandomSource random, GemRarity rarity,
                                       int min, int max, int uses, int xp) {
        GemDefinition gem = pick(random, rarity);
        if (gem == null) {
            return null;
        }
        // Rough offers get a freshly appraised stone for every offer generated, so two jewelers
        // rarely sell the same stone.
        GemData stone = CutPlanner.appraise(gem, random);
        return offer(new ItemStack(Items.f_42616_, Mth.m_216271_(random, min, max)),
                RoughGemItem.create(stone), uses, xp);
    }

    @Nullable
    private static MerchantOffer cut(RandomSource random, GemRarity rarity,
                                     float qMin, float qMax, int min, int max, int xp) {
        GemDefinition gem = pick(random, rarity);
        if (gem == null) {
            return null;
        }
        // A gem with no preferred cut cannot be sampled as a cut stone, so the listing yields no
        // offer.
        CutDefinition cut = JewelryFactory.preferredCut(JewelryDefinitions.server(), gem);
        if (cut == null) {
            return null;
        }
        // The quality passed to sampleCut is derived from the qMin to qMax bounds given by the
        // caller.
        GemData stone = JewelryFactory.sampleCut(gem, cut, Mth.m_216283_(random, qMin, qMax));
        return offer(new ItemStack(Items.f_42616_, Mth.m_216271_(random, min, max)),
                CutGemItem.create(stone), 4, xp);
    }

    @Nullable
    private static MerchantOffer exceptional(RandomSource random) {
        // Chooses RARE or EPIC at random, and pick may fall back to any rarity.
        GemDefinition gem = pick(random, random.m_188499_() ? GemRarity.RARE : GemRarity.EPIC);
        if (gem == null) {
            return null;
        }
        Appraisal appraisal = gem.appraisal();
        // The size is drawn from the upper half of the gem's appraisal range. For example, with
        // sizeMin 2 and sizeMax 6 the lower bound is (2 + 6) / 2 = 4 and the upper bound is 6. The
        // next two values have fixed bounds of 0.78 to 0.95 and 0 to 0.12.
        GemData stone = GemData.rough(gem.id(),
                Mth.m_216283_(random, (appraisal.sizeMin() + appraisal.sizeMax()) / 2f, appraisal.sizeMax()),
                Mth.m_216283_(random, 0.78f, 0.95f), Mth.m_216283_(random, 0f, 0.12f));
        return offer(new ItemStack(Items.f_42616_, Mth.m_216271_(random, 28, 40)),
                RoughGemItem.create(stone), 2, 30);
    }

    @Nullable
    private static MerchantOffer sketch(List<JewelryDesignRecipe> designs, RandomSource random, int price) {
        // Only recipes flagged as sketches can be sold. With none loaded, the listing yields no
        // offer.
        List<JewelryDesignRecipe> sketches = designs.stream()
                .filter(JewelryDesignRecipe::sketch).toList();
        if (sketches.isEmpty()) {
            return null;
        }
        // The offer sells a sketch of the chosen recipe's id, with a single use.
        ResourceLocation id = sketches.get(random.m_188503_(sketches.size())).m_6423_();
        return offer(new ItemStack(Items.f_42616_, price), DesignSketchItem.create(id), 1, 20);
    }

    @Nullable
    private static MerchantOffer jewelry(RandomSource random) {
        JewelryDefinitions defs = JewelryDefinitions.server();
        // The forms are copied into a list so that one can be chosen by index.
        List<FormDefinition> forms = new ArrayList<>(defs.forms());
        GemDefinition gem = pick(random, GemRarity.UNCOMMON);
        if (forms.isEmpty() || gem == null) {
            return null;
        }
        FormDefinition form = forms.get(random.m_188503_(forms.size()));
        CutDefinition cut = JewelryFactory.preferredCut(defs, gem);
        if (cut == null) {
            return null;
        }
        // The sampled quality is clamped by the config cap. For a cap of 0.6 and a sample of 0.7
        // the result is 0.6, while a cap of 0.9 leaves 0.7 unchanged.
        float cap = (float) ServerConfig.get(ServerConfig.VILLAGER_MAX_WORKMANSHIP);
        float q = Math.min(cap, Mth.m_216283_(random, 0.55f, 0.78f));
        ResourceLocation metal = random.m_188499_()
                ? new ResourceLocation("minecraft", "gold") : new ResourceLocation("forge", "silver");
        // If the loaded data has no definition for the chosen metal id, for example forge:silver,
        // the piece falls back to minecraft:gold.
        MetalRef ref = JewelryFactory.metal(defs, defs.metalDefinition(metal) != null ? metal
                : new ResourceLocation("minecraft", "gold"));
        // The piece holds one stone, sampled at the same quality q that is also passed twice as
        // the piece's own quality values, with the polished finish.
        ItemStack piece = JewelryFactory.jewelry(form.id(), ref,
                List.of(JewelryFactory.sampleCut(gem, cut, q)), null,
                ImmersiveJewelry.id("polished"), q, q, null);
        // The factory can return an empty stack, and selling an empty result is avoided by
        // returning no offer.
        if (piece.m_41619_()) {
            return null;
        }
        return offer(new ItemStack(Items.f_42616_, Mth.m_216271_(random, 26, 36)), piece, 1, 30);
    }

    private JewelerTrades() {
    }
}
