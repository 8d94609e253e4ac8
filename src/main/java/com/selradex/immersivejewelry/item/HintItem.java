/*
 * Item whose tooltip always adds one gray line, whose translation key is
 * "tooltip.immersive_jewelry." followed by the hint given at construction, whatever the stack
 * holds.
 */
package com.selradex.immersivejewelry.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** An item whose tooltip shows a fixed translated hint. */
public class HintItem extends Item {
    /**
     * Key suffix for the tooltip line: a hint "foo" reads key "tooltip.immersive_jewelry.foo".
     */
    private final String hint;

    public HintItem(Properties properties, String hint) {
        super(properties);
        this.hint = hint;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.immersive_jewelry." + hint)
                .m_130940_(ChatFormatting.GRAY));
    }
}
