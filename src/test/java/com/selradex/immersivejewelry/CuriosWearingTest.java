/*
 * Checks that with Curios loaded, a right-click puts finished jewelry into Curios slots instead of
 * the built-in ones. An unfinished ring must stay in hand, and the packet that would open the
 * built-in slots must open no menu. A ring and then a circlet come from the give command and are
 * equipped in turn, so the worn map ends up holding exactly one Curios ring slot and one head
 * slot.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.equipment.builtin.BuiltinSlots;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.OpenJewelrySlotsPacket;
import com.selradex.immersivejewelry.registry.ModItems;

import java.util.Set;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.Test;

/** Job 24 with Curios loaded: jewelry is worn in Curios slots, put there by a right-click, instead of the built-in ones. */
class CuriosWearingTest {
    @Test
    void aRightClickWearsJewelryInCuriosSlots() {
        // Started inside the test, with no property turning the Curios integration off.
        Host host = Host.start();
        host.hold(new ItemStack(ModItems.RING.get()));
        host.useItem();
        assertFalse(host.player.m_21205_().m_41619_(), "an unfinished ring is refused");
        host.hold(ItemStack.f_41583_);
        // Sent from the client, as the slots key would send it; the player's two menu fields must
        // still be the same object afterwards.
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(new OpenJewelrySlotsPacket()));
        assertSame(host.player.f_36095_, host.player.f_36096_, "no slots menu opens");

        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        host.useItem();
        host.command("/immersivejewelry give @s immersive_jewelry:circlet minecraft:gold immersive_jewelry:diamond");
        host.useItem();
        assertTrue(host.player.m_21205_().m_41619_());
        // No built-in slots exist for the player while Curios handles wearing.
        assertFalse(BuiltinSlots.get(host.player).isPresent());
        assertEquals(Set.of("curios:ring/0", "curios:head/0"), JewelryEquipment.worn(host.player).keySet());
        // The worn ring's effect must lift this attribute above 0.5.
        assertTrue(host.player.m_21133_(Attributes.f_22286_) > 0.5, "the ring's effect is active");
    }
}
