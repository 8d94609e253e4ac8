/*
 * Item for a cut gemstone whose gem data lives in the stack's jewelry NBT. create stores a GemData
 * there. data reads it back and accepts only cut gems, and the display name and tooltip are both
 * built from that data together with the jewelry definitions.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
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

/** A finished gemstone, ready to be set into a jewelry piece. */
public class CutGemItem extends Item {
    public CutGemItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(GemData data) {
        ItemStack stack = new ItemStack(ModItems.CUT_GEM.get());
        // The whole saved gem data becomes the stack's jewelry NBT.
        JewelryNbt.write(stack, data.save());
        return stack;
    }

    public static Optional<GemData> data(ItemStack stack) {
        // Data that does not report isCut reads as empty, so such a stack shows the plain item
        // name and no gem tooltip.
        return GemData.load(JewelryNbt.root(stack)).filter(GemData::isCut);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // "{Cut} {Gem}" — e.g. "Brilliant Ruby".
        GemData data = data(stack).orElse(null);
        if (data == null) return super.m_7626_(stack);
        JewelryDefinitions defs = JewelryDefinitions.current();
        com.selradex.immersivejewelry.data.cut.CutDefinition cut = defs.cut(data.cut());
        // Without a cut definition the adjective comes from JewelryNames.cut for the stored cut
        // id.
        Component adjective = cut != null ? cut.adjective()
                : com.selradex.immersivejewelry.jewelry.JewelryNames.cut(defs, data.cut());
        // Uses the item's description id plus ".named" as the translation key, with the cut
        // adjective and the gem name as arguments.
        return Component.m_237110_(m_5524_() + ".named", adjective,
                com.selradex.immersivejewelry.jewelry.JewelryNames.gem(defs, data.gem()));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Gem character only — the cut is shown in the item's display name.
        data(stack).ifPresent(d -> JewelryTooltips.gem(d, JewelryDefinitions.client(), lines));
    }
}
