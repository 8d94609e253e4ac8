/*
 * Client-side game event handlers for jewelry. They add a gem source hint to item tooltips, put a
 * small jewelry slots button on the survival inventory screen, and send an open slots request when
 * the dedicated key is pressed. The button and the key both send the same request packet and do
 * nothing unless the built-in equipment is active. On logout the handlers reset the synced
 * definitions, the client profile and the color samples.
 */
package com.selradex.immersivejewelry.client;

import com.selradex.immersivejewelry.client.screen.JewelryGui;
import com.selradex.immersivejewelry.client.screen.VanillaGui;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.effect.ClientProfile;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.OpenJewelrySlotsPacket;
import com.selradex.immersivejewelry.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Game events. The slot button and key are {@code builtinActive()}-gated. */
public final class ClientEvents {

    /** Source-item hover hint from the packet-synced gem source index. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // The hint can be turned off in the client config; the check comes first so no definition
        // lookup happens when it is off.
        if (!ClientConfig.get(ClientConfig.SHOW_GEM_SOURCE_HINTS)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (stack.m_150930_(ModItems.ROUGH_GEM.get()) || stack.m_150930_(ModItems.CUT_GEM.get())) {
            return; // gems themselves get no source hint
        }
        // The lookup uses the client-side definitions synced from the server, so before a sync or
        // after logout it sees only the empty set and adds no hint.
        GemDefinition gem = JewelryDefinitions.client().gemForSource(stack);
        if (gem != null) {
            event.getToolTip().add(Component.m_237110_("tooltip.immersive_jewelry.gem_source",
                    gem.name()).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /** Adds the jewelry slots button to the survival inventory screen. */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the survival inventory screen gets the button, and only while the built-in
        // equipment is active; a separate config switch can hide it as well.
        if (!(event.getScreen() instanceof InventoryScreen screen) || !JewelryEquipment.builtinActive()) {
            return;
        }
        if (!ClientConfig.get(ClientConfig.SHOW_INVENTORY_BUTTON)) {
            return;
        }
        event.addListener(new SlotsButton(screen));
    }

    private static final class SlotsButton extends Button {
        private final InventoryScreen screen;

        SlotsButton(InventoryScreen screen) {
            // The button is a 10 by 10 square placed 64 right of and 8 below the screen's GUI
            // corner, and pressing it asks the server to open the slots.
            super(screen.getGuiLeft() + 64, screen.getGuiTop() + 8, 10, 10,
                    Component.m_237115_("key.immersive_jewelry.jewelry_slots"),
                    button -> ModNetwork.CHANNEL.sendToServer(new OpenJewelrySlotsPacket()), f_252438_);
            this.screen = screen;
            // The tooltip reuses the button's own message, the slot key's translation.
            m_257544_(Tooltip.m_257550_(m_6035_()));
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Follow the screen's position, which can move (e.g. when the recipe book opens).
            m_252865_(screen.getGuiLeft() + 64);
            m_253211_(screen.getGuiTop() + 8);
            // The hot state picks a tinted ring color instead of plain white, so the button
            // visibly reacts.
            boolean hot = m_198029_();
            VanillaGui.row(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), f_93623_, hot);
            JewelryGui.ring(g, m_252754_() + 5f, m_252907_() + 5.5f, 2.6f, hot ? 0xFFFFFFA0 : 0xFFFFFFFF);
            JewelryGui.diamond(g, m_252754_() + 5f, m_252907_() + 2.5f, 1.5f, 0xFFE0405A);
        }
    }

    /** Dedicated key opens the jewelry slots. */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null || !JewelryEquipment.builtinActive()) {
            return;
        }
        // Loops while OPEN_SLOTS reports a pending press, sending one request per loop, so presses
        // that queued up before this event are all handled.
        while (ClientSetup.OPEN_SLOTS.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(new OpenJewelrySlotsPacket());
        }
    }

    /** Drop synced definitions, the client profile and color samples on logout. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Swapping in the empty definitions means tooltips and stations find nothing until the
        // next server sends its own.
        JewelryDefinitions.setClient(JewelryDefinitions.EMPTY);
        ClientProfile.clear();
        JewelryColors.clearSamples();
    }

    private ClientEvents() {
    }
}
