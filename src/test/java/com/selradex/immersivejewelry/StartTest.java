/*
 * Starts the host and checks what the mod sets up at startup. Each deferred register must have
 * entries, all in the mod namespace, and each must resolve to the very same object in its Forge
 * registry. The three config specs must be loaded. The network channel must have the expected name
 * and twelve messages in a fixed order at the checked indices. Message positions are compared by
 * index, so registering a new packet before an existing one shifts them and fails this test.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.OpenJewelrySlotsPacket;
import com.selradex.immersivejewelry.network.packet.StationEffectPacket;
import com.selradex.immersivejewelry.network.packet.StationNoticePacket;
import com.selradex.immersivejewelry.network.packet.SyncDefinitionsPacket;
import com.selradex.immersivejewelry.network.packet.WorkClosePacket;
import com.selradex.immersivejewelry.network.packet.WorkLeasePacket;
import com.selradex.immersivejewelry.network.packet.WorkPrefsPacket;
import com.selradex.immersivejewelry.registry.ModBlockEntities;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModMenus;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.host.Host;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;

/** Job 1: the host starts the mod; its registries fill, its configs load and its channel carries its messages. */
class StartTest {
    /**
     * Fails on an empty register, then for each entry requires the mod namespace and that the
     * registry returns the identical object for its id, not just an equal one.
     */
    private static <T> void registered(DeferredRegister<T> register, IForgeRegistry<? super T> registry) {
        assertTrue(register.getEntries().size() > 0);
        for (var entry : register.getEntries()) {
            assertEquals("immersive_jewelry", entry.getId().m_135827_());
            assertSame(entry.get(), registry.getValue(entry.getId()), entry.getId().toString());
        }
    }

    @Test
    void modStartsInTheHost() {
        // Starts a host of its own; the returned handle is not kept because every check reads
        // static registers, configs and the channel.
        Host.start();
        registered(ModBlocks.BLOCKS, ForgeRegistries.BLOCKS);
        registered(ModItems.ITEMS, ForgeRegistries.ITEMS);
        registered(ModBlockEntities.BLOCK_ENTITIES, ForgeRegistries.BLOCK_ENTITY_TYPES);
        registered(ModMenus.MENUS, ForgeRegistries.MENU_TYPES);
        assertTrue(CommonConfig.SPEC.isLoaded() && ServerConfig.SPEC.isLoaded() && ClientConfig.SPEC.isLoaded());

        assertEquals(new ResourceLocation("immersive_jewelry", "main"), ModNetwork.CHANNEL.getName());
        // Message types in registration order. Indices 0, 2, 7, 10 and 11 are pinned directly,
        // while the notice and lease positions come from ModNetwork's constants, so those
        // constants must match the registration order.
        List<Class<?>> order = ModNetwork.CHANNEL.getMessages().stream().<Class<?>>map(m -> m.type()).toList();
        assertEquals(12, order.size());
        assertEquals(SyncDefinitionsPacket.class, order.get(0));
        assertEquals(StationEffectPacket.class, order.get(2));
        assertEquals(StationNoticePacket.class, order.get(ModNetwork.NOTICE_INDEX));
        assertEquals(WorkLeasePacket.class, order.get(ModNetwork.LEASE_INDEX));
        assertEquals(OpenJewelrySlotsPacket.class, order.get(7));
        assertEquals(WorkPrefsPacket.class, order.get(10));
        assertEquals(WorkClosePacket.class, order.get(11));
    }
}
