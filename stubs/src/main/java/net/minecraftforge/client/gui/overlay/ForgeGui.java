// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui (Forge 1.20.1): plain working replacement.
// The HUD that draws the registered overlays; leftHeight/rightHeight are how far the status bars
// above the hotbar reach on each side (39 = just the hotbar).
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;
    /** The HUD overlays in drawing order, as registered. */
    public final List<NamedGuiOverlay> overlays = new ArrayList<>();

    public ForgeGui(Minecraft mc) {
        super(mc, mc.m_91291_());
    }

    /** render: each overlay in order at the gui-scaled size; a cancelled Pre skips it and its Post. */
    public void render(GuiGraphics graphics, float partialTick) {
        Window window = f_92986_.m_91268_();
        leftHeight = 39;
        rightHeight = 39;
        // Unlike Forge, no RenderGuiEvent Pre and Post surround this loop, and only overlays
        // placed in the public list, which starts empty, are drawn.
        for (NamedGuiOverlay overlay : overlays) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) continue;
            overlay.overlay().render(this, graphics, partialTick, window.m_85445_(), window.m_85446_());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
        }
    }
}
