/*
 * Drives a started Host through the jewelry mod's ties to the smithing mod, Curios and Jade, and
 * through the public API as an addon would call it. Every test works on the shared host player:
 * reset() puts it back to a known start, and give() runs a chat command and returns a copy of what
 * the player then holds. Bench work is sent from the client side as packets. The server paces
 * streamed input by elapsed time, so the static offset ahead is raised before each packet to make
 * that time already passed. The addon test registers gates directly and by inter-mod messages,
 * then removes them and empties the ring slots so later tests see no gates.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryEffectType;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.api.event.JewelryEquipEvent;
import com.selradex.immersivejewelry.api.integration.IJewelryCraftGate;
import com.selradex.immersivejewelry.api.integration.IJewelryWearGate;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.effect.JewelryWearers;
import com.selradex.immersivejewelry.integration.smithing.SmithingIntegration;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.network.packet.WorkInputPacket;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.sim.SimIO;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.api.event.ItemSmithedEvent;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import snownee.jade.api.PlainBlockAccessor;
import snownee.jade.api.RecordingWailaRegistration;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.SimpleCuriosItemHandler;

/** Jobs 33-36: the smithing mod, Curios and Jade integrations, and the public API as an addon uses it. */
class IntegrationTest {
    /** Milliseconds the host clock runs ahead: streamed bench input is paid for by time passing. */
    private static volatile long ahead;

    static {
        // Replaces the game's time source for the whole test JVM with the real nanosecond clock
        // plus ahead milliseconds, converted by the factor 1_000_000. Raising ahead by 200 makes
        // the server see 200 ms more elapsed without the test sleeping. The static block runs
        // once, at class load, before any Host is started.
        Util.timeSource = () -> System.nanoTime() + ahead * 1_000_000L;
    }

    /**
     * The field initialiser runs for each test instance the framework creates; everything below
     * reaches the game through this host.
     */
    private final Host host = Host.start();

    /**
     * Empties the inventory with the same call give() uses, puts the empty stack in hand and
     * clears host.told, so assertions on told see only the current test's chat lines.
     */
    @BeforeEach
    void reset() {
        host.player.m_150109_().m_6211_();
        host.hold(ItemStack.f_41583_);
        host.told.clear();
    }

    /** What a give command hands the player, taken out of the inventory. */
    private ItemStack give(String command) {
        host.command(command);
        // Relies on the command leaving the given item as the held stack; the copy is taken before
        // the next line empties the inventory, so the returned stack is not the one removed.
        ItemStack given = host.player.m_21205_().m_41777_();
        host.player.m_150109_().m_6211_();
        return given;
    }

    private SimpleCuriosItemHandler curios() {
        // The cast to the concrete handler is what lets the tests call setStackInSlot and
        // setCosmeticStackInSlot; orElseThrow fails the test at once if the player has no Curios
        // inventory.
        return (SimpleCuriosItemHandler) CuriosApi.getCuriosInventory(host.player).orElseThrow();
    }

    @Test
    void smithingForgesBlanksWithTheirQuality() {
        List<SmithingRecipe> recipes = ImmersiveSmithingAPI.getRecipes(host.level.m_9598_());
        // One recipe for every form and every material family: with 4 forms and 5 families there
        // would have to be 20 recipes, so a missing or doubled combination changes the count.
        assertEquals(JewelryDefinitions.server().forms().size() * ImmersiveSmithingAPI.materials().families().size(),
                recipes.size());
        // Recipe ids read smithing/<form>/<family namespace>/<family path>, which makes the gold
        // ring recipe smithing/ring/minecraft/gold.
        SmithingRecipe gold = recipes.stream()
                .filter(r -> r.id().equals(ImmersiveJewelry.id("smithing/ring/minecraft/gold"))).findFirst().orElseThrow();
        // Copied so that the events below write into this stack and not into the recipe's stored
        // result.
        ItemStack blank = gold.result().m_41777_();
        assertTrue(blank.m_150930_(ModItems.RING_BLANK.get()));

        // The listener writes BlankData from the event: a score of 72 on the smithing scale
        // becomes a smithingQuality of 0.72, and the event's family becomes the blank's metal id.
        MinecraftForge.EVENT_BUS.post(new ItemSmithedEvent(blank, new QualityData(72f, false), gold.family()));
        BlankData smithed = BlankData.get(blank).orElseThrow();
        assertEquals(0.72f, smithed.smithingQuality(), 1e-4f);
        assertEquals(gold.family(), smithed.metal().id());
        // Recycling the blank returns exactly the units the recipe used.
        assertEquals(gold.units(), ImmersiveSmithingAPI.getRecyclingValue(blank).orElseThrow().units());
        // A finished ring is excluded from the smithing mod's handling; only the blank takes part.
        assertTrue(ImmersiveSmithingAPI.isExcluded(new ItemStack(ModItems.RING.get())));

        // A faulty smith's blank is capped, however high its score.
        MinecraftForge.EVENT_BUS.post(new ItemSmithedEvent(blank, new QualityData(95f, true), gold.family()));
        // The second event on the same stack overwrites the first: without the faulty flag a score
        // of 95 would give 0.95, but FAULTY_CAP is stored instead.
        assertEquals(SmithingIntegration.FAULTY_CAP, BlankData.get(blank).orElseThrow().smithingQuality(), 1e-4f);
    }

