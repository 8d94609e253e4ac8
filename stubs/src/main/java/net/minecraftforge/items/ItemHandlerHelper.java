// Stand-in for net.minecraftforge.items.ItemHandlerHelper (Forge 1.20.1): plain working replacement.
package net.minecraftforge.items;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.NotNull;

public class ItemHandlerHelper {
    /** Same item and same tags (counts may differ). */
    public static boolean canItemStacksStack(@NotNull ItemStack a, @NotNull ItemStack b) {
        // Forge also requires compatible capabilities; this stub compares only item and tags.
        return !a.m_41619_() && ItemStack.m_150942_(a, b);
    }

    @NotNull
    public static ItemStack copyStackWithSize(@NotNull ItemStack itemStack, int size) {
        if (size == 0) return ItemStack.f_41583_;
        ItemStack copy = itemStack.m_41777_();
        copy.m_41764_(size);
        return copy;
    }

    /** Puts the stack into the player's inventory; what does not fit drops as an item entity at the player. */
    public static void giveItemToPlayer(Player player, @NotNull ItemStack stack) {
        giveItemToPlayer(player, stack, -1);
    }

    /**
     * Unlike Forge, the preferred slot is filled only when empty, and no pickup sound plays.
     */
    public static void giveItemToPlayer(Player player, @NotNull ItemStack stack, int preferredSlot) {
        if (stack.m_41619_()) return;
        Level level = player.m_9236_();
        ItemStack remainder = stack;
        if (preferredSlot >= 0 && preferredSlot < player.m_150109_().m_6643_() && player.m_150109_().m_8020_(preferredSlot).m_41619_()) {
            player.m_150109_().m_6836_(preferredSlot, remainder);
            remainder = ItemStack.f_41583_;
        }
        if (!remainder.m_41619_()) {
            player.m_150109_().m_36054_(remainder);
        }
        if (!remainder.m_41619_() && !level.f_46443_) {
            ItemEntity entity = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), remainder);
            entity.m_32010_(40);
            level.m_7967_(entity);
        }
    }
}
