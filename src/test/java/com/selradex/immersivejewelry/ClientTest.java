/*
 * Drives the jewelry mod's client side with its integrations loaded: tooltips and names, item
 * model properties and tints, station notices and particles, station renderers, Curios worn
 * rendering, the Patchouli handbook, JEI and Jade listings, and a Ponder lesson. One static host
 * serves every test, so all tests share one world and one player, and each test places its blocks
 * at its own positions. clear() runs before each test so that the held stack, inventory contents
 * and lines logged in host.told don't carry over from an earlier test. Items come from the mod's
 * own give commands through give(), so most checks also depend on the command path and on the
 * definitions from JewelryDefinitions.client().
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.client.ClientSetup;
import com.selradex.immersivejewelry.client.StationNotices;
import com.selradex.immersivejewelry.client.compat.jei.DesignCategory;
import com.selradex.immersivejewelry.client.compat.jei.GemCuttingCategory;
import com.selradex.immersivejewelry.client.compat.jei.ReferenceCategory;
import com.selradex.immersivejewelry.client.guide.GemCard;
import com.selradex.immersivejewelry.client.guide.HandbookNavigator;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.particle.GemParticle;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.client.workstation.scene.ClientStations;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.UnfinishedJewelryItem;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.util.StationEffects;

import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.host.Host;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import vazkii.patchouli.api.PatchouliAPI;
import vazkii.patchouli.api.RecordingComponentRenderContext;

/** Jobs 37, 38, 40, 41, 42 (Curios), 44, 45 and 46: the client with every integrated mod loaded. */
class ClientTest {
    /**
     * Static, so Host.start() runs once for the class and every test works in the same world;
     * nothing here removes the blocks a test places.
     */
    static final Host host = Host.start();
    /**
     * The metal id used to build blanks and look up the gold tint; the command strings spell the
     * same id as text.
     */
    static final ResourceLocation GOLD = new ResourceLocation("minecraft", "gold");

    @BeforeEach
    void clear() {
        // Runs on the client thread, like every other call here on host.mc; it is the same call
        // the Ponder test uses to close the Ponder screen.
        host.asClient(() -> host.mc.m_91152_(null));
        host.player.m_150109_().m_6211_();
        host.hold(ItemStack.f_41583_);
        host.told.clear();
    }

