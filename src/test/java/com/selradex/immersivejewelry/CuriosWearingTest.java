package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.equipment.builtin.BuiltinSlots;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.OpenJewelrySlotsPacket;

import java.util.Set;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Job 24 with Curios loaded: jewelry is worn in Curios slots instead of the built-in ones. */
class CuriosWearingTest {
    @Test
    void curiosSlotsReplaceTheBuiltInSlots() {
        Host host = Host.start();
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        ItemStack ring = host.player.m_21205_();
        host.useItem();
        assertSame(ring, host.player.m_21205_(), "no built-in slot takes it");
        assertFalse(BuiltinSlots.get(host.player).isPresent());
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(new OpenJewelrySlotsPacket()));
        assertSame(host.player.f_36095_, host.player.f_36096_, "no slots menu opens");

        ICurioItem curio = CuriosApi.getCurio(ring).orElseThrow();
        assertFalse(curio.canEquip(new SlotContext("necklace", host.player, 0, false, true), ring));
        assertTrue(curio.canEquip(new SlotContext("ring", host.player, 0, false, true), ring));
        CuriosApi.getCuriosInventory(host.player).orElseThrow().setStackInSlot("ring", 0, ring.m_41620_(1));
        host.tick(1);
        assertEquals(Set.of("curios:ring/0"), JewelryEquipment.worn(host.player).keySet());
        assertTrue(host.player.m_21133_(Attributes.f_22286_) > 0.5, "the ring's effect is active");
    }
}
