/*
 * Blank for a single jewelry form, fixed at construction, whose metal and quality live in its
 * BlankData. The display name and tooltip use that data when present, and otherwise the plain name
 * and an "unworked" line. When crafted, a blank flagged Fallback that has no smithing quality gets
 * the configured fallback quality.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.jewelry.JewelryTooltips;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class JewelryBlankItem extends Item {
    /**
     * Read by SmithingIntegration.recycling to look up the form's metal units.
     */
    private final ResourceLocation form;

    public JewelryBlankItem(ResourceLocation form, Properties properties) {
        super(properties);
        this.form = form;
    }

    public ResourceLocation form() {
        return form;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // "{Metal} Ring Blank" — e.g. "Gold Ring Blank"; the plain name without blank data.
        return BlankData.get(stack)
                .map(d -> com.selradex.immersivejewelry.jewelry.JewelryNames.named(m_5524_() + ".named",
                        com.selradex.immersivejewelry.jewelry.JewelryNames.metal(JewelryDefinitions.current(), d.metal()),
                        super.m_7626_(stack)))
                .orElseGet(() -> super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        BlankData.get(stack).ifPresentOrElse(
                d -> JewelryTooltips.blank(d, JewelryDefinitions.client(), lines),
                () -> lines.add(Component.m_237115_("tooltip.immersive_jewelry.blank_unworked")
                        .m_130940_(ChatFormatting.DARK_GRAY)));
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        // A fallback blank without smithing quality gets the configured fallback quality when crafted.
        CompoundTag root = JewelryNbt.root(stack);
        // Stops unless Fallback is true and no SmithingQuality key is present, so blanks that are
        // not fallback, or already carry smithing quality, are left as they are.
        if (root == null || !root.m_128471_("Fallback") || root.m_128441_("SmithingQuality")) return;
        BlankData data = BlankData.load(root);
        // Keeps the stored metal and replaces the quality with the configured fallback value cast
        // to float; the remaining arguments are fixed.
        new BlankData(data.metal(), (float) com.selradex.immersivejewelry.config.CommonConfig
                .get(com.selradex.immersivejewelry.config.CommonConfig.FALLBACK_SMITHING_QUALITY),
                1f, 0, true, null).apply(stack);
    }
}
