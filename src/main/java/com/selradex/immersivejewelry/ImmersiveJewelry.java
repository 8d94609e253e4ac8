/*
 * Starts the mod. The constructor attaches every deferred register to the mod event bus, registers
 * the three config specs, and sets up networking, built-in effects and integrations. It then
 * subscribes handlers on both buses. Mod-bus listeners cover common setup, recipe conditions,
 * legacy registration and inter-mod messages, and client setup is reached only on the client dist.
 * Forge-bus listeners hand commands, villager trades and missing mappings to their owners, and
 * route server ticks, logouts, deaths and shutdown into WorkSessionManager's shared session state.
 * id builds this mod's resource locations.
 */
package com.selradex.immersivejewelry;

import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.client.ClientSetup;
import com.selradex.immersivejewelry.command.JewelryCommands;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.effect.BuiltinEffects;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.integration.Integrations;
import com.selradex.immersivejewelry.migration.LegacyJewelcraft;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.recipe.ModConditions;
import com.selradex.immersivejewelry.registry.ModBlockEntities;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModCreativeTabs;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModLootModifiers;
import com.selradex.immersivejewelry.registry.ModMenus;
import com.selradex.immersivejewelry.registry.ModParticles;
import com.selradex.immersivejewelry.registry.ModRecipeSerializers;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.registry.ModVillagers;
import com.selradex.immersivejewelry.villager.JewelerTrades;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: fills the registries and joins every part to the mod and Forge buses.
 */
@Mod("immersive_jewelry")
public class ImmersiveJewelry {
    public static final Logger LOGGER = LoggerFactory.getLogger("Immersive Jewelry");

    /**
     * Runs once while the mod loads. The registers only fill when the mod bus fires its registry
     * events, so they must be attached here, before those events, not in a later setup handler.
     */
    public ImmersiveJewelry() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModLootModifiers.LOOT_MODIFIERS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModRecipeSerializers.RECIPE_SERIALIZERS.register(modBus);
        ModRecipeTypes.RECIPE_TYPES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModVillagers.POI_TYPES.register(modBus);
        ModVillagers.PROFESSIONS.register(modBus);

        // One spec per config type: Forge loads COMMON on both sides, SERVER per world on the
        // server, and CLIENT only on the client.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        ModNetwork.register();
        BuiltinEffects.register();
        Integrations.init(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(ModConditions::onRegister);
        modBus.addListener(LegacyJewelcraft::onRegister);
        modBus.addListener(ImmersiveJewelryAPI::processIMC);
        // The nested supplier is only invoked on the client dist, so ClientSetup and the client
        // classes it reaches are never loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSetup.init(modBus));

        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // Adapts the event to JewelryCommands.register, which takes the dispatcher and build
        // context rather than the event itself.
        forgeBus.addListener((RegisterCommandsEvent e) -> JewelryCommands.register(e.getDispatcher(), e.getBuildContext()));
        forgeBus.addListener(JewelerTrades::onVillagerTrades);
        forgeBus.addListener(LegacyJewelcraft::onMissingMappings);
        // Server ticks fire in a START and an END phase. Filtering on END makes
        // WorkSessionManager.tick run once per tick, after that tick's world update.
        forgeBus.addListener((TickEvent.ServerTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END) WorkSessionManager.tick(e.getServer());
        });
        // The pattern both filters and casts, so logouts of anything but a ServerPlayer never
        // reach WorkSessionManager.
        forgeBus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) WorkSessionManager.onLogout(player);
        });
        // LivingDeathEvent fires for every living entity; only server players are passed on.
        forgeBus.addListener((LivingDeathEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) WorkSessionManager.onDeath(player);
        });
        forgeBus.addListener((ServerStoppingEvent e) -> WorkSessionManager.onServerStopping(e.getServer()));
    }

    /**
     * Runs on the mod bus during common setup, after construction, so both calls see the
     * registries already filled.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        JewelryEquipment.init();
        Integrations.commonSetup();
    }

    /**
     * Puts path under the immersive_jewelry namespace. For example, id("designs/solitaire_ring")
     * is immersive_jewelry:designs/solitaire_ring, the form BenchTest compares designs against.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation("immersive_jewelry", path);
    }
}
