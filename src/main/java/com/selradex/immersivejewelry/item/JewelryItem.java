/*
 * Finished jewelry item tied to one form location, with its name and tooltip read from the
 * JewelryData on the stack. When the stack has no data, the name falls back to the base item name
 * and the tooltip shows a single "unformed" line. Using the item passes the player and hand to
 * JewelryEquipment.equipFromUse. Loaded NBT goes through LegacyJewelcraft, and enchanting leaves
 * enchantability to JewelryEnchanting while also accepting that class's enchantment category.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.jewelry.JewelryNames;
import com.selradex.immersivejewelry.jewelry.JewelryTooltips;
import com.selradex.immersivejewelry.migration.LegacyJewelcraft;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A finished piece of jewelry. Its name and tooltip come from the {@link JewelryData} stored
 * on the stack; using it tries to equip it.
 */
public class JewelryItem extends Item {

    /**
     * Set once in the constructor and returned by form(); no other method in this class reads it.
     */
    private final ResourceLocation form;

    public JewelryItem(ResourceLocation form, Properties properties) {
        super(properties);
        this.form = form;
    }

    public ResourceLocation form() {
        return form;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // orElse(null) turns missing data into the null check below, so a stack without jewelry
        // data keeps the base name.
        JewelryData data = JewelryData.get(stack).orElse(null);
        if (data == null) {
            return super.m_7626_(stack);
        }
        JewelryDefinitions defs = JewelryDefinitions.current();
        // A principal stone takes precedence, and the key becomes the m_5524_() string plus
        // ".named", with the gem name and base name as arguments. Only without a principal does
        // the metal name the piece through ".plain".
        if (data.principal() != null) {
            return JewelryNames.named(m_5524_() + ".named",
                    JewelryNames.gem(defs, data.principal().gem()), super.m_7626_(stack));
        }
        return JewelryNames.named(m_5524_() + ".plain",
                JewelryNames.metal(defs, data.metal()), super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // The tooltip reads definitions from JewelryDefinitions.client(), while the name above
        // reads current().
        JewelryData data = JewelryData.get(stack).orElse(null);
        if (data == null) {
            lines.add(Component.m_237115_("tooltip.immersive_jewelry.unformed").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        JewelryTooltips.jewelry(data, JewelryDefinitions.client(), lines);
    }

    /** Upgrades any legacy Jewelcraft tag beneath the item when its NBT is loaded. */
    @Override
    public void m_142312_(CompoundTag tag) {
        LegacyJewelcraft.convertInPlace(this, tag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The equip decision is left entirely to JewelryEquipment. Either way the held stack is
        // returned unchanged, and only the success holder carries the level's f_46443_ flag.
        if (JewelryEquipment.equipFromUse(player, hand)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        // Only a single-item stack carrying jewelry data qualifies, so a stack of two or a piece
        // with no data returns false.
        return stack.m_41613_() == 1 && JewelryData.get(stack).isPresent();
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return JewelryEnchanting.enchantability(stack);
    }

    @Override
    public int m_6473_() {
        return 12;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Enchantments in JewelryEnchanting.CATEGORY are accepted whatever the parent rule says;
        // any other enchantment falls back to the parent's check.
        return enchantment.f_44672_ == JewelryEnchanting.CATEGORY || super.canApplyAtEnchantingTable(stack, enchantment);
    }
}
