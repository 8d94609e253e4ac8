/*
 * Render layer that draws, on a player, the jewelry held in the built-in slots. It reads the stack
 * list WornAppearance keeps for the player's entity id and maps each list index to a SlotType. For
 * each non-empty stack it passes the slot id and a ring number to WornJewelryRenderer.place, then
 * draws through WornJewelryRenderer.render with the model this layer gets from m_117386_.
 */
package com.selradex.immersivejewelry.client.presentation.worn;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.equipment.builtin.SlotType;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Shows the jewelry a player wears in the built-in slots.
 *
 * <p>Draws nothing unless the built-in equipment is active, or while the player is
 * invisible.</p>
 */
public final class WornJewelryLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public WornJewelryLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        if (!JewelryEquipment.builtinActive() || player.m_20145_()) {
            return;
        }

        List<ItemStack> slots = WornAppearance.of(player.m_19879_());
        // Only non-empty ring slots are counted, so hands alternate by worn ring rather than by
        // slot: with the first ring slot empty and the next two filled, those rings get numbers 0
        // and 1 and land on the right and left hands.
        int rings = 0;
        for (int i = 0; i < slots.size(); i++) {
            SlotType type = SlotType.forIndex(i);
            ItemStack stack = slots.get(i);
            if (stack.m_41619_()) {
                continue;
            }
            String slot = type.id();
            int ringIndex = 0;
            if (type == SlotType.RING) {
                ringIndex = rings;
                rings++;
            }
            WornJewelryRenderer.render(player, this.m_117386_(),
                    WornJewelryRenderer.place(slot, ringIndex), stack, pose, buffers, light);
        }
    }
}
