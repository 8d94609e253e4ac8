// Stand-in for net.minecraft.client.gui.Gui (Minecraft 1.20.1): the HUD; only the action-bar message is kept.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;

public class Gui {
    protected final Minecraft f_92986_;
    private Component overlayMessage;

    public Gui(Minecraft minecraft, ItemRenderer itemRenderer) {
        this.f_92986_ = minecraft;
    }

    /** setOverlayMessage: the action-bar text. */
    public void setOverlayMessage(Component message, boolean animate) {
        // The animate flag is ignored, and no display timer is set as vanilla does.
        this.overlayMessage = message;
    }

    /** The last action-bar text, or null. */
    public Component overlayMessage() {
        return overlayMessage;
    }
}
