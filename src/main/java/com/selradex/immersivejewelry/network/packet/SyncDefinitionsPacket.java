/*
 * Ships the raw JSON text of every jewelry definition from server to client, grouped by
 * DefinitionKind and keyed by id. The client rebuilds the same nested map and passes it to the
 * client handler. On the wire there is a count of kinds, then for each kind its enum value, an
 * entry count and the id/text pairs. decode must read fields in exactly the order encode writes
 * them.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.client.ClientPacketHandler;
import com.selradex.immersivejewelry.data.DefinitionKind;
import com.selradex.immersivejewelry.data.JewelryDefinitions;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SyncDefinitionsPacket(Map<DefinitionKind, Map<ResourceLocation, String>> json) {
    private static final int MAX_JSON = 262144; // max length of one definition's JSON text

    public static SyncDefinitionsPacket of(JewelryDefinitions defs) {
        return new SyncDefinitionsPacket(defs.raw());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(json.size());
        json.forEach((kind, map) -> {
            buf.m_130068_(kind);
            buf.m_130130_(map.size());
            map.forEach((id, text) -> {
                buf.m_130085_(id);
                // The same MAX_JSON bound is passed when writing and when reading each text, so
                // both ends agree on the longest definition allowed.
                buf.m_130072_(text, MAX_JSON);
            });
        });
    }

    public static SyncDefinitionsPacket decode(FriendlyByteBuf buf) {
        // EnumMap keeps the kinds in enum order, and each LinkedHashMap keeps ids in the order
        // they arrive, which is the iteration order of the sender's maps.
        Map<DefinitionKind, Map<ResourceLocation, String>> out = new EnumMap<>(DefinitionKind.class);
        int kinds = buf.m_130242_();
        for (int i = 0; i < kinds; i++) {
            DefinitionKind kind = buf.m_130066_(DefinitionKind.class);
            int n = buf.m_130242_();
            Map<ResourceLocation, String> map = new LinkedHashMap<>();
            // Java evaluates arguments left to right, so the id is read before its text, matching
            // the order encode writes them.
            for (int j = 0; j < n; j++) map.put(buf.m_130281_(), buf.m_130136_(MAX_JSON));
            out.put(kind, map);
        }
        return new SyncDefinitionsPacket(out);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Only runs on the client. The nested supplier keeps ClientPacketHandler from loading on a
        // dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.syncDefinitions(this));
    }
}
