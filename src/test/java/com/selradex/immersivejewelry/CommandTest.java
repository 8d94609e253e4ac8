package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2-12: the definitions as loaded and synced, and the /immersivejewelry command. */
class CommandTest {
    private final Host host = Host.start();

    @BeforeEach
    void clear() {
        host.player.m_150109_().m_6211_();
        host.told.clear();
    }

    private ItemStack find(net.minecraft.world.item.Item item) {
        var inventory = host.player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) return inventory.m_8020_(i);
        }
        return ItemStack.f_41583_;
    }

    @Test
    void definitionsLoadSkipBrokenFilesAndReachTheClient() {
        JewelryDefinitions server = JewelryDefinitions.server();
        assertTrue(server.gem(ImmersiveJewelry.id("diamond")) != null);
        assertTrue(server.cut(ImmersiveJewelry.id("round")) != null);
        assertTrue(server.finish(ImmersiveJewelry.id("polished")) != null);
        assertTrue(server.form(ImmersiveJewelry.id("ring")) != null);
        assertTrue(server.trait(ImmersiveJewelry.id("resonance")) != null);
        assertTrue(server.metalDefinition(new net.minecraft.resources.ResourceLocation("minecraft:gold")) != null);
        // The test data's broken gem file is skipped; the rest still load.
        assertTrue(server.gem(ImmersiveJewelry.id("broken")) == null);
        assertEquals(server.raw(), JewelryDefinitions.client().raw());
    }

    @Test
    void giveInspectAndSetQuality() {
        assertEquals(1, host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond"));
        ItemStack ring = find(ModItems.RING.get());
        JewelryData data = JewelryData.get(ring).orElseThrow();
        assertEquals(ImmersiveJewelry.id("ring"), data.form());
        assertEquals(ImmersiveJewelry.id("diamond"), data.gems().get(0).gem());
        host.hold(ring.m_41777_());
        host.told.clear();
        assertEquals(1, host.command("/immersivejewelry inspect"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("immersive_jewelry:ring") && l.contains("minecraft:gold")), host.told::toString);
        assertTrue(host.told.size() >= 4, "piece, quality, power, stone and effect lines: " + host.told);

        float before = JewelryData.get(host.player.m_21205_()).orElseThrow().workmanship();
        assertEquals(1, host.command("/immersivejewelry setquality setting 0.1"));
        assertNotEquals(before, JewelryData.get(host.player.m_21205_()).orElseThrow().workmanship());
        assertEquals(0, host.command("/immersivejewelry setquality polish 0.5"));

        assertEquals(0, host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:nope"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("nope")), host.told::toString);
    }

    @Test
    void giveGemRoughAndCut() {
        assertEquals(1, host.command("/immersivejewelry givegem @s immersive_jewelry:emerald"));
        GemData rough = RoughGemItem.data(find(ModItems.ROUGH_GEM.get())).orElseThrow();
        assertEquals(ImmersiveJewelry.id("emerald"), rough.gem());
        assertEquals(1, host.command("/immersivejewelry givegem @s immersive_jewelry:emerald immersive_jewelry:emerald 0.9"));
        GemData cut = CutGemItem.data(find(ModItems.CUT_GEM.get())).orElseThrow();
        assertEquals(ImmersiveJewelry.id("emerald"), cut.cut());
        assertEquals(0.9f, cut.cutQuality(), 1e-4);
    }

    @Test
    void appraiseTurnsAHeldDiamondIntoARoughGem() {
        host.hold(new ItemStack(Items.f_42415_, 2));
        assertEquals(1, host.command("/immersivejewelry appraise"));
        assertEquals(1, host.player.m_21205_().m_41613_());
        assertEquals(ImmersiveJewelry.id("diamond"),
                RoughGemItem.data(find(ModItems.ROUGH_GEM.get())).orElseThrow().gem());
        host.hold(new ItemStack(Items.f_42416_));
        assertEquals(0, host.command("/immersivejewelry appraise"));
        assertEquals(1, host.player.m_21205_().m_41613_());
    }

    @Test
    void listsReloadAndLearn() {
        assertEquals(JewelryDefinitions.server().gems().size(), host.command("/immersivejewelry listgems"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("immersive_jewelry:sapphire")), host.told::toString);
        host.told.clear();
        assertEquals(JewelryDefinitions.server().cuts().size(), host.command("/immersivejewelry listcuts"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("immersive_jewelry:brilliant")), host.told::toString);
        var before = JewelryDefinitions.server();
        assertEquals(1, host.command("/immersivejewelry reloaddebug"));
        assertNotEquals(before, JewelryDefinitions.server());
        assertEquals(before.raw(), JewelryDefinitions.client().raw());

        int learned = host.command("/immersivejewelry learn @s immersive_jewelry:designs/pendant_amulet");
        assertEquals(0, host.command("/immersivejewelry learn @s immersive_jewelry:designs/pendant_amulet"));
        assertTrue(learned <= 1);
        assertTrue(host.command("/immersivejewelry learn @s all") >= 0);
    }

    @Test
    void wornAndSessionsReport() {
        assertEquals(0, host.command("/immersivejewelry sessions"));
        assertFalse(host.told.isEmpty());
        assertTrue(host.command("/immersivejewelry worn Dev") >= 0);
        assertTrue(host.told.stream().anyMatch(l -> l.contains("Dev")), host.told::toString);
    }
}
