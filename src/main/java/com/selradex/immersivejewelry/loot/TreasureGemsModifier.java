/*
 * Global loot modifier that, when gem loot is enabled in the server config, appends appraised
 * rough gems and possibly one design sketch to a loot list. Candidate gems are the server's
 * non-auto gem definitions whose rarity ordinal is at least minRarity, and each is picked by its
 * rarity loot weight. The sketch is picked from the jewelry design recipes that are flagged as
 * sketches. Both chances are multiplied by a server-config scale, and the context's single random
 * source drives every roll, appraisal and pick in sequence.
 */
package com.selradex.immersivejewelry.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.workstation.CutPlanner;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a small chance of rough gems or a design sketch to loot drops.
 * Only drops gems the server actually has definitions for.
 */
public class TreasureGemsModifier extends LootModifier {

    /**
     * Only gem_chance is required; max_gems defaults to 2, sketch_chance defaults to 0, which
     * disables the sketch roll, and min_rarity defaults to 0, which admits every rarity ordinal.
     */
    public static final Codec<TreasureGemsModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
            .and(inst.group(
                    Codec.FLOAT.fieldOf("gem_chance").forGetter(m -> m.gemChance),
                    Codec.INT.optionalFieldOf("max_gems", 2).forGetter(m -> m.maxGems),
                    Codec.FLOAT.optionalFieldOf("sketch_chance", 0F).forGetter(m -> m.sketchChance),
                    Codec.INT.optionalFieldOf("min_rarity", 0).forGetter(m -> m.minRarity))
            ).apply(inst, TreasureGemsModifier::new));

    private final float gemChance;
    private final int maxGems;
    private final float sketchChance;
    private final int minRarity;

    public TreasureGemsModifier(LootItemCondition[] conditions, float gemChance, int maxGems,
                                float sketchChance, int minRarity) {
        super(conditions);
        this.gemChance = gemChance;
        this.maxGems = maxGems;
        this.sketchChance = sketchChance;
        this.minRarity = minRarity;
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot,
                                                          LootContext context) {
        if (!ServerConfig.get(ServerConfig.ENABLE_GEM_LOOT)) {
            return loot;
        }

        final float scale = (float) ServerConfig.get(ServerConfig.GEM_LOOT_CHANCE_MULTIPLIER);
        final RandomSource random = context.m_230907_();

        final List<GemDefinition> gems = new ArrayList<>();
        int totalWeight = 0;
        for (GemDefinition g : JewelryDefinitions.server().gems()) {
            // minRarity is compared with the rarity's enum ordinal, so its meaning follows the
            // declaration order of the rarity values; auto definitions are never offered as loot.
            if (!g.auto() && g.rarity().ordinal() >= minRarity) {
                gems.add(g);
                totalWeight += g.rarity().lootWeight();
            }
        }

        // With no eligible gem the weight sum stays 0 and all gem rolls are skipped.
        if (totalWeight > 0) {
            for (int i = 0; i < maxGems; i++) {
                // Each extra gem needs its own successful roll against the scaled chance, and the
                // first failed roll ends the loop, so a later gem is only attempted after every
                // earlier one succeeded.
                if (random.m_188501_() >= gemChance * scale) break;

                // Weighted pick by rarity loot weight
                int pick = random.m_188503_(totalWeight);
                // Subtracting weights in list order until the value goes negative selects a gem
                // with odds proportional to its weight; for weights 10 and 5 (total 15), a pick of
                // 12 leaves 2 after the first gem and -3 after the second, so the second gem
                // drops.
                for (GemDefinition g : gems) {
                    pick -= g.rarity().lootWeight();
                    if (pick < 0) {
                        loot.add(RoughGemItem.create(CutPlanner.appraise(g, random)));
                        break;
                    }
                }
            }
        }

        // The sketch roll comes after all gem rolls and happens at most once; when sketchChance is
        // 0 it is skipped without drawing a random value.
        if (sketchChance > 0F && random.m_188501_() < sketchChance * scale) {
            final List<JewelryDesignRecipe> sketches = context.m_78952_().m_7465_()
                    .m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()).stream()
                    .filter(JewelryDesignRecipe::sketch)
                    .toList();
            // If no recipe is flagged as a sketch, a successful roll adds nothing.
            if (!sketches.isEmpty()) {
                loot.add(DesignSketchItem.create(sketches.get(random.m_188503_(sketches.size())).m_6423_()));
            }
        }

        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
