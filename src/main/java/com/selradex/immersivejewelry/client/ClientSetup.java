/*
 * Wires the mod's client side: init adds mod-bus listeners for setup, block-entity renderers,
 * particles, model rebakes and key mappings, registers ClientEvents on the Forge bus, and starts
 * the workstation, presentation and handbook helpers. During client setup it fills ClientHooks
 * with suppliers and registers item model properties and the slots screen. The property callbacks
 * turn a stack's jewelry data, gem data or unfinished contents into a float read against the
 * models' predicate thresholds, one tenth per model number. Each model rebake clears
 * JewelryColors' cache of sampled colors.
 */
package com.selradex.immersivejewelry.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.client.compat.ponder.JewelryPonder;
import com.selradex.immersivejewelry.client.guide.Handbook;
import com.selradex.immersivejewelry.client.particle.GemParticle;
import com.selradex.immersivejewelry.client.presentation.OptionalLibraries;
import com.selradex.immersivejewelry.client.presentation.Presentation;
import com.selradex.immersivejewelry.client.render.JewelersBenchRenderer;
import com.selradex.immersivejewelry.client.render.LapidaryWheelRenderer;
import com.selradex.immersivejewelry.client.screen.JewelrySlotsScreen;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.item.UnfinishedJewelryItem;
import com.selradex.immersivejewelry.jewelry.ClientHooks;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModBlockEntities;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModMenus;
import com.selradex.immersivejewelry.registry.ModParticles;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

/** Client-only wiring, on the mod bus. */
public final class ClientSetup {

    /** Selects the per-cut model variant. */
    public static final ResourceLocation CUT_PROPERTY = ImmersiveJewelry.id("cut");
    /**
     * Picks the unfinished carrier's model by the frame's form; its value comes from carrierForm.
     */
    public static final ResourceLocation FORM_PROPERTY = ImmersiveJewelry.id("form");

