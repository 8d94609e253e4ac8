/*
 * Connects the jewelry blanks to the smithing mod's extension API. init subscribes onSmithed on
 * the Forge event bus, and commonSetup registers the blank recipe provider, an exclusion for
 * finished JewelryItem stacks and a recycling value function. When a blank is smithed, the
 * smithing quality (0 to 100) becomes a 0 to 1 score, capped when the result is faulty. That score
 * and a copy of the blank's smithing tag are then written back into its blank data. Recycling a
 * blank returns its form's metal units scaled by its integrity.
 */
package com.selradex.immersivejewelry.integration.smithing;

import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.api.event.ItemSmithedEvent;
import com.selradex.immersivesmithing.material.RecyclingValue;
import com.selradex.immersivesmithing.quality.QualityData;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Bridge to Immersive Smithing's extension API: a recipe provider for the
 * smithed blanks, an exclusion so the tool never quality-rewrites jewelry, and a
 * recycling bridge. Smithing quality is baked into the blank when it is smithed.
 */
public final class SmithingIntegration {
    /**
     * Upper bound on the score of a faulty result: an overall score of 80 on a faulty item gives
     * 0.15 rather than 0.8.
     */
    public static final float FAULTY_CAP = 0.15f;

    public static void init(IEventBus modBus) {
        // At LOW priority this listener runs after normal-priority listeners, and with
        // receiveCancelled false it does not see cancelled events.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false,
                ItemSmithedEvent.class, SmithingIntegration::onSmithed);
    }

    public static void commonSetup() {
        ImmersiveSmithingAPI.registerRecipeProvider(new SmithingBlankRecipes());
        // Finished jewelry is excluded so the smithing mod leaves its data alone, while blanks
        // stay eligible and are handled by onSmithed.
        ImmersiveSmithingAPI.registerExclusion(stack -> stack.m_41720_() instanceof JewelryItem);
        ImmersiveSmithingAPI.registerRecyclingProvider(SmithingIntegration::recycling);
    }

    private static void onSmithed(ItemSmithedEvent event) {
        ItemStack result = event.getItem();
        if (!(result.m_41720_() instanceof JewelryBlankItem)) return;
        QualityData quality = event.getQuality();
        // Scales the 0 to 100 quality to 0 to 1: 73 becomes 0.73.
        float score = quality.overallScore() / 100f;
        if (quality.faulty()) score = Math.min(score, FAULTY_CAP);
        // 10 = compound tag type
        CompoundTag smithing = result.m_41783_() != null && result.m_41783_().m_128425_("immersive_smithing", 10)
                ? result.m_41783_().m_128469_("immersive_smithing").m_6426_() : null;
        // Keep the blank's existing metal name and colour; fall back to ones derived from the family.
        MetalRef previous = BlankData.get(result).map(BlankData::metal).orElse(MetalRef.of(event.getFamily()));
        // The metal id always becomes the event's family, even if the blank was tagged with a
        // different one.
        MetalRef metal = new MetalRef(event.getFamily(), previous.nameJson(), previous.color());
        // The same score is stored both as the blank's own value and in its smithing record.
        BlankData.of(metal, score).withSmithing(metal, score, smithing).apply(result);
    }

    private static Optional<RecyclingValue> recycling(ItemStack stack) {
        if (stack.m_41720_() instanceof JewelryBlankItem blank) {
            CompoundTag root = JewelryNbt.root(stack);
            // A blank with no jewelry data has no recycling value here.
            if (root == null) return Optional.empty();
            BlankData data = BlankData.load(root);
            FormDefinition form = JewelryDefinitions.server().form(blank.form());
            // An unknown form falls back to 9 metal units.
            int units = form != null ? form.metalUnits() : 9;
            // Units are scaled by integrity and rounded, with at least 1 returned: 9 units at
            // integrity 0.5 gives round(4.5) = 5, and at 0.05 gives round(0.45) = 0, raised to 1.
            return Optional.of(new RecyclingValue(data.metal().id(),
                    Math.max(1, Math.round(units * data.integrity())), "immersive_jewelry blank"));
        }
        return Optional.empty();
    }

    static boolean blacklisted(String family) {
        // Matches the full family id string, such as "minecraft:gold", against the configured
        // blacklist entries.
        return CommonConfig.list(CommonConfig.SMITHING_METAL_BLACKLIST).contains(family);
    }

    private SmithingIntegration() {
    }
}
