/*
 * Draws a handbook card listing the workstation keys in WorkstationKeys.HELP_ORDER, one row per
 * key under a header, each showing the bound key in brackets followed by the translated action
 * name.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.client.workstation.WorkstationKeys;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import vazkii.patchouli.api.IComponentRenderContext;

public class KeysCard extends GuideCard {

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext context, float partialTick, int mouseX, int mouseY) {
        int top = header(g, context, Component.m_237115_("book.immersive_jewelry.card.keys"), y);
        for (KeyMapping key : WorkstationKeys.HELP_ORDER) {
            Component row = Component.m_237113_("[")
                    .m_7220_(key.m_90863_())
                    .m_7220_(Component.m_237113_("] "))
                    .m_7220_(Component.m_237115_(key.m_90860_())
                            .m_130938_(s -> s.m_178520_(7299667)));
            top = line(g, context, row, top);
            // The row is drawn first and the loop stops once the returned top passes 9 above the
            // page bottom, so any remaining keys are not drawn.
            if (top > y + PAGE_HEIGHT - 9) break;
        }
    }
}
