// Stand-in for net.createmod.ponder.foundation.ui.AbstractPonderScreen (Ponder): plain replacement; draws nothing.
package net.createmod.ponder.foundation.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Base of Ponder's screens. */
public abstract class AbstractPonderScreen extends Screen {
    protected AbstractPonderScreen() {
        super(Component.m_237113_("Ponder"));
    }
}