    @Test
    void curiosHoldsJewelryAndItsChangesReachTheWearer() {
        // Each of the four jewelry items needs a registered curio; the message supplier names the
        // one that failed.
        for (Item item : new Item[] {ModItems.RING.get(), ModItems.AMULET.get(), ModItems.BRACELET.get(), ModItems.CIRCLET.get()}) {
            assertTrue(CuriosApi.getCurio(item).isPresent(), item::toString);
        }
        ItemStack amulet = give("/immersivejewelry give @s immersive_jewelry:amulet minecraft:gold immersive_jewelry:diamond");
        var curio = CuriosApi.getCurio(amulet).orElseThrow();
        // Curios SlotContext fields are identifier, entity, index, cosmetic and visible; a
        // finished amulet is accepted in a non-cosmetic charm slot.
        assertTrue(curio.canEquip(new SlotContext("charm", host.player, 0, false, true), amulet));
        // An unfinished piece is refused.
        assertFalse(curio.canEquip(new SlotContext("necklace", host.player, 0, false, true), new ItemStack(ModItems.AMULET.get())));

        // The cosmetic slot is tried first and emptied afterwards, so the real necklace slot below
        // starts from a clean state.
        curios().setCosmeticStackInSlot("necklace", 0, amulet.m_41777_());
        host.tick(1);
        assertTrue(JewelryEquipment.worn(host.player).isEmpty(), "a cosmetic slot is for looks only");
        curios().setCosmeticStackInSlot("necklace", 0, ItemStack.f_41583_);

        // One tick is enough for the worn piece to count as active, and one tick after emptying
        // the slot the count is 0 again.
        curios().setStackInSlot("necklace", 0, amulet);
        host.tick(1);
        assertEquals(1, JewelryWearers.activePieces(host.player));
        curios().setStackInSlot("necklace", 0, ItemStack.f_41583_);
        host.tick(1);
        assertEquals(0, JewelryWearers.activePieces(host.player), "the change marks the wearer at once");
    }

    @Test
    void jadeDescribesTheWheelAndTheBench() {
        // The first recorded Jade registration; its tooltip builds the lines a client would show
        // for the accessor.
        RecordingWailaRegistration jade = host.jade.get(0);
        BlockPos wheel = new BlockPos(4, 1, 0);
        // Using the placed wheel while holding the stack sets that stone on it; no lap was fitted,
        // so the tooltip must also say so.
        host.place(ModBlocks.LAPIDARY_WHEEL.get(), wheel, Direction.NORTH);
        host.hold(new ItemStack(Items.f_42415_));
        host.use(wheel);
        List<String> lines = jade.tooltip(PlainBlockAccessor.of(host.clientLevel, wheel, host.localPlayer)).strings();
        assertTrue(lines.get(0).startsWith("Rough Diamond"), lines::toString);
        assertTrue(lines.contains("No lap"), lines::toString);

        BlockPos bench = new BlockPos(-4, 1, 0);
        host.place(ModBlocks.JEWELERS_BENCH.get(), bench, Direction.NORTH);
        PlainBlockAccessor looking = PlainBlockAccessor.of(host.clientLevel, bench, host.localPlayer);
        // A bench with nothing clamped shows exactly one line.
        assertEquals(List.of("Empty clamp"), jade.tooltip(looking).strings());
        // A bench whose block entity is not there yet shows nothing.
        assertTrue(jade.tooltip(new PlainBlockAccessor(looking.blockState(), null, bench, host.clientLevel,
                host.localPlayer, new CompoundTag())).isEmpty());
    }

