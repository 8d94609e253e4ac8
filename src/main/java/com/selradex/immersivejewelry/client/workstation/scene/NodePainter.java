/*
 * A single-method callback that draws one node with a pose, buffers and light.
 */
package com.selradex.immersivejewelry.client.workstation.scene;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/** Draws one node. */
@FunctionalInterface
public interface NodePainter {
	void paint(PoseStack pose, MultiBufferSource buffers, int light);
}
