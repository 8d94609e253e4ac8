/*
 * Keeps clients informed of what each player wears in the built-in slots. Server-side slot
 * changes, logins, respawns and dimension changes put the player in a dirty set. At the end of
 * that player's tick the mark is cleared and one snapshot packet goes out. A viewer who starts
 * tracking a player is sent that player's snapshot directly.
 */
package com.selradex.immersivejewelry.equipment.builtin;

import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WornAppearancePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Sends each player's built-in slot contents to that player and to everyone tracking them.
 * Changes are marked dirty on the server and sent at most once per player tick.
 */
@Mod.EventBusSubscriber(modid = "immersive_jewelry")
public final class WornAppearanceSync {

    /**
     * Weak keys let a player entity that is no longer referenced drop out of the set without an
     * explicit removal.
     */
    private static final Set<Player> DIRTY = Collections.newSetFromMap(new WeakHashMap<>());

    public static void markDirty(Player player) {
        if (!player.m_9236_().f_46443_) {
            DIRTY.add(player);
        }
    }

    /** The player's current slot contents (at most eight), sanitized for sending. */
    static WornAppearancePacket snapshot(Player player) {
        List<ItemStack> slots = new ArrayList<>();
        BuiltinSlots.get(player).ifPresent(s -> {
            // Slots past MAX_SLOTS are left out, and each stack goes through sanitize before it is
            // packed.
            for (int i = 0; i < s.getSlots() && i < WornAppearancePacket.MAX_SLOTS; i++) {
                slots.add(WornAppearancePacket.sanitize(s.getStackInSlot(i)));
            }
        });
        return new WornAppearancePacket(player.m_19879_(), slots);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // remove both tests and clears the mark, so several changes within one tick produce a
        // single packet.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !DIRTY.remove(player)) {
            return;
        }
        // The mark is already cleared here, so a mark set while the built-in system is inactive is
        // discarded rather than kept for later.
        if (!JewelryEquipment.builtinActive()) {
            return;
        }
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), snapshot(player));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (JewelryEquipment.builtinActive()
                && event.getTarget() instanceof Player target
                && event.getEntity() instanceof ServerPlayer viewer) {
            // The tick send reaches only players already tracking, so without this a new viewer
            // would not see the target's jewelry until its next change.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), snapshot(target));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login goes through the dirty set, so the first send happens at the end of the player's
        // next tick.
        markDirty(event.getEntity());
    }

    /** The respawned player is a new entity, so its slots are sent again. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        markDirty(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Handled the same way as login and respawn, through the dirty set.
        markDirty(event.getEntity());
    }

    private WornAppearanceSync() {
    }
}