    // ---- the public API, used by an addon ----

    private static final ResourceLocation GLINT = new ResourceLocation("apitest", "glint");
    /**
     * Counts Glint.onEquip calls; it is static because Glint is a static nested class and never
     * reset, so the assertion of exactly 1 holds once per JVM.
     */
    private static int glintEquips;

    /**
     * A minimal effect with no hooks and no description lines; it only counts equips, which is
     * enough to show an addon's effect is built and worn.
     */
    private static final class Glint extends JewelryEffect {
        @Override
        public Set<JewelryHook> hooks() {
            return EnumSet.noneOf(JewelryHook.class);
        }

        @Override
        public void describe(EffectDescription desc) {
        }

        @Override
        public void onEquip(JewelryContext ctx) {
            glintEquips++;
        }
    }

    /** A datapack next to the mod's data with a gem whose trait uses the addon's effect type. */
    private void loadGlintPack(Path pack) throws Exception {
        // Files go under data/<namespace>/immersive_jewelry/gems and /traits: gem apitest:glint
        // names the default trait apitest:glint, whose type apitest:glint must already be
        // registered when the data is reloaded.
        Path dir = Files.createDirectories(pack.resolve("data/apitest/immersive_jewelry/gems"));
        Files.writeString(dir.resolve("glint.json"), "{\"default_trait\": \"apitest:glint\"}");
        dir = Files.createDirectories(pack.resolve("data/apitest/immersive_jewelry/traits"));
        Files.writeString(dir.resolve("glint.json"), "{\"default\": {\"type\": \"apitest:glint\"}}");
        List<File> entries = new ArrayList<>();
        // The whole classpath is kept and the temp pack added last, so the mod's own data still
        // loads next to the addon's.
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) entries.add(new File(p));
        entries.add(pack.toFile());
        host.server.setResourceManager(new ClasspathResourceManager("data", entries));
        // The reload must follow setResourceManager, or the definitions are not read from the new
        // pack.
        host.reloadData();
    }

    @Test
    void addonRegistersEffectTypeAndGatesDirectlyAndByImc(@TempDir Path pack) throws Exception {
        // The effect type ignores its JSON and builds a fresh Glint each time.
        JewelryEffectType glint = json -> new Glint();
        // This craft gate always refuses, returning the message the bench later tells the player.
        IJewelryCraftGate licence = (player, design, blank, stones) ->
                Optional.of(Component.m_237113_("The guild forbids it"));
        // Refuses a piece whose first gem is the diamond; every piece this test wears has at least
        // one gem.
        IJewelryWearGate noDiamonds = (player, stack, data) ->
                !data.gems().get(0).gem().equals(ImmersiveJewelry.id("diamond"));
        // Inter-mod messages are only queued here; the mod reads them when InterModProcessEvent is
        // posted below. The effect type travels as a Map.entry of id and type.
        InterModComms.sendTo("apitest", "immersive_jewelry", ImmersiveJewelryAPI.IMC_EFFECT_TYPE, () -> Map.entry(GLINT, glint));
        // A message with the wrong payload is skipped; the rest still register.
        InterModComms.sendTo("apitest", "immersive_jewelry", ImmersiveJewelryAPI.IMC_WEAR_GATE, () -> "no gate");
        InterModComms.sendTo("apitest", "immersive_jewelry", ImmersiveJewelryAPI.IMC_CRAFT_GATE, () -> licence);
        // Processing the queue registers the effect type and the craft gate while the wear-gate
        // message with a String payload is passed over.
        host.modBus.post(new InterModProcessEvent());
        // The wear gate is registered directly, after the inter-mod ones.
        ImmersiveJewelryAPI.registerWearGate(noDiamonds);
        // The effect type is registered before loadGlintPack runs, so the trait file can resolve
        // apitest:glint.
        assertEquals(glint, ImmersiveJewelryAPI.effectType(GLINT));
        loadGlintPack(pack);
        List<String> equipped = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((JewelryEquipEvent.Equipped e) -> equipped.add(e.getSlot()));

        // Slot 0 takes the ring with the glint gem, slot 1 the diamond ring.
        curios().setStackInSlot("ring", 0, give("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold apitest:glint"));
        curios().setStackInSlot("ring", 1, give("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond"));
        host.tick(1);
        // Both rings are worn as far as the API is concerned, but only the glint ring becomes
        // active: its onEquip runs once and a single Equipped event fires, naming the slot as
        // curios:ring/0.
        assertEquals(2, ImmersiveJewelryAPI.worn(host.player).size());
        assertEquals(1, JewelryWearers.activePieces(host.player), "the wear gate refuses the diamond ring");
        assertEquals(1, glintEquips, "the addon's effect is worn");
        assertEquals(List.of("curios:ring/0"), equipped);

        // The craft gate stops a ring at the bench when the setting would commit.
        BlockPos pos = new BlockPos(0, 1, 2);
        // The bench is loaded through use with a fixed sequence of held stacks: the blank, the
        // pliers, an empty hand, then a round-cut diamond.
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        ItemStack blank = new ItemStack(ModItems.RING_BLANK.get());
        // A gold blank of quality 0.8 made without the smithing mod.
        BlankData.of(MetalRef.of(new ResourceLocation("minecraft", "gold")), 0.8f).apply(blank);
        for (ItemStack stack : new ItemStack[] {blank, new ItemStack(ModItems.JEWELERS_PLIERS.get()), ItemStack.f_41583_,
                give("/immersivejewelry givegem @s immersive_jewelry:diamond immersive_jewelry:round")}) {
            host.hold(stack);
            host.use(pos);
        }
        // Selects the solitaire design, then seats the stone from tray 0 in socket 0 with no
        // offset and no turn.
        send(pos, bench, WorkCommand.SELECT_DESIGN, "Design", "immersive_jewelry:designs/solitaire_ring");
        send(pos, bench, WorkCommand.SEAT, "Tray", 0, "Socket", 0, "Dx", 0f, "Dy", 0f, "Turn", 0f);
        List<WorkSample> grip = new ArrayList<>();
        // Five identical grip samples, each carrying 0.5 through SimIO.toUnit12.
        for (int k = 0; k < 5; k++) grip.add(new WorkSample(SimIO.toUnit12(0.5f), 0, 0, 0, 1, 1));
        // Moves the clock 200 ms on so the server does not hold back the streamed input.
        ahead += 200;
        // The work id is read before sending so the packet addresses the bench's current work.
        long workId = bench.work().id();
        // Sequence and steps run past those of the client's own open work stream.
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                new WorkInputPacket(pos, WorkstationClient.token(pos), workId, 1000, 1000, grip)));
        // The commit is refused with the craft gate's message, and the work stays uncommitted.
        assertTrue(host.told.contains("The guild forbids it"), host.told::toString);
        assertFalse(bench.work().committed());

        // Removes both gates and empties the ring slots so later tests start without them; the
        // glint effect type stays registered.
        ImmersiveJewelryAPI.unregisterCraftGate(licence);
        ImmersiveJewelryAPI.unregisterWearGate(noDiamonds);
        curios().setStackInSlot("ring", 0, ItemStack.f_41583_);
        curios().setStackInSlot("ring", 1, ItemStack.f_41583_);
    }

    /** Command sequence numbers past the client's own. */
    private static int seq = 1000;

    /**
     * Builds the command tag from key and value pairs: even indexes are String keys, and values
     * must be String, Integer or Float, stored as string, int or float tags. Arguments must come
     * in pairs.
     */
    private void send(BlockPos pos, JewelersBenchBlockEntity bench, WorkCommand command, Object... args) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < args.length; i += 2) {
            if (args[i + 1] instanceof String s) tag.m_128359_((String) args[i], s);
            else if (args[i + 1] instanceof Integer n) tag.m_128405_((String) args[i], n);
            else tag.m_128350_((String) args[i], (Float) args[i + 1]);
        }
        // Before any work exists, as for SELECT_DESIGN, the id sent is 0.
        long workId = bench.work() == null ? 0L : bench.work().id();
        // Each command moves the clock 50 ms on, and ++seq numbers commands 1001, 1002 and so on,
        // each above the last.
        ahead += 50;
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                new WorkCommandPacket(pos, WorkstationClient.token(pos), ++seq, workId, command, tag)));
    }
}
