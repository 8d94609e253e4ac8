package com.selradex.immersivejewelry.client.guide;

import com.mojang.blaze3d.platform.InputConstants;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.client.workstation.WorkstationKeys;
import com.selradex.immersivejewelry.client.workstation.scene.ClientStations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Opens the Jeweler's Handbook: the handbook key opens the book, or the page
 * for the focused station or the hovered item slot. Deep links go through
 * {@link HandbookNavigator}.
 */
public final class Handbook {

    /**
     * Each call adds all three listeners again.
     */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(Handbook::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(Handbook::onScreenKey);
        MinecraftForge.EVENT_BUS.addListener(Handbook::onLogout);
    }

    /** Whether the handbook key is physically held down. */
    private static boolean held() {
        Minecraft mc = Minecraft.m_91087_();
        InputConstants.Key key = WorkstationKeys.HANDBOOK.getKey();
        // Only keyboard-type bindings are polled, and a binding whose code equals f_84822_'s is
        // reported as not held.
        return key.m_84868_() == InputConstants.Type.KEYSYM
                && key.m_84873_() != InputConstants.f_84822_.m_84873_()
                && InputConstants.m_84830_(mc.m_91268_().m_85439_(), key.m_84873_());
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Drains every queued press so none carries into later ticks. The book opens only with no
        // screen open, a player present and no help pending.
        while (WorkstationKeys.HANDBOOK.m_90859_()) {
            if (mc.f_91080_ == null && mc.f_91074_ != null && !HandbookNavigator.helpPending()) {
                HandbookNavigator.openBook();
            }
        }
        // The held state is passed every tick, even while a screen is open.
        HandbookNavigator.tick(held());
    }

    /**
     * Handles the handbook key while a screen is open: on a station screen it
     * opens help for the focused station, on a container screen the page for
     * the hovered item.
     */
    private static void onScreenKey(ScreenEvent.KeyPressed.Pre event) {
        if (!WorkstationKeys.HANDBOOK.m_90832_(event.getKeyCode(), event.getScanCode())) return;
        // Leave the key to text fields while typing.
        if (WorkstationClient.textInputActive()) return;
        if (ClientStations.isStationScreen(event.getScreen())) {
            // The event is canceled only when a station is focused. The return below still skips
            // the container branch either way.
            WorkstationClient.focusedStation().ifPresent(station -> {
                HandbookNavigator.help(station, WorkstationClient::releaseHeld,
                        true, false);
                event.setCanceled(true);
            });
            return;
        }
        if (event.getScreen() instanceof AbstractContainerScreen<?> screen) {
            Slot slot = screen.getSlotUnderMouse();
            // With no hovered slot or no matching topic, the key event is left uncanceled.
            HelpTopics.Topic topic = slot != null && slot.m_6657_()
                    ? HelpTopics.item(slot.m_7993_()) : null;
            if (topic != null) {
                HandbookNavigator.open(topic, false);
                event.setCanceled(true);
            }
        }
    }

    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears navigator state so nothing pending survives into the next session.
        HandbookNavigator.reset();
    }

    private Handbook() {}
}
