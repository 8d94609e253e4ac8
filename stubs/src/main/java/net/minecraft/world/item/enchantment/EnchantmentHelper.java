// Stand-in for net.minecraft.world.item.enchantment.EnchantmentHelper (Minecraft 1.20.1): plain working replacement.
// Enchantments are read from a stack's "Enchantments" list ({id, lvl}).
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    private static final ResourceLocation AQUA_AFFINITY = new ResourceLocation("minecraft", "aqua_affinity");

    /** Level of the enchantment with this id on the stack, 0 when absent. */
    private static int levelOf(ItemStack stack, ResourceLocation id) {
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Levels are only floored at 0 here, whereas Minecraft also caps a stored level at
            // 255.
            if (id.equals(ResourceLocation.m_135820_(entry.m_128461_("id")))) return Math.max(0, entry.m_128451_("lvl"));
        }
        return 0;
    }

    /** hasAquaAffinity: on the head-slot item */
    public static boolean m_44934_(LivingEntity entity) {
        return levelOf(entity.m_6844_(EquipmentSlot.HEAD), AQUA_AFFINITY) > 0;
    }
}
