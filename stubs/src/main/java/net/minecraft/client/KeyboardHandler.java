// Stand-in for net.minecraft.client.KeyboardHandler (Minecraft 1.20.1, with Forge's key events): routes key presses and typed characters as vanilla does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * keyPress(window, key, scancode, action, modifiers); action 1 press, 0 release, 2 repeat.
     * Updates the held-key set, offers the key to the open screen (Forge's Pre events first), and
     * otherwise clicks/sets the key mappings; Forge's InputEvent.Key follows unless a screen used it.
     */
    public void m_90893_(long window, int key, int scancode, int action, int modifiers) {
        // The window argument is ignored, unlike vanilla, which acts only on keys from its own
        // window; vanilla's F1, F3 and screenshot shortcuts are not handled here either.
        InputConstants.setKeyDown(key, action != 0);
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            boolean handled;
            if (action == 0) {
                handled = MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, key, scancode, modifiers))
                        || screen.m_7920_(key, scancode, modifiers)
                        || MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Post(screen, key, scancode, modifiers));
            } else {
                handled = MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scancode, modifiers))
                        || screen.m_7933_(key, scancode, modifiers)
                        || MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, scancode, modifiers));
            }
            if (handled) return;
        }
        if (minecraft.f_91080_ == null) {
            InputConstants.Key input = InputConstants.m_84827_(key, scancode);
            if (action == 0) {
                KeyMapping.m_90837_(input, false);
            } else {
                KeyMapping.m_90837_(input, true);
                if (action == 1) KeyMapping.m_90835_(input);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scancode, action, modifiers));
    }

}
