/*
 * Shows the jewelry slots menu in the standard 176 by 166 container layout with stock panel and
 * slot art. The background pass draws a well behind every slot of the menu. For empty jewelry
 * slots, meaning an index below the slot-type total, it also draws an icon of the slot's type. The
 * render pass shows that type's name as a tooltip when the mouse is over such an empty slot, and
 * the normal tooltip otherwise.
 */
package com.selradex.immersivejewelry.client.screen;

import com.selradex.immersivejewelry.equipment.builtin.JewelrySlotsMenu;
import com.selradex.immersivejewelry.equipment.builtin.SlotType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class JewelrySlotsScreen extends AbstractContainerScreen<JewelrySlotsMenu> {

    public JewelrySlotsScreen(JewelrySlotsMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 176;
        f_97727_ = 166;
        // The inventory label sits 94 pixels above the bottom edge: 166 - 94 = 72.
        f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        VanillaGui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_);

        for (Slot slot : f_97732_.f_38839_) {
            // The well is drawn one pixel up and left of the slot's item position, because the
            // item sits at x+1, y+1 inside it.
            int x = f_97735_ + slot.f_40220_ - 1;
            int y = f_97736_ + slot.f_40221_ - 1;
            VanillaGui.slot(g, x, y);
            // An empty jewelry slot shows an icon of what it accepts.
            if (slot.f_40219_ < SlotType.TOTAL && !slot.m_6657_()) {
                // The texture name is built from the type id, so each slot type is looked up as
                // its own empty_ image.
                ResourceLocation icon = new ResourceLocation("immersive_jewelry",
                        "textures/gui/slot/empty_" + SlotType.forIndex(slot.f_40219_).id() + ".png");
                g.m_280163_(icon, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, VanillaGui.LABEL, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, VanillaGui.LABEL, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Only empty jewelry slots get the type-name tooltip; filled ones and the inventory slots
        // fall through to the normal tooltip.
        if (f_97734_ != null && f_97734_.f_40219_ < SlotType.TOTAL && !f_97734_.m_6657_()) {
            g.m_280557_(f_96547_,
                    Component.m_237115_("slot.immersive_jewelry." + SlotType.forIndex(f_97734_.f_40219_).id()),
                    mouseX, mouseY);
        } else {
            m_280072_(g, mouseX, mouseY);
        }
    }
}
