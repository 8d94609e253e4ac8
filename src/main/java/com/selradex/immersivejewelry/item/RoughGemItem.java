/*
 * Rough gem item whose GemData is written into the stack's jewelry NBT by create and read back by
 * data. Both the name and the tooltip go through data. So a stack without readable gem data keeps
 * the base name and gets no tooltip lines.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.jewelry.JewelryNames;
import com.selradex.immersivejewelry.jewelry.JewelryTooltips;
import com.selradex.immersivejewelry.registry.ModItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Raw gem rough. Carries its {@link GemData} in the stack's jewelry NBT, which names the item and
 * fills its tooltip.
 */
public class RoughGemItem extends Item {

    public RoughGemItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(GemData data) {
        // Always builds a new stack of the registered rough gem item, then writes the saved gem
        // data through JewelryNbt.write.
        ItemStack stack = new ItemStack(ModItems.ROUGH_GEM.get());
        JewelryNbt.write(stack, data.save());
        return stack;
    }

    public static Optional<GemData> data(ItemStack stack) {
        // Passes whatever JewelryNbt.root returns straight to GemData.load; an empty result is
        // what sends the name and tooltip to their fallbacks.
        return GemData.load(JewelryNbt.root(stack));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The gem's name comes from JewelryDefinitions.current(), with the m_5524_() string plus
        // ".named" as the key.
        return data(stack)
                .map(d -> Component.m_237110_(m_5524_() + ".named",
                        JewelryNames.gem(JewelryDefinitions.current(), d.gem())))
                .orElseGet(() -> super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Tooltip lines come from client() definitions and are added only when gem data loads;
        // otherwise nothing is appended.
        data(stack).ifPresent(d -> JewelryTooltips.gem(d, JewelryDefinitions.client(), lines));
    }
}
