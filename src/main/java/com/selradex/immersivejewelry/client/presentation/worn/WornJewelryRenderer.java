/*
 * Places and draws one jewelry stack on a humanoid body. place maps a slot id and ring number to a
 * Place, and visible checks the client config switches for that place. render rejects empty or
 * non-JewelryItem stacks and hidden places, and skips circlets when the head equipment slot holds
 * anything and amulets when the chest slot does. It then moves the pose onto the matching body
 * part and draws the item with the FIXED display context.
 */
package com.selradex.immersivejewelry.client.presentation.worn;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.item.JewelryItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws jewelry on a humanoid body through the item renderer.
 *
 * <p>Both the Curios renderers and the built-in layer go through here, so the transforms
 * for each place are kept in one spot.</p>
 */
public final class WornJewelryRenderer {

    public enum Place {
        RING_RIGHT,
        RING_LEFT,
        NECKLACE,
        BRACELET,
        HEAD
    }

    /** Whether this place is shown at all, regardless of whatever is in it. */
    public static boolean visible(Place place) {
        // The master switch wins: with SHOW_WORN_JEWELRY off, no place is visible whatever the
        // switches for each kind say.
        if (!ClientConfig.get(ClientConfig.SHOW_WORN_JEWELRY)) {
            return false;
        }
        return switch (place) {
            case RING_RIGHT, RING_LEFT -> ClientConfig.get(ClientConfig.SHOW_WORN_RINGS);
            case NECKLACE -> ClientConfig.get(ClientConfig.SHOW_WORN_AMULETS);
            case BRACELET -> ClientConfig.get(ClientConfig.SHOW_WORN_BRACELETS);
            case HEAD -> ClientConfig.get(ClientConfig.SHOW_WORN_CIRCLETS);
        };
    }

    /**
     * Any slot id other than necklace, charm, bracelet or head counts as a ring, and only then is
     * ringIndex used: 0, 2 and 4 go right, 1 and 3 go left, and a negative odd index gives -1 from
     * % and also goes left.
     */
    public static Place place(String slot, int ringIndex) {
        return switch (slot) {
            case "necklace", "charm" -> Place.NECKLACE;
            case "bracelet" -> Place.BRACELET;
            case "head" -> Place.HEAD;
            default -> ringIndex % 2 == 0 ? Place.RING_RIGHT : Place.RING_LEFT;
        };
    }

    public static void render(LivingEntity wearer, HumanoidModel<?> model, Place place,
                              ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) {
        // Items in a jewelry slot that are not JewelryItem are never drawn here.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof JewelryItem) || !visible(place)) {
            return;
        }
        // Hidden under a helmet or under chest armor.
        if (place == Place.HEAD && !wearer.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD).m_41619_()) {
            return;
        }
        if (place == Place.NECKLACE && !wearer.m_6844_(net.minecraft.world.entity.EquipmentSlot.CHEST).m_41619_()) {
            return;
        }

        pose.m_85836_();
        switch (place) {
            case RING_RIGHT, RING_LEFT -> {
                // Rings start from the arm transform given by m_6002_ and then shift by one pixel
                // (1/16) on x, with the opposite sign on each arm: -0.0625 on the right, +0.0625
                // on the left.
                HumanoidArm arm = place == Place.RING_RIGHT ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
                model.m_6002_(arm, pose);
                // Toward the end of the arm.
                pose.m_252880_((arm == HumanoidArm.RIGHT ? -1 : 1) / 16.0F, 0.6F, 0.0F);
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                pose.m_85841_(0.16F, 0.16F, 0.16F);
            }
            case NECKLACE -> {
                model.f_102810_.m_104299_(pose);
                pose.m_252880_(0.0F, 0.32F, -0.14F);
                pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
                pose.m_85841_(0.32F, 0.32F, 0.32F);
            }
            case BRACELET -> {
                // The bracelet always goes on the left arm, whatever slot index it came from.
                model.m_6002_(HumanoidArm.LEFT, pose);
                pose.m_252880_(0.0625F, 0.45F, 0.0F);
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                pose.m_85841_(0.30F, 0.30F, 0.30F);
            }
            case HEAD -> {
                model.f_102808_.m_104299_(pose);
                pose.m_252880_(0.0F, -0.5F, 0.0F);
                pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                pose.m_85841_(0.62F, 0.62F, 0.62F);
            }
        }

        // The last argument adds the place's ordinal to the wearer's entity id, giving each place
        // on one wearer its own number: entity 42 wearing a necklace (ordinal 2) passes 44.
        Minecraft.m_91087_().m_91291_().m_269491_(wearer, stack, ItemDisplayContext.FIXED,
                false, pose, buffers, wearer.m_9236_(), light, OverlayTexture.f_118083_,
                wearer.m_19879_() + place.ordinal());
        pose.m_85849_();
    }

    private WornJewelryRenderer() {}
}
