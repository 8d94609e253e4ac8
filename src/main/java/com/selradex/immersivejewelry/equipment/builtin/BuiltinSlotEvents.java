/*
 * Ties the built-in slot capability to each player's lifecycle while the built-in system is
 * active. New player entities get a handler attached. A player's clone gets a copy of its slot
 * contents. On death, worn pieces are moved into the drops. Every handler returns early when
 * JewelryEquipment reports the built-in system inactive, so when Curios or no system is in use,
 * nothing is attached, copied or dropped here.
 */
package com.selradex.immersivejewelry.equipment.builtin;

import com.selradex.immersivejewelry.equipment.JewelryEquipment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Attaches, carries over and drops the built-in slot capability. */
@Mod.EventBusSubscriber(modid = "immersive_jewelry")
public final class BuiltinSlotEvents {

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        if (!JewelryEquipment.builtinActive() || !(event.getObject() instanceof Player player)) {
            return;
        }
        // The provider owns this player's handler; registering invalidate as a listener empties
        // its optional when the entity's capabilities are invalidated.
        BuiltinSlots.Provider provider = new BuiltinSlots.Provider(player);
        event.addCapability(BuiltinSlots.KEY, provider);
        event.addListener(provider::invalidate);
    }

    /** Carries the worn pieces over to the cloned player. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!JewelryEquipment.builtinActive()) {
            return;
        }
        Player original = event.getOriginal();
        // The original's capabilities are revived so its slots can be read, then invalidated again
        // once the copy is done.
        original.reviveCaps();
        BuiltinSlots.get(original).ifPresent(from ->
                BuiltinSlots.get(event.getEntity()).ifPresent(to -> {
                    // The copy is bounded by the smaller of the two slot counts, so handlers of
                    // different sizes never index past either end.
                    for (int i = 0; i < from.getSlots() && i < to.getSlots(); i++) {
                        to.setStackInSlot(i, from.getStackInSlot(i).m_41777_());
                    }
                }));
        original.invalidateCaps();
    }

    /**
     * LOW priority runs this after the normal-priority listeners on the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDrops(LivingDropsEvent event) {
        if (!JewelryEquipment.builtinActive()
                || !(event.getEntity() instanceof Player player)
                || player.m_9236_().f_46443_) {
            return;
        }
        // When either check holds, the pieces stay in the slots and are later copied over by
        // onClone.
        boolean keep = player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)
                || player.m_5833_();
        if (keep) {
            return;
        }
        // Each non-empty slot becomes a drop at the player's position, 0.3 below the m_20188_
        // value, and the slot is then cleared so onClone does not also copy the piece to the
        // respawned player.
        BuiltinSlots.get(player).ifPresent(slots -> {
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack stack = slots.getStackInSlot(i);
                if (!stack.m_41619_()) {
                    ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20188_() - 0.3, player.m_20189_(), stack.m_41777_());
                    item.m_32010_(40);
                    event.getDrops().add(item);
                    slots.setStackInSlot(i, ItemStack.f_41583_);
                }
            }
        });
    }

    private BuiltinSlotEvents() {
    }
}
