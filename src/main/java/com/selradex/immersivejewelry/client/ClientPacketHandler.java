/*
 * Applies server packets on the client. The definition sync parses each entry's JSON text into
 * per-kind maps, builds a fresh definition set, logs the build errors under a client label,
 * installs the set, then clears color samples and tells the workstation client. The other handlers
 * pass the packet's fields straight on to the workstation client, the notice display or the
 * particle spawner.
 */
package com.selradex.immersivejewelry.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.data.DefinitionKind;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.network.packet.KnownDesignsPacket;
import com.selradex.immersivejewelry.network.packet.StationEffectPacket;
import com.selradex.immersivejewelry.network.packet.StationNoticePacket;
import com.selradex.immersivejewelry.network.packet.SyncDefinitionsPacket;
import com.selradex.immersivejewelry.network.packet.WorkLeasePacket;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Client-side packet application.
 */
public final class ClientPacketHandler {

    public static void syncDefinitions(SyncDefinitionsPacket packet) {
        Map<DefinitionKind, Map<ResourceLocation, JsonObject>> json = new EnumMap<>(DefinitionKind.class);
        packet.json().forEach((kind, map) -> {
            // A LinkedHashMap keeps entries in the order the packet lists them; every kind in the
            // packet still gets a map, even if all of its entries fail to parse.
            Map<ResourceLocation, JsonObject> parsed = new LinkedHashMap<>();
            map.forEach((id, text) -> {
                try {
                    parsed.put(id, JsonParser.parseString(text).getAsJsonObject());
                } catch (RuntimeException e) {
                    // Entries that are not valid JSON objects are skipped.
                }
            });
            json.put(kind, parsed);
        });
        List<String> errors = new ArrayList<>();
        // The build reports problems through errors::add rather than failing, so a bad definition
        // is logged while the rest still load.
        JewelryDefinitions.setClient(JewelryDefinitions.build(json, errors::add));
        JewelryDefinitions.logErrors(errors, "client");
        // Both steps run after the new definitions are installed, so stale color samples are
        // dropped and the workstation client reacts to the new set.
        JewelryColors.clearSamples();
        WorkstationClient.onDefinitionsChanged();
    }

    public static void knownDesigns(KnownDesignsPacket packet) {
        WorkstationClient.onKnownDesigns(packet.learned(), packet.requireSketches());
    }

    public static void workLease(WorkLeasePacket packet) {
        WorkstationClient.onLease(packet.pos(), packet.token());
    }

    public static void stationNotice(StationNoticePacket packet) {
        StationNotices.show(packet.message(), packet.failure());
    }

    public static void stationEffect(StationEffectPacket packet) {
        ClientEffects.spawn(packet);
    }

    private ClientPacketHandler() {
    }
}