    /**
     * Defaults to the J key and only acts in game; it takes effect once onKeys registers it.
     */
    public static final KeyMapping OPEN_SLOTS = new KeyMapping(
            "key.immersive_jewelry.jewelry_slots", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.immersive_jewelry");

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientSetup::onClientSetup);
        modBus.addListener(ClientSetup::onRegisterRenderers);
        modBus.addListener(StationNotices::register);
        modBus.addListener(JewelryColors::register);
        modBus.addListener(ClientSetup::onParticles);
        modBus.addListener(ClientSetup::onModelsReloaded);
        modBus.addListener(ClientSetup::onKeys);
        // Registering the class rather than an instance means only its static handlers receive
        // Forge-bus events.
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
        WorkstationClient.init(modBus);
        Presentation.init(modBus);
        Handbook.init();
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The hooks are plain suppliers, so code that must not touch client classes can read shift
        // state, the tooltip setting and the design list through them.
        ClientHooks.shiftDown = Screen::m_96638_;
        ClientHooks.advancedTooltipsEnabled = () -> ClientConfig.get(ClientConfig.SHOW_ADVANCED_TOOLTIPS);
        ClientHooks.sketchDesigns = () -> {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // With no client level loaded there are no recipes to read, so the list is empty
            // rather than failing.
            if (level == null) {
                return List.of();
            }
            // Only design recipes flagged as sketches are kept, mapped to one value each, and
            // sorted so the list comes out in the same order every time.
            return level.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()).stream()
                    .filter(JewelryDesignRecipe::sketch)
                    .map(JewelryDesignRecipe::m_6423_)
                    .sorted()
                    .toList();
        };
        // Ponder is optional; its storyboards are only registered when the library is present.
        if (OptionalLibraries.ponder()) {
            // Queued like the property registration below, so it runs on the main thread after
            // parallel setup.
            event.enqueueWork(JewelryPonder::init);
        }
        // ItemProperties and MenuScreens hold plain maps, so filling them is queued onto the main
        // thread instead of running during parallel setup.
        event.enqueueWork(() -> {
            // All four finished forms share one cut property, so each form's model can list the
            // same cut thresholds.
            for (Item jewelry : new Item[] {
                    ModItems.RING.get(), ModItems.AMULET.get(),
                    ModItems.BRACELET.get(), ModItems.CIRCLET.get() }) {
                ItemProperties.register(jewelry, CUT_PROPERTY, (stack, world, entity, seed) -> jewelryCut(stack));
            }
            ItemProperties.register(ModItems.CUT_GEM.get(), CUT_PROPERTY,
                    (stack, world, entity, seed) -> stoneCut(stack));
            ItemProperties.register(ModItems.UNFINISHED_JEWELRY.get(), FORM_PROPERTY,
                    (stack, world, entity, seed) -> carrierForm(stack));
            MenuScreens.m_96206_(ModMenus.JEWELRY_SLOTS.get(),
                    (menu, inventory, title) -> new JewelrySlotsScreen(menu, inventory, title));
        });
    }

    /**
     * The value of the jewelry model's {@code cut} property: the principal gem's cut, scaled to
     * the model's {@code predicate} thresholds. Absent -> {@code 0.0} -> the base model.
     */
    private static float jewelryCut(ItemStack stack) {
        JewelryData data = JewelryData.get(stack).orElse(null);
        // No jewelry data or no principal gem yields 0.0, which matches no predicate and keeps the
        // base model.
        return data == null || data.principal() == null
                ? 0.0F
                : cutIndex(data.principal().cut());
    }

    /**
     * The value of the unfinished carrier's {@code form} property: the frame's jewelry form,
     * scaled to the model's {@code predicate} thresholds.
     */
    private static float carrierForm(ItemStack stack) {
        return UnfinishedJewelryItem.contents(stack).map(c -> {
            // Both blanks and finished jewelry may serve as the frame; any other item leaves form
            // null.
            ResourceLocation form = c.frame().m_41720_() instanceof JewelryBlankItem blank
                    ? blank.form()
                    : c.frame().m_41720_() instanceof JewelryItem item ? item.form() : null;
            if (form == null) {
                // A missing, unknown or absent form reads as 0.1, the same as a ring, so the
                // carrier never drops to the base model.
                return 0.1F;
            }
            return switch (form.m_135815_()) {
                case "ring" -> 0.1F;
                case "amulet" -> 0.2F;
                case "bracelet" -> 0.3F;
                case "circlet" -> 0.4F;
                default -> 0.1F;
            };
        }).orElse(0.1F);
    }

    /**
     * The value of a cut gem's {@code cut} property: the model number of its cut, scaled to
     * the model's {@code predicate} thresholds; {@code 0.1} without gem data.
     */
    private static float stoneCut(ItemStack stack) {
        GemData data = GemData.load(JewelryNbt.root(stack)).orElse(null);
        // A cut gem without gem data reads as 0.1, the value cutIndex gives a null cut.
        return data == null ? 0.1F : cutIndex(data.cut());
    }

    /** A cut's model number, scaled to the model's {@code predicate} thresholds. */
    private static float cutIndex(ResourceLocation cut) {
        com.selradex.immersivejewelry.data.cut.CutDefinition def = JewelryDefinitions.client().cut(cut);
        // A known definition supplies its model number; an unknown id falls back to the number
        // derived from its path, and a null cut to 1.
        int index = def != null
                ? def.modelIndex()
                : cut == null ? 1 : com.selradex.immersivejewelry.data.cut.CutDefinition.modelIndex(cut.m_135815_());
        // For example, model number 3 becomes 0.3, which a predicate threshold of 0.3 selects.
        return index / 10.0F;
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.LAPIDARY_WHEEL.get(), LapidaryWheelRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.JEWELERS_BENCH.get(), JewelersBenchRenderer::new);
    }

    private static void onParticles(RegisterParticleProvidersEvent event) {
        // Dust and sparkle share one provider type and differ only by kind; metal sparks use their
        // own provider.
        event.registerSpriteSet(ModParticles.GEM_DUST.get(),
                sprites -> new GemParticle.Provider(sprites, GemParticle.Kind.DUST));
        event.registerSpriteSet(ModParticles.GEM_SPARKLE.get(),
                sprites -> new GemParticle.Provider(sprites, GemParticle.Kind.SPARKLE));
        event.registerSpriteSet(ModParticles.METAL_SPARK.get(), GemParticle.SparkProvider::new);
    }

    /** Sampled colors describe textures, so they are cleared once models have been rebaked. */
    private static void onModelsReloaded(ModelEvent.BakingCompleted event) {
        // The next tint call resamples each auto-colored gem from the rebaked textures.
        JewelryColors.clearSamples();
    }

    private static void onKeys(RegisterKeyMappingsEvent event) {
        // Without this registration OPEN_SLOTS would never show up in the controls or fire.
        event.register(OPEN_SLOTS);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private ClientSetup() {}
}
