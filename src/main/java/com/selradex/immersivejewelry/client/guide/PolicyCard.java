/*
 * Shows server configuration values as labelled facts on a handbook page, grouped by the topic
 * variable that resolve fills. draw switches on topic: wearing lists the slot limit per jewelry
 * type and whether curios is loaded. care lists the wear and gem damage toggles and two fractions
 * shown as percentages. designs shows the sketch requirement, and any other value, including null,
 * shows the assist and villager settings.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.config.ServerConfig;

import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/** Live server policy by topic: {@code wearing}, {@code care}, {@code designs}, anything else for the overview. */
public class PolicyCard extends GuideCard {

    String topic;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        topic = variable(lookup, topic);
    }

    /**
     * Maps a config flag to the translated yes or no text.
     */
    private static Component yes(boolean value) {
        return Component.m_237115_(value ? "book.immersive_jewelry.card.yes" : "book.immersive_jewelry.card.no");
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext c, float t, int mouseX, int mouseY) {
        int ty = header(g, c, Component.m_237115_("book.immersive_jewelry.card.policy"), y);
        // Null becomes an empty string, because a switch on a null String throws; the empty string
        // falls through to the default overview.
        String topic = this.topic == null ? "" : this.topic;
        switch (topic) {
            case "wearing" -> {
                ty = fact(g, c, "slots_ring",
                        Component.m_237113_(String.valueOf(ServerConfig.get(ServerConfig.MAX_RING_SLOTS))), ty);
                ty = fact(g, c, "slots_amulet",
                        Component.m_237113_(String.valueOf(ServerConfig.get(ServerConfig.MAX_AMULET_SLOTS))), ty);
                ty = fact(g, c, "slots_bracelet",
                        Component.m_237113_(String.valueOf(ServerConfig.get(ServerConfig.MAX_BRACELET_SLOTS))), ty);
                ty = fact(g, c, "slots_circlet",
                        Component.m_237113_(String.valueOf(ServerConfig.get(ServerConfig.MAX_CIRCLET_SLOTS))), ty);
                ty = fact(g, c, "curios", yes(ModList.get().isLoaded("curios")), ty);
            }
            case "care" -> {
                ty = fact(g, c, "wear", yes(ServerConfig.get(ServerConfig.ENABLE_WEAR)), ty);
                ty = fact(g, c, "gem_damage", yes(ServerConfig.get(ServerConfig.ENABLE_GEM_DAMAGE)), ty);
                // The fractions are cast to float before percent formats them.
                ty = fact(g, c, "severe_hit",
                        percent((float) ServerConfig.get(ServerConfig.SEVERE_HIT_FRACTION)), ty);
                ty = fact(g, c, "rework_cost",
                        percent((float) ServerConfig.get(ServerConfig.REWORK_INTEGRITY_COST)), ty);
            }
            // Only one fact is shown for this topic.
            case "designs" -> ty = fact(g, c, "require_sketches",
                    yes(ServerConfig.get(ServerConfig.REQUIRE_DESIGN_SKETCHES)), ty);
            default -> {
                ty = fact(g, c, "assists", yes(ServerConfig.get(ServerConfig.ALLOW_ASSIST)), ty);
                ty = fact(g, c, "villagers", yes(ServerConfig.get(ServerConfig.ENABLE_VILLAGER_JEWELER)), ty);
                ty = fact(g, c, "villager_cap",
                        percent((float) ServerConfig.get(ServerConfig.VILLAGER_MAX_WORKMANSHIP)), ty);
            }
        }
        provenance(g, c, false, ty + 2);
    }
}
