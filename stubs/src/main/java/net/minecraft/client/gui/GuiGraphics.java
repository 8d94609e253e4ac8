// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft 1.20.1): keeps a real pose stack and screen size; drawing does nothing.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** pose. */
    public PoseStack m_280168_() {
        return pose;
    }

    /** guiWidth. */
    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    /** guiHeight. */
    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /** fill(x1, y1, x2, y2, color). */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        m_280509_(x1, y1, x2, y2, color);
    }

    /** fillGradient(renderType, x1, y1, x2, y2, from, to, z). */
    public void m_285978_(RenderType type, int x1, int y1, int x2, int y2, int from, int to, int z) {
    }

    /** renderOutline. */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** drawString(Font, String, x, y, color, shadow): returns the end x. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // A null string returns x here, where vanilla returns 0, and a shadow adds no pixel to the
        // end x as it does in vanilla.
        return x + font.m_92895_(text);
    }

    /** drawString(Font, Component, x, y, color, shadow). */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text);
    }

    /** drawString(Font, FormattedCharSequence, x, y, color, shadow). */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.m_92724_(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text, x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280614_(font, text, x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280649_(font, text, x, y, color, shadow);
    }

    /** renderItem. */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderItemDecorations. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** renderTooltip(Font, ItemStack, x, y). */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
    }

    /** renderTooltip(Font, Component, x, y). */
    public void m_280557_(Font font, Component text, int x, int y) {
    }

    /** renderTooltip(Font, List<FormattedCharSequence>, x, y). */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
    }

    /** blit(texture, x, y, u, v, width, height). */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    /** blitNineSliced(texture, x, y, width, height, slice, uWidth, vHeight, u, v). */
    public void m_280260_(ResourceLocation texture, int x, int y, int width, int height, int slice,
                          int uWidth, int vHeight, int u, int v) {
    }

    /** blitNineSliced(texture, x, y, width, height, sliceWidth, sliceHeight, uWidth, vHeight, u, v). */
    public void m_280027_(ResourceLocation texture, int x, int y, int width, int height, int sliceWidth,
                          int sliceHeight, int uWidth, int vHeight, int u, int v) {
    }
}
