package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.StationNoticePacket;
import com.selradex.immersivejewelry.network.packet.WorkLeasePacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.host.Host;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 1: the host starts the mod; its registries fill and its channel carries its messages. */
class StartTest {
    @Test
    void modStartsInTheHost() {
        Host.start();
        for (String item : new String[] {"ring", "lapidary_wheel", "jewelers_handbook", "design_sketch"}) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(ImmersiveJewelry.id(item)), item);
        }
        assertTrue(ForgeRegistries.BLOCKS.containsKey(ImmersiveJewelry.id("jewelers_bench")));
        assertTrue(ForgeRegistries.BLOCK_ENTITY_TYPES.containsKey(ImmersiveJewelry.id("lapidary_wheel")));
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(ImmersiveJewelry.id("jewelry_slots")));
        assertEquals(new ResourceLocation("immersive_jewelry", "main"), ModNetwork.CHANNEL.getName());
        var messages = ModNetwork.CHANNEL.getMessages();
        assertEquals(12, messages.size());
        assertEquals(StationNoticePacket.class, messages.get(ModNetwork.NOTICE_INDEX).type());
        assertEquals(WorkLeasePacket.class, messages.get(ModNetwork.LEASE_INDEX).type());
        assertTrue(com.selradex.immersivejewelry.config.ServerConfig.SPEC.isLoaded());
    }
}
