// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer (Minecraft 1.20.1): item drawing does nothing (items drawn on entities are noted); models come from a plain model table.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final Map<Item, BakedModel> models = new ConcurrentHashMap<>();

    /** Sets the model an item resolves to (the host's model baking). */
    public void setModel(Item item, BakedModel model) {
        models.put(item, model);
    }

    /** getModel(stack, level, entity, seed): the item's model, or the missing model. */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Level, entity and seed are ignored and no model overrides are resolved, unlike
        // Minecraft.
        BakedModel model = models.get(stack.m_41720_());
        return model != null ? model : BakedModel.MISSING;
    }

    /** renderStatic(entity, stack, context, leftHand, pose, buffers, level, light, overlay, seed): noted, not drawn. */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        // Only recorded: unlike Minecraft, which draws the item, nothing is drawn here and pose,
        // buffers, light and overlay are ignored.
        heldBy.add(new HeldItem(entity, stack, context));
    }

    /** An item drawn on an entity (worn or held). */
    public record HeldItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context) {}

    private final java.util.List<HeldItem> heldBy = new java.util.ArrayList<>();

    /** The items drawn on entities so far (tests read and clear it). */
    public java.util.List<HeldItem> drawnOnEntities() {
        return heldBy;
    }

    /** renderStatic(stack, context, light, overlay, pose, buffers, level, seed). */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
    }
}
