// Stand-in for net.minecraftforge.event.entity.player.PlayerInteractEvent (Forge 1.20.1): plain working replacement.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

/** A player's interaction with a hand; a canceled one is answered with the cancellation result. */
public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Forge also returns the hand through getHand; this stub reads it only in getItemStack.
     */
    private final InteractionHand hand;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public ItemStack getItemStack() {
        return getEntity().m_21120_(hand);
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    /** Posted on both sides when a player uses the held item, before the item's own use. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }
}
