/*
 * Opens the handbook through HandbookNavigator when the item is used, but only when level.f_46443_
 * is set. The returned holder gives back the held stack with that same flag.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.client.guide.HandbookNavigator;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The Jeweler's Handbook: using it opens the book on the client.
 */
public class HandbookItem extends Item {
    public HandbookItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client opens the book; the server only confirms the use.
        if (level.f_46443_) {
            // Only the client dist invokes the method reference, so HandbookNavigator is never
            // loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> HandbookNavigator::openBook);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
