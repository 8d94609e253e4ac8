// Stand-in for net.minecraft.client.gui.screens.MenuScreens (Minecraft 1.20.1): screen factories by menu type.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new ConcurrentHashMap<>();

    /** register. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate registration for " + type);
        }
    }

    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> ScreenConstructor<M, ?> getConstructor(MenuType<? extends M> type) {
        return (ScreenConstructor<M, ?>) SCREENS.get(type);
    }

    /**
     * What the client does when the server opens a menu: the registered screen is made for the
     * client-side menu, the player's open menu becomes that menu and the screen is shown.
     * Returns the screen, or null when no factory is registered for the type.
     */
    public static <M extends AbstractContainerMenu> Screen openScreen(MenuType<? extends M> type, M menu,
                                                                      Minecraft minecraft, Component title) {
        ScreenConstructor<M, ?> factory = getConstructor(type);
        // The game logs a warning for an unregistered menu type; here it just returns null, and it
        // does the same when there is no local player.
        if (factory == null || minecraft.f_91074_ == null) return null;
        Screen screen = factory.m_96214_(menu, minecraft.f_91074_.m_150109_(), title);
        minecraft.f_91074_.f_36096_ = menu;
        minecraft.m_91152_(screen);
        return screen;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        /** create. */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
