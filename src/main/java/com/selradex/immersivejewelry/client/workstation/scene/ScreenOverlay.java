package com.selradex.immersivejewelry.client.workstation.scene;

import net.minecraft.client.gui.GuiGraphics;

/**
 * An overlay drawn over the workstation screen that can also take mouse input.
 */
public interface ScreenOverlay {
    /** One frame of the overlay. */
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** A mouse click; consumed by default. */
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returning true by default reports every click as handled; an overlay overrides this to
        // return false.
        return true;
    }

    /** Called when the overlay is closed. */
    default void onClosed() {
    }

    /** A mouse scroll. */
    default void mouseScrolled(double mouseX, double mouseY, double amount) {
    }
}
