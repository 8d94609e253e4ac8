/*
 * Holds a player's five built-in jewelry slots as a Forge item handler attached through a
 * capability. accepts decides what each index may hold by comparing the item's form slot name with
 * the index's SlotType. The handler, the menu and right-click equipping all rely on that check.
 * Content changes mark the owner dirty for JewelryWearers and WornAppearanceSync. PROVIDER feeds
 * the slots to JewelryEquipment.worn, and the nested Provider attaches one handler per player and
 * persists it to NBT.
 */
package com.selradex.immersivejewelry.equipment.builtin;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.integration.IJewelryEquipmentProvider;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.effect.JewelryWearers;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.registry.ModSounds;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The five built-in jewelry slots: two rings, then necklace, bracelet and head. One item per slot.
 */
public final class BuiltinSlots extends ItemStackHandler {

    public static final Capability<BuiltinSlots> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    public static final ResourceLocation KEY = ImmersiveJewelry.id("jewelry_slots");

    /**
     * Reports every slot, empty ones included, and leaves filtering to the caller; keys follow the
     * index, so the second ring is builtin:1.
     */
    public static final IJewelryEquipmentProvider PROVIDER = (player, out) -> get(player).ifPresent(slots -> {
        for (int i = 0; i < slots.getSlots(); i++) {
            out.accept("builtin:" + i, slots.getStackInSlot(i));
        }
    });

    /** Null when the handler has no owning player. */
    @Nullable
    private final Player owner;

    public BuiltinSlots(@Nullable Player owner) {
        // The size comes from SlotType.TOTAL, which matches the five entries of SlotType's layout
        // that forIndex reads.
        super(SlotType.TOTAL);
        this.owner = owner;
    }

    public static LazyOptional<BuiltinSlots> get(Player player) {
        return player.getCapability(CAPABILITY);
    }

    public static boolean accepts(int slot, ItemStack stack) {
        if (!(stack.m_41720_() instanceof JewelryItem jewelry)) {
            return false;
        }
        // A form with no definition still gets a slot name, through FormDefinition.fallback called
        // with the form name for both arguments.
        FormDefinition form = JewelryDefinitions.current().form(jewelry.form());
        String slotType = form != null ? form.slot() : FormDefinition.fallback(jewelry.form(), jewelry.form()).slot();

        // forIndex clamps out-of-range indices, so index 7 is judged as the head slot and index -1
        // as a ring slot.
        SlotType target = SlotType.forIndex(slot);
        // Charms are worn in the necklace slot.
        return target.id().equals(slotType) || "charm".equals(slotType) && target == SlotType.NECKLACE;
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        return accepts(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        // Every slot holds at most one item, whatever the stack's own limit.
        return 1;
    }

    @Override
    protected void onContentsChanged(int slot) {
        // Needs an owner, so a handler built with null never marks anyone;
        // WornAppearanceSync.markDirty repeats the same level-flag check.
        if (owner != null && !owner.m_9236_().f_46443_) {
            JewelryWearers.markDirty(owner);
            WornAppearanceSync.markDirty(owner);
        }
    }

    /**
     * Right-click with jewelry equips the first fitting empty slot.
     */
    public static boolean equipFromUse(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // A player without the capability, or an empty held stack, equips nothing.
        BuiltinSlots slots = get(player).orElse(null);
        if (slots == null || held.m_41619_()) {
            return false;
        }
        // Slots are scanned in index order, so a ring fills slot 0 before slot 1.
        for (int i = 0; i < slots.getSlots(); i++) {
            if (slots.getStackInSlot(i).m_41619_() && accepts(i, held)) {
                // The slot change and sound happen only when the level flag is unset, but true is
                // returned either way once a fitting empty slot exists.
                if (!player.m_9236_().f_46443_) {
                    slots.setStackInSlot(i, held.m_41620_(1));
                    player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.JEWELRY_EQUIP.get(), SoundSource.PLAYERS, 0.8f, 1f);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The serializable capability provider that BuiltinSlotEvents attaches to each player. It owns
     * one handler for the entity's lifetime and hands it out through a LazyOptional.
     */
    public static final class Provider implements ICapabilitySerializable<CompoundTag> {

        private final BuiltinSlots slots;
        private LazyOptional<BuiltinSlots> optional;

        public Provider(Player player) {
            this.slots = new BuiltinSlots(player);
            // Every capability lookup gets this one handler until invalidate() empties the
            // optional; a lookup after that (revived capabilities) gets a new one.
            this.optional = LazyOptional.of(() -> slots);
        }

        @Override
        public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
            if (cap == CAPABILITY && !optional.isPresent()) optional = LazyOptional.of(() -> slots);
            // Any other capability gets an empty optional.
            return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            return slots.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            slots.deserializeNBT(tag);
            // A saved Size other than TOTAL resizes the handler, so the data is re-read with Size
            // raised to at least TOTAL. A three-slot save loads as five slots with its items kept,
            // while a saved size of eight stays eight.
            if (slots.getSlots() != SlotType.TOTAL) {
                CompoundTag copy = tag.m_6426_();
                copy.m_128405_("Size", Math.max(SlotType.TOTAL, slots.getSlots()));
                slots.deserializeNBT(copy);
            }
        }

        /**
         * Runs through the invalidation listener that BuiltinSlotEvents.onAttach registers.
         */
        public void invalidate() {
            optional.invalidate();
        }
    }
}