    /**
     * Runs the command as the player, then scans the inventory from the first slot and returns the
     * first stack that matches the item. The command's return value is not checked, so a failed
     * command shows up only as the AssertionError, whose message includes what the command
     * reported to host.told. A stack of the same item left earlier in the inventory would be
     * returned before the new one.
     */
    private static ItemStack give(String command, Item item) {
        host.command(command);
        var inventory = host.localPlayer.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) return inventory.m_8020_(i);
        }
        throw new AssertionError("not given: " + host.told);
    }

    /**
     * A gold ring set with a diamond in the brilliant cut; later checks read back the gold and
     * diamond tints and the brilliant cut's model index, so they depend on these three ids.
     */
    private static ItemStack ring() {
        return give("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond "
                + "immersive_jewelry:brilliant", ModItems.RING.get());
    }

    /**
     * Tooltip lines as plain strings in display order, so index 0 is the item name and the
     * following indices are the detail lines.
     */
    private static List<String> tooltip(ItemStack stack) {
        return stack.m_41651_(host.localPlayer, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
    }

    @Test
    void namesAndTooltips() {
        List<String> ring = tooltip(ring());
        assertEquals("Diamond Ring", ring.get(0));
        // The line after the name describes the metal, so it starts with the metal's name.
        assertTrue(ring.get(1).startsWith("Gold"), ring::toString);
        List<String> gem = tooltip(give("/immersivejewelry givegem @s immersive_jewelry:diamond immersive_jewelry:round",
                ModItems.CUT_GEM.get()));
        assertEquals("Round Diamond", gem.get(0));
        // Taken from the client definitions because names and tooltips are resolved on the client.
        var gold = JewelryFactory.metal(JewelryDefinitions.client(), GOLD);
        assertEquals("Gold Ring Blank", tooltip(JewelryFactory.blank(ModItems.RING_BLANK.get(), gold, 0.75f)).get(0));
        // A gem source names the gem it appraises into; a piece without data says it is not yet made.
        List<String> source = tooltip(new ItemStack(Items.f_42415_));
        // Exactly two lines: the diamond's own name, then the appraisal line naming the gem it
        // becomes.
        assertEquals(2, source.size());
        assertTrue(source.get(1).contains("Diamond"), source::toString);
        // Compared through the same translation key rather than fixed text, so the check holds
        // whatever the language file says.
        assertEquals(Component.m_237115_("tooltip.immersive_jewelry.unformed").getString(),
                tooltip(new ItemStack(ModItems.RING.get())).get(1));
    }

    @Test
    void modelPropertiesAndTints() {
        JewelryDefinitions defs = JewelryDefinitions.client();
        ItemStack ring = ring();
        // The cut property is the cut's modelIndex divided by ten, so a cut with modelIndex 3
        // would read as 0.3 and pick the matching model override.
        float cut = ItemProperties.getProperty(ModItems.RING.get(), ClientSetup.CUT_PROPERTY)
                .m_141951_(ring, host.clientLevel, host.localPlayer, 0);
        assertEquals(defs.cut(ImmersiveJewelry.id("brilliant")).modelIndex() / 10f, cut);
        ItemStack frame = JewelryFactory.blank(ModItems.AMULET_FRAME.get(), JewelryFactory.metal(defs, GOLD), 0.75f);
        ItemStack carrier = UnfinishedJewelryItem.create(frame, List.of(), new CompoundTag());
        // The form property of an unfinished carrier follows the frame it holds; here an amulet
        // frame with no parts and an empty tag reads as 0.2.
        assertEquals(0.2f, ItemProperties.getProperty(ModItems.UNFINISHED_JEWELRY.get(), ClientSetup.FORM_PROPERTY)
                .m_141951_(carrier, host.clientLevel, host.localPlayer, 0));

        var colors = host.mc.itemColors();
        // On a finished ring, tint layer 0 carries the metal colour and layer 3 the gem colour;
        // the unfinished carrier still takes layer 0 from its frame's metal.
        assertEquals(defs.metalDefinition(GOLD).color(), colors.m_92676_(ring, 0));
        assertEquals(defs.gem(ImmersiveJewelry.id("diamond")).color(), colors.m_92676_(ring, 3));
        assertEquals(defs.metalDefinition(GOLD).color(), colors.m_92676_(carrier, 0));
        // A stone without gem data stays untinted and shows the first cut model.
        ItemStack bare = new ItemStack(ModItems.CUT_GEM.get());
        assertEquals(0xFFFFFF, colors.m_92676_(bare, 0));
        // Under the divide-by-ten rule above, 0.1 is model index 1, the first cut model.
        assertEquals(0.1f, ItemProperties.getProperty(ModItems.CUT_GEM.get(), ClientSetup.CUT_PROPERTY)
                .m_141951_(bare, host.clientLevel, host.localPlayer, 0));
    }

    @Test
    void noticesAndParticlesReachTheClient() {
        BlockPos pos = new BlockPos(2, 1, -2);
        host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        host.hold(new ItemStack(Items.f_42415_)); // the appraisal is told as a station notice
        // Using the wheel while holding a diamond reports the appraisal twice: as a StationNotices
        // notice checked by its key, and as a line in host.told checked by its English text.
        host.use(pos);
        assertTrue(StationNotices.showing("message.immersive_jewelry.appraised"));
        assertTrue(host.told.stream().anyMatch(s -> s.startsWith("Appraised")), host.told::toString);

        // The particle engine's record of added particles; it is cleared first so only the
        // particles from the next send are counted.
        var added = host.mc.f_91061_.added();
        added.clear();
        StationEffects.send(host.level, pos, StationEffects.CHIP, 0xFF0000, 1f);
        // The chip effect must spawn more than one particle, and every one of them a GemParticle.
        assertTrue(added.size() > 1 && added.stream().allMatch(p -> p instanceof GemParticle), added::toString);
        added.clear();
        // Same position, colour and strength, only the effect id changes, so an empty list shows
        // the id alone decides whether anything spawns.
        StationEffects.send(host.level, pos, 99, 0xFF0000, 1f); // an unknown effect type shows nothing
        assertTrue(added.isEmpty());
    }

    @Test
    void stationRenderersDraw() {
        // One of each station kind, so the loop below covers both renderers.
        BlockPos[] at = {new BlockPos(-2, 1, 2), new BlockPos(-2, 1, -2)};
        host.place(ModBlocks.LAPIDARY_WHEEL.get(), at[0], Direction.NORTH);
        host.place(ModBlocks.JEWELERS_BENCH.get(), at[1], Direction.EAST);
        for (BlockPos pos : at) {
            // Read from the client level, because renderers draw the client's copy of the block
            // entity.
            StationBlockEntity station = (StationBlockEntity) host.clientLevel.m_7702_(pos);
            @SuppressWarnings("unchecked")
            var renderer = (BlockEntityRenderer<StationBlockEntity>) host.blockEntityRenderers.get(station.m_58903_());
            BufferBuilder buffer = new BufferBuilder(256);
            renderer.m_6922_(station, 0.5f, new PoseStack(), MultiBufferSource.m_109898_(buffer), 0xF000F0, 0);
            // Only checks that the draw wrote some vertices, not what they look like.
            assertTrue(buffer.vertexCount() > 0);
            // The client scene view must not be marked broken after a draw; pos in the message
            // tells which station failed.
            assertFalse(ClientStations.get().view(station).broken(), pos::toString);
        }
        // Both stations drew through their GeckoLib rigs (a missing rig turns its renderer off).
        assertTrue(JewelryRigs.WHEEL.working() && JewelryRigs.BENCH.working() && JewelryRigs.TOOLS.working());
    }

    @Test
    void curiosDrawWornJewelry() {
        ItemStack ring = ring();
        // orElseThrow fails the test if no Curios renderer was registered for the ring item.
        var renderer = CuriosRendererRegistry.getRenderer(ModItems.RING.get()).orElseThrow();
        // Records what the item renderer draws on entities; cleared first so index 0 is the stack
        // drawn by this call.
        var drawn = host.mc.m_91291_().drawnOnEntities();
        drawn.clear();
        // The ring slot at index 0, the same slot id the Curios wearing test expects the ring to
        // fill.
        renderer.render(ring, new SlotContext("ring", host.localPlayer, 0, false, true), new PoseStack(),
                host.playerRenderers.get("default"), host.mc.m_91269_().m_110104_(), 0xF000F0, 0, 0, 1, 0, 0, 0);
        assertEquals(ring, drawn.get(0).stack());
        // With Curios the built-in slots are off, and so is their key.
        host.asClient(() -> host.mc.f_91068_.m_90893_(host.mc.m_91268_().m_85439_(), GLFW.GLFW_KEY_J, 0, 1, 0));
        // No screen is open after J, the key of the built-in slots.
        assertNull(host.mc.f_91080_);
    }

    @Test
    void handbookOpensAndCardsFill() {
        var patchouli = PatchouliAPI.INSTANCE;
        host.hold(new ItemStack(ModItems.JEWELERS_HANDBOOK.get()));
        // Using the handbook item opens the book on the client.
        host.useItem();
        assertEquals(HandbookNavigator.BOOK, patchouli.getOpenBookGui());
        patchouli.closeBookGUI();
        // A press (GLFW action 1) followed by a release (action 0) of H; the book was just closed,
        // so it must be the key that opens it again.
        host.asClient(() -> host.mc.f_91068_.m_90893_(host.mc.m_91268_().m_85439_(), GLFW.GLFW_KEY_H, 0, 1, 0));
        host.asClient(() -> host.mc.f_91068_.m_90893_(host.mc.m_91268_().m_85439_(), GLFW.GLFW_KEY_H, 0, 0, 0));
        assertEquals(HandbookNavigator.BOOK, patchouli.getOpenBookGui());

        // Takes the first GemCard among the components of the stones/gems entry; orElseThrow fails
        // if the entry shows no gem card.
        var card = (GemCard) patchouli.openEntryComponents(HandbookNavigator.BOOK, ImmersiveJewelry.id("stones/gems")).stream()
                .filter(c -> c instanceof GemCard).findFirst().orElseThrow();
        // The recording context keeps the stacks a component renders, so the card's contents can
        // be checked for a diamond.
        var context = new RecordingComponentRenderContext();
        card.render(new GuiGraphics(host.mc), context, 0f, 0, 0);
        assertTrue(context.renderedStacks().stream().anyMatch(s -> s.stack().m_150930_(Items.f_42415_)));
        // An entry the book lacks falls back to the book's front page.
        HandbookNavigator.openEntry(ImmersiveJewelry.id("nowhere"), 0);
        assertEquals(HandbookNavigator.BOOK, patchouli.getOpenBookGui());
        // A null open entry means the book shows its front page rather than some other entry.
        assertNull(patchouli.getOpenEntry());
        patchouli.closeBookGUI();
    }

    @Test
    void jeiListsTheShippedData() {
        // The first JEI registration recorded by the host.
        var jei = host.jei.get(0);
        JewelryDefinitions defs = JewelryDefinitions.client();
        assertEquals(4, jei.categories().size());
        List<?> gems = jei.recipes(GemCuttingCategory.TYPE);
        assertTrue(gems.contains(defs.gem(ImmersiveJewelry.id("diamond"))));
        // A gem marked auto is listed only when it has sources, and any other gem always is; for
        // example, 5 gems of which 2 are auto and only one of those has sources give 4 cutting
        // recipes.
        assertEquals(defs.gems().stream().filter(g -> !g.auto() || g.hasSources()).count(), gems.size());
        // Design recipes are counted from the client level's recipe manager, so JEI must list
        // every design recipe the client received.
        assertEquals(host.clientLevel.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()).size(),
                jei.recipes(DesignCategory.TYPE).size());
        // One finishing entry per finish in the definitions.
        assertEquals(defs.finishes().size(), jei.recipes(ReferenceCategory.FINISHING).size());
        assertEquals(3, jei.recipes(ReferenceCategory.REWORKING).size());
        // The lapidary wheel is the first catalyst shown for gem cutting.
        assertTrue(jei.catalysts(GemCuttingCategory.TYPE).get(0).m_150930_(ModItems.LAPIDARY_WHEEL.get()));
        assertTrue(jei.itemInfo().stream().anyMatch(i -> i.stack().m_150930_(ModItems.DESIGN_SKETCH.get())));
        ItemStack gem = CutGemItem.create(JewelryFactory.sampleCut(defs.gem(ImmersiveJewelry.id("diamond")),
                defs.cut(ImmersiveJewelry.id("round")), 0.8f));
        // The subtype id joins the gem id and the cut id with a slash, so stones that differ in
        // gem or cut appear as separate JEI entries.
        assertEquals("immersive_jewelry:diamond/immersive_jewelry:round",
                jei.subtypeId(gem, mezz.jei.api.ingredients.subtypes.UidContext.Ingredient));
        // Every listed recipe lays out its slots and draws through its category.
        for (var category : jei.categories()) {
            drawAll(jei, category);
        }
        // The Jade registration must also have added block components.
        assertFalse(host.jade.get(0).blockComponents().isEmpty());
    }

    /**
     * Generic over T so each category receives recipes of its own type without casts; a recipe
     * whose layout has no slots fails with the recipe in the message.
     */
    private static <T> void drawAll(mezz.jei.api.registration.RecordingRegistration jei,
                                    mezz.jei.api.recipe.category.IRecipeCategory<T> category) {
        for (T recipe : jei.recipes(category.getRecipeType())) {
            var layout = jei.layout(category.getRecipeType(), recipe);
            assertFalse(layout.slots().isEmpty(), recipe::toString);
            category.draw(recipe, layout, new GuiGraphics(host.mc), 0, 0);
        }
    }

    @Test
    void ponderLessonRunsOverItsStructure() {
        Lessons lesson = Lessons.ROUND_CUT;
        // Scenes are indexed by the registry key of the lesson's subject item.
        var entries = PonderIndex.getSceneAccess().getEntries(ForgeRegistries.ITEMS.getKey(lesson.subject.item()));
        // Runs every scene for that item and keeps the one whose id matches the lesson; the scene
        // must have finished before its world is inspected.
        PonderScene scene = entries.stream().map(PonderScene::run).filter(s -> s.getId().equals(lesson.sceneId()))
                .findFirst().orElseThrow();
        assertTrue(scene.isFinished());
        // The wheel sits at this position in the lesson's own scene world, not in the test world.
        var wheel = assertInstanceOf(LapidaryWheelBlockEntity.class, scene.getWorld().m_7702_(new BlockPos(2, 1, 2)));
        // After the lesson the wheel's stone carries cut gem data, so the lesson's cutting steps
        // took effect on the stone.
        assertTrue(CutGemItem.data(wheel.stone()).isPresent(), wheel.stone()::toString);

        // The handbook's watch button plays the lesson in Ponder; closing it returns to the page.
        var patchouli = PatchouliAPI.INSTANCE;
        var context = new RecordingComponentRenderContext();
        // onDisplayed lets each component of the wheel/cutting entry add its widgets to the
        // recording context; the book is closed afterwards, so the button press starts with no
        // book open.
        patchouli.openEntryComponents(HandbookNavigator.BOOK, ImmersiveJewelry.id("wheel/cutting"))
                .forEach(c -> c.onDisplayed(context));
        patchouli.closeBookGUI();
        // The first recorded widget is the watch button; pressing it on the client thread must
        // open a PonderUI playing this lesson's scene.
        host.asClient(() -> ((Button) context.widgets().get(0).widget()).m_5691_());
        var ui = assertInstanceOf(PonderUI.class, host.mc.f_91080_);
        assertEquals(lesson.sceneId(), ui.getActiveScene().getId());
        host.asClient(() -> host.mc.m_91152_(null));
        // Two ticks run between closing Ponder and the check, so the book can open again at the
        // entry the lesson came from.
        host.tick(2);
        assertEquals(ImmersiveJewelry.id("wheel/cutting"), patchouli.getOpenEntry());
        patchouli.closeBookGUI();
    }
}
