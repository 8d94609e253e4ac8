/*
 * Connects the data reload cycle to the rest of the mod through Forge event handlers. Each data
 * reload registers a JSON loader; once the server's tags are bound, the definitions are rebuilt
 * from that loader's files plus gems detected from item tags and published as the server set. When
 * data is synced, the server set is sent to one joining player or to everyone, and a full sync
 * also clears cached wearer state and notifies open work sessions.
 */
package com.selradex.immersivejewelry.data;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.effect.JewelryWearers;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.SyncDefinitionsPacket;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Glue between the data pipeline and the rest of the mod: reload and sync wiring,
 * tag-driven rebuilds and wearer refreshing.
 */
@Mod.EventBusSubscriber(modid = "immersive_jewelry")
public final class DefinitionEvents {

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // A new loader is added on every reload, carrying that reload's condition context so
        // conditional JSON entries are evaluated against it.
        event.addListener(new JewelryDataLoader(event.getConditionContext()));
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // Rebuilding here rather than during the reload itself matters because automatic gem
        // detection reads item tags, which are only current once the server's tag update fires.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            // Server data load: rebuild the server definitions with the new tags.
            rebuildServer();
        } else {
            // Client tag update: cached client sources are invalidated.
            JewelryDefinitions.client().invalidateSources();
        }
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // The packet is built from whatever server definitions were last published by
        // rebuildServer.
        SyncDefinitionsPacket packet = SyncDefinitionsPacket.of(JewelryDefinitions.server());
        // A non-null player means a single player is being synced, so only that player receives
        // the packet; a null player means a sync to the whole server.
        if (event.getPlayer() != null) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(event::getPlayer), packet);
        } else {
            ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
            // After a whole-server sync, cached wearer state and open work sessions may refer to
            // replaced definitions, so they are cleared or notified; a single player joining
            // changes nothing for others.
            JewelryWearers.invalidateAll();
            if (event.getPlayerList() != null) {
                // Work sessions are notified only when the event supplies a player list.
                WorkSessionManager.onReload(event.getPlayerList().m_7873_());
            }
        }
    }

    /**
     * Rebuild the published server data from the reload listener's files
     * plus automatic gems.
     */
    public static void rebuildServer() {
        // Each kind's files are copied into fresh insertion-ordered maps, so adding automatic gems
        // below leaves the loader's own maps unchanged and keeps file order for building.
        Map<DefinitionKind, Map<ResourceLocation, JsonObject>> json = new EnumMap<>(DefinitionKind.class);
        JewelryDataLoader.files().forEach((kind, files) -> json.put(kind, new LinkedHashMap<>(files)));
        // Creates an empty gem map when no gem files were loaded, so automatic gems still have a
        // place to go.
        Map<ResourceLocation, JsonObject> gems = json.computeIfAbsent(DefinitionKind.GEMS, kind -> new LinkedHashMap<>());
        GemDetector.addAutomaticGems(gems);
        List<String> errors = new ArrayList<>();
        // Build errors are gathered into a list and logged in one batch tagged as server, rather
        // than failing the rebuild.
        JewelryDefinitions definitions = JewelryDefinitions.build(json, errors::add);
        JewelryDefinitions.logErrors(errors, "server");
        // The new set is published even when errors were reported; the count line is logged only
        // when debug logging is enabled.
        JewelryDefinitions.setServer(definitions);
        if (CommonConfig.get(CommonConfig.DEBUG_LOGGING)) {
            ImmersiveJewelry.LOGGER.info("Jewelry definitions: {} gems, {} cuts, {} finishes, {} forms, {} traits, {} metals",
                    definitions.gems().size(), definitions.cuts().size(), definitions.finishes().size(),
                    definitions.forms().size(), definitions.traits().size(), definitions.metals().size());
        }
    }

    private DefinitionEvents() {}
}
