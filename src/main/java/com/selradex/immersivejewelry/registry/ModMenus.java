/*
 * Registers the menu type for the jewelry slot screen.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.equipment.builtin.JewelrySlotsMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "immersive_jewelry");

    /**
     * The extra buffer the client receives is ignored, so the client-side menu is built from the
     * window id and player inventory alone, and nothing sent through that buffer reaches it.
     */
    public static final RegistryObject<MenuType<JewelrySlotsMenu>> JEWELRY_SLOTS =
            MENUS.register("jewelry_slots", () -> IForgeMenuType.create(
                    (id, inventory, buf) -> new JewelrySlotsMenu(id, inventory)));

    private ModMenus() {}
}
