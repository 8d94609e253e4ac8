/*
 * Connects Curios to the shared worn-jewelry drawing code. register adds one renderer for each of
 * the ring, amulet, bracelet and circlet items. When Curios asks a renderer to draw, it checks
 * that the model returned by m_7200_ is a HumanoidModel, then passes the wearer, the slot
 * identifier and the slot index to WornJewelryRenderer, which picks the place and applies its
 * transforms.
 */
package com.selradex.immersivejewelry.client.presentation.worn;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.registry.ModItems;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Renders jewelry worn in a Curios slot.
 *
 * <p>A renderer is registered for each jewelry item; it only draws on humanoid models.</p>
 */
public final class CuriosWornRenderers {

    public static void register() {
        // The ModItems entries are read with get() at the moment register runs, so their values
        // must be available by then.
        for (net.minecraft.world.item.Item item : new net.minecraft.world.item.Item[]{
                ModItems.RING.get(), ModItems.AMULET.get(),
                ModItems.BRACELET.get(), ModItems.CIRCLET.get()}) {
            CuriosRendererRegistry.register(item, Renderer::new);
        }
    }

    private static final class Renderer implements ICurioRenderer {

        @Override
        public <T extends LivingEntity, M extends EntityModel<T>> void render(
                ItemStack stack, SlotContext slot, PoseStack pose, RenderLayerParent<T, M> parent,
                MultiBufferSource buffers, int light, float limbSwing, float limbSwingAmount,
                float partialTicks, float ageInTicks, float netHeadYaw, float headPitch
        ) {
            // Non-humanoid models draw nothing, since every placement uses humanoid body parts.
            // The slot index serves as the ring number, so in a ring slot index 0 lands on the
            // right hand and index 1 on the left.
            if (parent.m_7200_() instanceof HumanoidModel<?> model) {
                WornJewelryRenderer.render(slot.entity(), model,
                        WornJewelryRenderer.place(slot.identifier(), slot.index()),
                        stack, pose, buffers, light);
            }
        }
    }

    private CuriosWornRenderers() {}
}
