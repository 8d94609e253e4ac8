// Stand-in for net.minecraft.client.MouseHandler (Minecraft 1.20.1): the pointer position in window pixels and its routing to the open screen, as vanilla does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** xpos / ypos in window pixels. */
    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }

    private double guiX(double x) {
        Window window = minecraft.m_91268_();
        return x * window.m_85445_() / window.m_85443_();
    }

    private double guiY(double y) {
        Window window = minecraft.m_91268_();
        return y * window.m_85446_() / window.m_85444_();
    }

    /** onPress(window, button, action, modifiers): action 1 press, 0 release. */
    public void m_91530_(long window, int button, int action, int modifiers) {
        boolean press = action == 1;
        if (press) {
            activeButton = button;
        } else if (activeButton == button) {
            activeButton = -1;
        }
        Screen screen = minecraft.f_91080_;
        // With no screen the click stops here, unlike vanilla, which then sets and clicks the
        // mouse-button key mapping; the window argument is ignored and no Forge mouse events are
        // posted.
        if (screen == null) return;
        double x = guiX(xpos);
        double y = guiY(ypos);
        if (press) {
            screen.m_6375_(x, y, button);
        } else {
            screen.m_6348_(x, y, button);
        }
    }

    /** onScroll(window, xOffset, yOffset): the vertical offset goes to the screen. */
    public void m_91526_(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.f_91080_;
        if (screen != null && yOffset != 0) screen.m_6050_(guiX(xpos), guiY(ypos), yOffset);
    }

    /** onMove(window, x, y): a held button drags, then the screen hears the move. */
    public void m_91561_(long window, double x, double y) {
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            double gx = guiX(x);
            double gy = guiY(y);
            if (activeButton != -1) {
                screen.m_7979_(gx, gy, activeButton, guiX(x - xpos), guiY(y - ypos));
            }
            screen.m_94757_(gx, gy);
        }
        xpos = x;
        ypos = y;
    }
}
