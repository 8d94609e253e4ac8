/*
 * Registers the mod's single creative tab, whose icon and contents come from CreativeContents.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CreativeContents;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "immersive_jewelry");

    /**
     * JewelryDefinitions.client() is read inside the generator, so the tab shows the definitions
     * current whenever its contents are built rather than those present at registration.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.immersive_jewelry"))
                    .m_257737_(CreativeContents::icon)
                    .m_257501_((params, output) -> CreativeContents.fill(JewelryDefinitions.client(), output))
                    .m_257652_());

    private ModCreativeTabs() {}
}
