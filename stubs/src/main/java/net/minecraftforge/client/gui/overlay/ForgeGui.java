// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui (Forge 1.20.1): plain working replacement.
// The HUD that draws the registered overlays; leftHeight/rightHeight are how far the status bars
// above the hotbar reach on each side (39 = just the hotbar).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft mc) {
        super(mc, mc.m_91291_());
    }

}
