/*
 * Makes the four jewelry items wearable as curios through one shared JewelryCurio handler and
 * reports worn pieces to the jewelry equipment provider. Players are marked dirty in
 * JewelryWearers from three places: the curio change event and the handler's equip and unequip
 * hooks. init holds no guard of its own, so each call registers the handler, the provider and the
 * listener again.
 */
package com.selradex.immersivejewelry.integration.curios;

import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.effect.JewelryWearers;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModSounds;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curios bridge: registers the jewelry items as curios, reports worn pieces to the
 * equipment provider and marks wearers dirty when their curios change.
 *
 * <p>Only call this class after confirming the mod is loaded — {@code Integrations}
 * owns that gate.</p>
 */
public final class CuriosIntegration {

    public static void init() {
        // One stateless handler serves all four items, because each method reads everything it
        // needs from the slot context and the stack it is given.
        ICurioItem curio = new JewelryCurio();
        for (JewelryItem item : new JewelryItem[] {
                ModItems.RING.get(), ModItems.AMULET.get(),
                ModItems.BRACELET.get(), ModItems.CIRCLET.get()}) {
            CuriosApi.registerCurio(item, curio);
        }

        // Non-cosmetic curio slots holding jewelry count as worn equipment.
        ImmersiveJewelryAPI.registerEquipmentProvider((player, out) ->
                CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                    for (SlotResult r : handler.findCurios(stack -> stack.m_41720_() instanceof JewelryItem)) {
                        SlotContext c = r.slotContext();
                        if (!c.cosmetic()) {
                            // The key names the exact slot, so two rings in "ring" slots 0 and 1
                            // are reported separately as "curios:ring/0" and "curios:ring/1".
                            out.accept("curios:" + c.identifier() + "/" + c.index(), r.stack());
                        }
                    }
                }));

        // This listener goes on the global Forge bus, not the mod bus, and it hears changes for
        // every living entity, but only players are passed to markDirty.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, CurioChangeEvent.class, e -> {
            LivingEntity entity = e.getEntity();
            if (entity instanceof Player player) {
                JewelryWearers.markDirty(player);
            }
        });
    }

    private CuriosIntegration() {
    }

    private static final class JewelryCurio implements ICurioItem {

        /**
         * Only finished jewelry may be equipped, and only in the slot its form declares
         * (necklaces also fit the charm slot), or in the generic curio slot.
         */
        @Override
        public boolean canEquip(SlotContext slot, ItemStack stack) {
            // A JewelryItem stack whose JewelryData is empty is refused before any form lookup.
            if (!(stack.m_41720_() instanceof JewelryItem item) || JewelryData.get(stack).isEmpty()) {
                return false;
            }
            FormDefinition form = JewelryDefinitions.current().form(item.form());
            // If the current definitions do not know the form, FormDefinition.fallback supplies
            // the slot, and the form id is passed as both of its arguments.
            String type = form != null ? form.slot() : FormDefinition.fallback(item.form(), item.form()).slot();
            String id = slot.identifier();
            // For example, a form whose slot is "necklace" is accepted in the "necklace", "charm"
            // and "curio" slots, while a form whose slot is "ring" is accepted only in "ring" and
            // "curio".
            return id.equals(type)
                    || ("necklace".equals(type) && "charm".equals(id))
                    || "curio".equals(id);
        }

        @Override
        public boolean canEquipFromUse(SlotContext slot, ItemStack stack) {
            // This returns true for every stack without checking it.
            return true;
        }

        @Override
        public ICurio.SoundInfo getEquipSound(SlotContext slot, ItemStack stack) {
            return new ICurio.SoundInfo(ModSounds.JEWELRY_EQUIP.get(), 0.8F, 1.0F);
        }

        @Override
        public boolean makesPiglinsNeutral(SlotContext slot, ItemStack stack) {
            // Piglin neutrality follows the metal's definition, and a stack without JewelryData
            // gives false.
            return JewelryData.get(stack)
                    .map(d -> JewelryDefinitions.current().metal(d.metal()).piglinNeutral())
                    .orElse(false);
        }

        @Override
        public void onEquip(SlotContext slot, ItemStack previous, ItemStack stack) {
            if (slot.entity() instanceof Player player) {
                JewelryWearers.markDirty(player);
            }
        }

        @Override
        public void onUnequip(SlotContext slot, ItemStack next, ItemStack stack) {
            if (slot.entity() instanceof Player player) {
                JewelryWearers.markDirty(player);
            }
        }
    }
}
