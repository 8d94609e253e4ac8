// Stand-in for top.theillusivec4.curios.api.type.capability.ICurioItem (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    default boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return false;
    }

    /** The sound played on equipping; null plays none. */
    default ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        // Null here; Curios' default is the generic armor equip sound at volume and pitch 1.
        return null;
    }

    default boolean makesPiglinsNeutral(SlotContext slotContext, ItemStack stack) {
        return false;
    }

    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }

    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }
}
