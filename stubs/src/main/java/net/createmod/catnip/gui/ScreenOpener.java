// Stand-in for net.createmod.catnip.gui.ScreenOpener (Catnip): plain working replacement.
package net.createmod.catnip.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/** Opens screens on the client and records each one it opened, in order. */
public final class ScreenOpener {
    private static final List<Screen> OPENED = new ArrayList<>();

    public static void open(@Nullable Screen screen) {
        if (screen != null) {
            OPENED.add(screen);
        }
        Minecraft.m_91087_().m_91152_(screen);
    }

    /** Opens the screen in place of the current one (the transition itself is not animated here). */
    public static void transitionTo(Screen screen) {
        open(screen);
    }



    private ScreenOpener() {
    }
}
