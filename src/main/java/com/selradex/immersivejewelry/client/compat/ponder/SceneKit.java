/*
 * Builds scripted tutorial scenes for the Ponder library by wrapping a chapter program in a
 * storyboard that lays out the stage, runs the program and marks the scene finished. Each kit
 * method appends to the SceneBuilder: text and overlays directly, world changes as lambdas that
 * run during playback and look up the wheel or bench block entity at the layout's positions. A
 * station missing from the layout makes its helpers do nothing, and the actor helpers do nothing
 * until jeweler() has created the actor link. The wheel steps go mount, plan, grind or lift, then
 * finishCut; the bench steps go assemble, set, beginFinish, rub, then completePiece, or rework
 * then completeRework. PonderStore carries a stone or a packed carrier from one instruction to a
 * later one.
 */
package com.selradex.immersivejewelry.client.compat.ponder;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.presentation.anim.JewelerClip;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.particle.GemParticleOptions;
import com.selradex.immersivejewelry.quality.Workmanship;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModParticles;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.workstation.BenchPlanner;
import com.selradex.immersivejewelry.workstation.CutPlanner;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The vocabulary every chapter is written in: placing parts, lighting
 * overlays, firing particles, waking the block entities, and scripting the
 * jeweler through the simulators.
 */
final class SceneKit {

    /** Stage layouts: the wheel, the bench, or both (the workshop). */
    enum Layout {
        /**
         * Plate size 5 with only a wheel; the null bench makes every bench helper return without
         * acting.
         */
        WHEEL("wheel", 5, new BlockPos(2, 1, 2), null),
        BENCH("bench", 5, null, new BlockPos(2, 1, 2)),
        /**
         * Plate size 7 with both stations, two blocks apart along x.
         */
        WORKSHOP("workshop", 7, new BlockPos(2, 1, 2), new BlockPos(4, 1, 2));

        final String structure;
        /**
         * Width of the square base plate; board() also uses it to pick the camera zoom.
         */
        final int plate;
        /**
         * Null when the layout lacks this station; with() then skips the change.
         */
        @Nullable final BlockPos wheel;
        @Nullable final BlockPos bench;

        Layout(String structure, int plate, @Nullable BlockPos wheel, @Nullable BlockPos bench) {
            this.structure = structure;
            this.plate = plate;
            this.wheel = wheel;
            this.bench = bench;
        }
    }

    /** One jeweler, shared by every scene. */
    static final UUID JEWELER = UUID.nameUUIDFromBytes(
            "immersive_jewelry:demonstration".getBytes(StandardCharsets.UTF_8));
    /**
     * Default simulator steps per scene tick for grind, lift, set and rub; at 3, a 40-tick grind
     * runs 120 steps.
     */
    static final int STEPS_PER_TICK = 3;

    final SceneBuilder scene;
    final SceneBuildingUtil util;
    final Lessons lesson;
    final Layout layout;
    /**
     * Copied from the layout so instruction lambdas can capture them at build time.
     */
    @Nullable final BlockPos wheel;
    @Nullable final BlockPos bench;
    /**
     * Read once when the kit is built; only turn() consults it.
     */
    private final boolean reducedMotion;
    /**
     * Stays null until jeweler() runs; pose, act, holding and walkTo return early while it is
     * null.
     */
    @Nullable private ElementLink<JewelerActor> actor;

    /**
     * Private, so board() is the way a kit comes into being.
     */
    private SceneKit(SceneBuilder scene, SceneBuildingUtil util, Lessons lesson, Layout layout) {
        this.scene = scene;
        this.util = util;
        this.lesson = lesson;
        this.layout = layout;
        this.wheel = layout.wheel;
        this.bench = layout.bench;
        this.reducedMotion = ClientConfig.reducedTutorialMotion();
    }

    /**
     * Each run of the returned storyboard builds a fresh kit, so one playback's actor link is not
     * carried into the next. The fixed frame adds 40 idle ticks: 8 after the plate, 12 after the
     * reveal, and 20 after the program.
     */
    static PonderStoryBoard board(Lessons lesson, Layout layout, Consumer<SceneKit> program) {
        return (scene, util) -> {
            SceneKit kit = new SceneKit(scene, util, lesson, layout);
            // The lesson id serves as both the scene id and the title key.
            scene.title(lesson.id(), lesson.id());
            scene.configureBasePlate(0, 0, layout.plate);
            // A plate wider than 5 (the 7-wide workshop) zooms out to 1.15; the 5-wide layouts use
            // 1.6.
            scene.scaleSceneView(layout.plate > 5 ? 1.15f : 1.6f);
            scene.showBasePlate();
            scene.idle(8);
            // Reveal everything above the base plate.
            scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
            scene.idle(12);
            // The program runs while the scene is being built, so all its calls queue after the
            // reveal.
            program.accept(kit);
            scene.idle(20);
            scene.markAsFinished();
        };
    }

    // ---- lines, aimed marks, and pacing -----------------------------------

    private ResourceLocation caption(int n) {
        // Caption keys are the lesson id, a dot, and the caption number, namespaced by the mod id;
        // caption 3 of lesson "x" uses "x.3".
        return ImmersiveJewelry.id(lesson.id() + "." + n);
    }

    /** A caption pointed at a place in the scene. */
    void say(int n, Vec3 at, int ticks) {
        // The idle is the display time plus 10, so the next step begins 10 ticks after the text
        // goes away; the default 70 gives an 80-tick idle.
        scene.overlay().showText(ticks)
                .sharedText(caption(n))
                .pointAt(at)
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(ticks + 10);
    }

    void say(int n, Vec3 at) {
        say(n, at, 70);
    }

    /** A floating note that points at nothing (controls, concepts). */
    void note(int n, int ticks) {
        // Placed with independent(0) rather than pointed at anything; the pacing matches say().
        scene.overlay().showText(ticks).sharedText(caption(n)).independent(0)
                .attachKeyFrame();
        scene.idle(ticks + 10);
    }

    void note(int n) {
        note(n, 70);
    }

    /** Warnings speak in red: failure, ruin, and what not to do. */
    void warn(int n, Vec3 at) {
        // Fixed at 70 ticks shown and 80 idled, the same as say() with its default.
        scene.overlay().showText(70).sharedText(caption(n)).colored(PonderPalette.RED)
                .pointAt(at).placeNearTarget().attachKeyFrame();
        scene.idle(80);
    }

    /** Success and safety speak in green. */
    void good(int n, Vec3 at) {
        // Same fixed 70/80 timing as warn(), in green.
        scene.overlay().showText(70).sharedText(caption(n)).colored(PonderPalette.GREEN)
                .pointAt(at).placeNearTarget().attachKeyFrame();
        scene.idle(80);
    }

    /** A hypothetical example, shown in blue. */
    void example() {
        // Uses one shared "example" key rather than a lesson caption; the 66-tick idle runs 6
        // ticks past the 60-tick text.
        scene.overlay().showText(60).sharedText(ImmersiveJewelry.id("example"))
                .colored(PonderPalette.BLUE).independent(0);
        scene.idle(66);
    }

    void idle(int ticks) {
        scene.idle(ticks);
    }

    /** Cameras hold still when reduced tutorial motion is on. */
    void turn(float degrees) {
        // With reduced motion on, the rotation is dropped entirely rather than slowed.
        if (!reducedMotion) scene.rotateCameraY(degrees);
    }

    // ---- stage geometry ---------------------------------------------------

    Vec3 top(BlockPos pos) {
        // Surface point of the block, used as the target for pointed captions.
        return util.vector().topOf(pos);
    }

    /** A point in the block's own model pixels (16 per block). */
    Vec3 at(BlockPos pos, float px, float py, float pz) {
        // Each pixel offset is divided by 16 and added to the matching coordinate read from pos,
        // so px = 8 lands half a block in.
        return new Vec3(pos.m_123341_() + px / 16.0, pos.m_123342_() + py / 16.0, pos.m_123343_() + pz / 16.0);
    }

    // Points on the lapidary wheel.
    Vec3 lap() { return at(wheel, 9.0f, 12.40f, 8.5f); }
    /**
     * Wheel points are fixed pixel offsets inside the wheel block; lap() is also where dust()
     * emits particles.
     */
    Vec3 quill() { return at(wheel, 8.2f, 13.5f, 6.2f); }
    Vec3 cup() { return at(wheel, 2.0f, 12.6f, 2.0f); }
    Vec3 rack() { return at(wheel, 14.0f, 12.6f, 1.6f); }
    Vec3 lever() { return at(wheel, 1.8f, 15.0f, 10.0f); }

    // Points on the jeweler's bench.
    Vec3 clamp() { return at(bench, 8.0f, 17.0f, 7.6f); }
    /**
     * Bench points are pixel offsets inside the bench block; y 14.4 is the work surface height
     * shared by tray, dock, supplies, drawer and folio.
     */
    Vec3 tray() { return at(bench, 12.8f, 14.4f, 2.3f); }
    Vec3 dock() { return at(bench, 2.0f, 14.4f, 6.4f); }
    Vec3 supplies() { return at(bench, 3.0f, 14.4f, 1.9f); }
    Vec3 drawer() { return at(bench, 7.5f, 14.4f, 2.0f); }
    Vec3 folio() { return at(bench, 13.9f, 14.4f, 7.2f); }

    /**
     * The box starts with zero size at centre and grows by half on every side, so half = 0.25
     * outlines a half-block cube; the same box is passed as start and end so the outline does not
     * move.
     */
    void mark(Vec3 centre, double half, PonderPalette color, int ticks) {
        AABB box = new AABB(centre, centre).m_82400_(half);
        scene.overlay().chaseBoundingBoxOutline(color, box, box, ticks);
    }

    /** A right-click control hint, optionally showing the held item. */
    void click(Vec3 at, int ticks, @Nullable ItemStack with) {
        // A null or empty stack shows the bare right-click without an item icon.
        InputElementBuilder input = scene.overlay().showControls(at, Pointing.DOWN, ticks).rightClick();
        if (with != null && !with.m_41619_()) input.withItem(with);
    }

    void success(BlockPos pos) {
        scene.effects().indicateSuccess(pos);
    }

    /** Stone dust from the lap, as gem dust particles. */
    void dust(int color) {
        // The gem colour is carried in the particle options; particles drift upward at 0.03 per
        // tick from the lap point.
        scene.effects().emitParticles(lap(), scene.effects().simpleParticleEmitter(
                new GemParticleOptions(ModParticles.GEM_DUST.get(), color, 0.6f),
                new Vec3(0.0, 0.03, 0.0)), 3.0f, 2);
    }

    // ---- the jeweler -------------------------------------------------------

    void jeweler(BlockPos station) {
        // The actor stands centred on the station in x, at the station's height, three quarters of
        // a block toward negative z, facing yaw 0.
        JewelerActor element = new JewelerActor(
                new Vec3(station.m_123341_() + 0.5, station.m_123342_(),
                        station.m_123343_() - 0.75), 0.0f);
        // Appears over 10 ticks, dropping in from above like the section reveal.
        ActorInstruction instruction = new ActorInstruction(10, Direction.DOWN, element);
        scene.addInstruction(instruction);
        // The link is resolved later from the built scene; calling jeweler() again replaces it, so
        // later actor calls target the newest actor.
        actor = instruction.createLink(scene.getScene());
        scene.idle(10);
    }

    /**
     * Passing null is accepted and forwarded to hold().
     */
    void pose(@Nullable JewelerClip loop) {
        if (actor == null) return;
        ElementLink<JewelerActor> link = actor;
        // The lambda captures the local link, not the field, so it keeps the actor that existed
        // when this call was made.
        scene.addInstruction(
                s -> s.resolve(link).hold(loop));
    }

    void act(JewelerClip clip) {
        if (actor == null) return;
        ElementLink<JewelerActor> link = actor;
        scene.addInstruction(
                s -> s.resolve(link).play(clip, s.getCurrentTime()));
    }

    void holding(ItemStack stack) {
        if (actor == null) return;
        ElementLink<JewelerActor> link = actor;
        // Copied now so later changes to the caller's stack do not show up in the scene.
        ItemStack copy = stack.m_41777_();
        scene.addInstruction(s -> s.resolve(link).item(copy));
    }

    void walkTo(BlockPos station) {
        if (actor == null) return;
        ElementLink<JewelerActor> link = actor;
        // Same standing offset as jeweler(); the 6-tick idle gives the move time to show.
        Vec3 to = new Vec3(station.m_123341_() + 0.5, station.m_123342_(), station.m_123343_() - 0.75);
        scene.addInstruction(s -> s.resolve(link).move(to));
        scene.idle(6);
    }

    // ---- stage set-dressing -------------------------------------------------

    static JewelryDefinitions defs() {
        // Definitions come from the client-side copy, since scenes run on the client.
        return JewelryDefinitions.client();
    }

    static GemData rough(String gem, float size, float natural, float inclusions) {
        return GemData.rough(ImmersiveJewelry.id(gem), size, natural, inclusions);
    }

    static GemData rough(String gem) {
        // Defaults: size 1.2, natural 0.7, inclusions 0.15.
        return rough(gem, 1.2f, 0.7f, 0.15f);
    }

    /** A sample cut stone; falls back to a rough one when the cut is unknown. */
    static GemData cut(String gem, String cut, float quality) {
        // An unknown gem resolves to a generic definition, but an unknown cut falls back to a
        // rough stone of the same gem with the default rough values.
        GemDefinition def = defs().gemOrGeneric(ImmersiveJewelry.id(gem));
        CutDefinition c = defs().cut(ImmersiveJewelry.id(cut));
        if (c == null) return rough(gem);
        return JewelryFactory.sampleCut(def, c, quality);
    }

    static ItemStack stack(GemData stone) {
        // The item type follows the stone's state, so cut stones become cut gem items and all
        // others rough gem items.
        return stone.isCut() ? CutGemItem.create(stone) : RoughGemItem.create(stone);
    }

    static MetalRef gold() {
        return JewelryFactory.metal(defs(), new ResourceLocation("minecraft", "gold"));
    }

    static ItemStack blank(Item item) {
        // The 0.72 here matches the frame value used by piece() and the fallback frame in
        // completePiece().
        return JewelryFactory.blank(item, gold(), 0.72f);
    }

    @Nullable
    static JewelryDesignRecipe design(String path) {
        // Returns null when no client level is loaded, then scans every design recipe for the id
        // "designs/" + path, returning null if none matches.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return null;
        ResourceLocation id = ImmersiveJewelry.id("designs/" + path);
        for (JewelryDesignRecipe r : level.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get())) {
            if (r.m_6423_().equals(id)) return r;
        }
        return null;
    }

    static ItemStack piece(String design, List<GemData> stones, String finish) {
        JewelryDesignRecipe recipe = design(design);
        // Without a recipe the piece falls back to a ring form with no design id.
        ResourceLocation form = recipe != null ? recipe.form() : ImmersiveJewelry.id("ring");
        return JewelryFactory.jewelry(form, gold(), stones,
                recipe != null ? recipe.m_6423_() : null,
                ImmersiveJewelry.id(finish), 0.72f, 0.8f, null);
    }

    // ---- block entities: read them, wake them, script them ----------------

    private static <T extends BlockEntity> void with(PonderScene scene, @Nullable BlockPos pos,
                                                     Class<T> type, Consumer<T> change) {
        // Skips the change when the position is null or the block there is not of the requested
        // type, which includes no block entity at all.
        if (pos == null) return;
        BlockEntity entity = scene.getWorld().m_7702_(pos);
        if (type.isInstance(entity)) change.accept(type.cast(entity));
    }

    void atWheel(Consumer<LapidaryWheelBlockEntity> change) {
        // The position is read now into a local so the lambda does not touch the kit during
        // playback.
        BlockPos pos = wheel;
        scene.addInstruction(
                s -> with(s, pos, LapidaryWheelBlockEntity.class, change));
    }

    void atBench(Consumer<JewelersBenchBlockEntity> change) {
        BlockPos pos = bench;
        scene.addInstruction(
                s -> with(s, pos, JewelersBenchBlockEntity.class, change));
    }

    /** Set or clear the demonstration jeweler as operator of each station present. */
    void operate(boolean on) {
        // Only stations in the layout are touched; turning off passes null for both the operator
        // id and the display name.
        if (wheel != null) atWheel(w -> w.setOperator(on ? JEWELER : null, on ? "Jeweler" : null));
        if (bench != null) atBench(b -> b.setOperator(on ? JEWELER : null, on ? "Jeweler" : null));
    }

    void lap(Item lap) {
        // A new lap stack is built inside the lambda each time it runs.
        atWheel(w -> w.swapLap(new ItemStack(lap)));
    }

    void mount(GemData stone) {
        ItemStack stack = stack(stone);
        atWheel(w -> w.setStone(stack));
    }

    void plan(String cut) {
        atWheel(w -> {
            // A stone that is not a cut gem item is read as rough; if neither reading yields data,
            // the plan is abandoned.
            GemData stone = w.stone().m_150930_(ModItems.CUT_GEM.get())
                    ? CutGemItem.data(w.stone()).orElse(null)
                    : RoughGemItem.data(w.stone()).orElse(null);
            CutDefinition def = defs().cut(ImmersiveJewelry.id(cut));
            if (stone == null || def == null) return;
            GemDefinition gem = defs().gemOrGeneric(stone.gem());
            LapItem.Tier tier = w.tier();
            // The seed depends only on the gem id and cut name, so the same stone and cut replay
            // the same simulation; the multiply happens in long arithmetic.
            long seed = (long) stone.gem().hashCode() * 31 + cut.hashCode();
            CutWork work = new CutWork(seed, def.id(), stone.isCut(), seed,
                    CutPlanner.params(defs(), gem, stone, def, tier,
                            WorkSessionManager.Preferences.NONE, 1.0f, seed));
            // Replaces any work already on the wheel.
            w.setWork(work);
        });
    }

    /**
     * Drive facet strokes: each scene tick applies {@link #STEPS_PER_TICK}
     * simulator steps to the wheel's work, then advances the wheel's spin.
     */
    void grind(int ticks, DemoHands.Style style) {
        // Uses the default step count.
        grind(ticks, style, STEPS_PER_TICK);
    }

    void grind(int ticks, DemoHands.Style style, int steps) {
        BlockPos pos = wheel;
        // Hands are created inside the supplier, so each tick function WorkInstruction obtains
        // starts with fresh hand state.
        scene.addInstruction(new WorkInstruction(ticks, () -> {
            DemoHands hands = new DemoHands(style);
            // Ticks where the wheel has no work are silently skipped.
            return (s, tick) -> with(s, pos, LapidaryWheelBlockEntity.class, w ->
                    w.work().ifPresent(work -> {
                        for (int i = 0; i < steps; i++) {
                            // The condition is (ready and CAREFUL): a careful hand lifts the stone
                            // once the simulator reports ready, while any other style keeps
                            // faceting.
                            work.sim().step(work.sim().ready()
                                    && style == DemoHands.Style.CAREFUL
                                    ? DemoHands.lifted(work.sim())
                                    : hands.facet(work.sim()));
                        }
                        // Notify the wheel after all of this tick's steps, then turn it.
                        w.workChanged();
                        spin(w);
                    }));
        }));
    }

    /** Lift the stone from the lap, or dip it. */
    void lift(int ticks, boolean dip) {
        // No DemoHands here; every step is either a dip or a lift, chosen once by the flag.
        BlockPos pos = wheel;
        scene.addInstruction(new WorkInstruction(ticks, () -> (s, tick) ->
                with(s, pos, LapidaryWheelBlockEntity.class, w ->
                        w.work().ifPresent(work -> {
                            FacetSim sim = work.sim();
                            for (int i = 0; i < STEPS_PER_TICK; i++) {
                                sim.step(dip ? DemoHands.dip(sim) : DemoHands.lifted(sim));
                            }
                            w.workChanged();
                            spin(w);
                        }))));
    }

    /** A gentle wheel spin each sim tick, advanced by that tick's speed. */
    private static void spin(LapidaryWheelBlockEntity w) {
        // The wheel turns a fixed 0.55 radians per tick, wrapped into 0 to 2π. Setting prevAngle
        // to angle minus speed keeps interpolation moving forward across the wrap: 6.2 becomes
        // 0.467 and prevAngle becomes -0.083, rather than jumping back from 6.2.
        w.speed = 0.55f;
        w.prevAngle = w.angle;
        w.angle = (w.angle + w.speed) % (float) (Math.PI * 2);
        w.prevAngle = w.angle - w.speed;
    }

    /**
     * Commit the cut and write the resulting stone (or gem dust) back onto
     * the wheel.
     */
    void finishCut() {
        // Does nothing when the wheel has no work, no readable stone data, or the work names an
        // unknown cut.
        atWheel(w -> w.work().ifPresent(work -> {
            GemData stone = w.stone().m_150930_(ModItems.CUT_GEM.get())
                    ? CutGemItem.data(w.stone()).orElse(null)
                    : RoughGemItem.data(w.stone()).orElse(null);
            // The cut comes from the work, not from the plan() argument, so it matches whatever is
            // on the wheel now.
            CutDefinition cut = defs().cut(work.cut());
            if (stone == null || cut == null) return;
            CutPlanner.Outcome outcome = CutPlanner.outcome(
                    defs().gemOrGeneric(stone.gem()), cut, stone, work.recut(), work.sim());
            // A missing result stone leaves gem dust on the wheel in place of the stone.
            w.setStone(outcome.after() != null
                    ? CutGemItem.create(outcome.after())
                    : new ItemStack(ModItems.GEM_DUST.get()));
        }));
    }

    /** Take the stone off the wheel. */
    void takeStone() {
        atWheel(LapidaryWheelBlockEntity::takeStone);
    }

    /** Take the stone off the wheel and keep it in the scene's store. */
    void pocketStone() {
        // The store is kept per scene, so the stone can be remounted by a later instruction in the
        // same playback.
        BlockPos pos = wheel;
        scene.addInstruction(s -> with(s, pos, LapidaryWheelBlockEntity.class,
                w -> PonderStore.put(s, w.takeStone())));
    }

    /** Remount the stone kept in the scene's store, if any. */
    void remountStone() {
        BlockPos pos = wheel;
        scene.addInstruction(s -> with(s, pos, LapidaryWheelBlockEntity.class, w -> {
            ItemStack stone = PonderStore.take(s);
            // An empty result from the store leaves the wheel as it is.
            if (!stone.m_41619_()) w.setStone(stone);
        }));
    }

    // ---- the bench ----------------------------------------------------------

    void clampItem(ItemStack stack) {
        // Copied at build time, as with holding().
        ItemStack copy = stack.m_41777_();
        atBench(b -> b.setClamp(copy));
    }

    void collectFromClamp() {
        // Clears the clamp with the shared empty stack.
        atBench(b -> b.setClamp(ItemStack.f_41583_));
    }

    void trayItem(int i, ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        atBench(b -> b.setTray(i, copy));
    }

    /** Place (or empty) the bench's dock. */
    void dockItem(ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        atBench(b -> b.setDock(copy));
    }

    void supplyItem(int i, ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        atBench(b -> b.setSupply(i, copy));
    }

    void drawerOpen(boolean open) {
        atBench(b -> b.setDrawerOpen(open));
    }

    /** Put an item into a staged drawer slot. */
    void stageItem(int i, ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        atBench(b -> b.setStaged(i, copy));
    }

    /** Move one unit from a staged drawer slot to the first empty tray cell. */
    void stagedToTray(int i) {
        atBench(b -> {
            // Requires a non-empty staged slot and a free tray cell (firstEmptyTray gives a
            // negative index when none is free). With three staged, one unit goes to the tray and
            // two stay.
            ItemStack stone = b.staged(i);
            int cell = b.firstEmptyTray();
            if (stone.m_41619_() || cell < 0) return;
            b.setTray(cell, stone.m_255036_(1));
            b.setStaged(i, stone.m_255036_(stone.m_41613_() - 1));
        });
    }

    /** Open an assembly with the stones already seated in their sockets. */
    void assemble(String design, List<GemData> stones, float offset) {
        // An unknown design leaves the bench untouched. The seed is the design name's hash widened
        // to long, so the same design replays the same setting.
        atBench(b -> {
            JewelryDesignRecipe recipe = design(design);
            if (recipe == null) return;
            long seed = design.hashCode();
            BenchWork work = new BenchWork(seed, BenchWork.Kind.ASSEMBLE, seed);
            work.setDesign(recipe.m_6423_());
            work.setStage(BenchWork.Stage.SETTING);
            // Pliers precision is read from whatever sits in the dock during playback, so dock a
            // tool before calling this.
            float precision = BenchPlanner.pliersPrecision(b.dock());
            SettingSim sim = new SettingSim(BenchPlanner.settingParams(defs(), recipe,
                    stones.size(), stones, precision, WorkSessionManager.Preferences.NONE, 1f),
                    SettingSim.Mode.SET);
            // Tray cells 0 to n-1 are cleared and the matching sockets filled. With offset 0.1,
            // stone 0 seats at (0.1, 0.05, 0.4) and stone 1 at (-0.1, 0.05, 0.4), alternating in
            // the first axis.
            for (int i = 0; i < stones.size(); i++) {
                b.setTray(i, ItemStack.f_41583_);
                b.setSocket(i, CutGemItem.create(stones.get(i)));
                // Seat each stone slightly off, alternating sides.
                sim.seat(i, offset * (i % 2 == 0 ? 1 : -1), offset * 0.5f, offset * 4.0f);
            }
            // Attached only after every stone is seated, then the bench's work is replaced.
            work.setSetting(sim);
            b.setWork(work);
        });
    }

    /** Drive setting strokes, {@link #STEPS_PER_TICK} simulator steps per tick. */
    void set(int ticks, DemoHands.Style style) {
        set(ticks, style, STEPS_PER_TICK);
    }

    /**
     * Skips ticks where the bench has no work or the work has no setting simulation.
     */
    void set(int ticks, DemoHands.Style style, int steps) {
        BlockPos pos = bench;
        scene.addInstruction(new WorkInstruction(ticks, () -> {
            DemoHands hands = new DemoHands(style);
            return (s, tick) -> with(s, pos, JewelersBenchBlockEntity.class, b -> {
                BenchWork work = b.work();
                if (work == null || work.setting() == null) return;
                SettingSim sim = work.setting();
                for (int i = 0; i < steps; i++) {
                    // Once the simulator reports the stone settled, the hand releases instead of
                    // pressing further.
                    sim.step(DemoHands.settled(sim) ? DemoHands.release(sim) : hands.setting(sim));
                }
                b.workChanged();
            });
        }));
    }

    /**
     * Needs existing bench work and a known finish. The same work moves to the FINISHING stage,
     * keeping its seed and passing 0 damage.
     */
    void beginFinish(String finish) {
        atBench(b -> {
            BenchWork work = b.work();
            FinishDefinition def = defs().finish(ImmersiveJewelry.id(finish));
            if (work == null || def == null) return;
            work.setStage(BenchWork.Stage.FINISHING);
            work.setFinish(def.id());
            work.setSurface(new SurfaceSim(BenchPlanner.surfaceParams(defs(),
                    SurfaceParams.Mode.forFinish(def.visualProfile()), def, work.seed(), 0f,
                    WorkSessionManager.Preferences.NONE)));
            b.setWork(work);
        });
    }

    /** Drive surface strokes, {@link #STEPS_PER_TICK} simulator steps per tick. */
    void rub(int ticks, DemoHands.Style style) {
        // Uses the default step count.
        rub(ticks, style, STEPS_PER_TICK);
    }

    /**
     * Skips ticks with no work or no surface simulation.
     */
    void rub(int ticks, DemoHands.Style style, int steps) {
        BlockPos pos = bench;
        scene.addInstruction(new WorkInstruction(ticks, () -> {
            DemoHands hands = new DemoHands(style);
            return (s, tick) -> with(s, pos, JewelersBenchBlockEntity.class, b -> {
                BenchWork work = b.work();
                if (work == null || work.surface() == null) return;
                SurfaceSim sim = work.surface();
                for (int i = 0; i < steps; i++) {
                    sim.step(hands.surface(sim));
                }
                // Once a stroke has landed, spend one supply unit (never an
                // unfinished piece) at most once, and never on REPAIR.
                if (!work.finishPaid() && sim.started() && work.kind() != BenchWork.Kind.REPAIR) {
                    // The flag is set before the scan, so even when every supply slot is empty or
                    // unfinished nothing is charged later. The first qualifying slot in index
                    // order loses one unit: slots holding 0, 4 and 2 items leave slot 1 at 3.
                    work.markFinishPaid();
                    for (int j = 0; j < JewelersBenchBlockEntity.SUPPLIES; j++) {
                        ItemStack supply = b.supply(j);
                        if (!supply.m_41619_() && !supply.m_150930_(ModItems.UNFINISHED_JEWELRY.get())) {
                            b.setSupply(j, supply.m_255036_(supply.m_41613_() - 1));
                            break;
                        }
                    }
                }
                // Notified every tick, whether or not a supply was spent.
                b.workChanged();
            });
        }));
    }

    /** Build the finished piece from the socketed stones and the clamped frame. */
    void completePiece() {
        // Needs a setting simulation. Sockets are read in index order and all are cleared; sockets
        // without cut gem data add nothing.
        atBench(b -> {
            BenchWork work = b.work();
            if (work == null || work.setting() == null) return;
            List<GemData> stones = new ArrayList<>();
            for (int i = 0; i < JewelersBenchBlockEntity.SOCKETS; i++) {
                ItemStack socket = b.socket(i);
                CutGemItem.data(socket).ifPresent(stones::add);
                b.setSocket(i, ItemStack.f_41583_);
            }
            // The design path loses its "designs/" prefix before lookup; with no design, or a path
            // that matches no recipe, the piece falls back to a ring form.
            JewelryDesignRecipe recipe = design(work.design() != null
                    ? work.design().m_135815_().replace("designs/", "") : "");
            // A clamp without blank data falls back to a gold frame at 0.72.
            BlankData frame = BlankData.get(b.clamp()).orElse(BlankData.of(gold(), 0.72f));
            float setting = work.setting().quality();
            float cut = 0f;
            for (GemData g : stones) cut += g.cutQuality();
            // Cut quality is the stones' mean, so 0.8 and 0.6 give 0.7; no stones gives 0 rather
            // than dividing by zero.
            cut = stones.isEmpty() ? 0f : cut / stones.size();
            EnumSet<SettingDefect> defects = work.setting().defects();
            // Fresh pieces start at integrity 1 with 0 reworks, no maker, not legacy-converted,
            // and no smithing data.
            JewelryData data = new JewelryData(
                    recipe != null ? recipe.form() : ImmersiveJewelry.id("ring"),
                    frame.metal(), stones, work.design(), work.finish(),
                    frame.smithingQuality(), setting,
                    Workmanship.compute(frame.smithingQuality(), cut, setting),
                    1f, 0, defects, null, false, null);
            // The work is cleared before the finished piece replaces the frame in the clamp.
            b.setWork(null);
            b.setClamp(JewelryFactory.stack(data));
        });
    }

    /** Open a rework of the given kind on the clamped piece. */
    void rework(BenchWork.Kind kind, @Nullable String finish) {
        // Needs jewelry data on the clamped item. The seed depends only on the kind, so ordinal 2
        // gives 2 × 977 + 13 = 1967.
        atBench(b -> {
            JewelryData data = JewelryData.get(b.clamp()).orElse(null);
            if (data == null) return;
            long seed = kind.ordinal() * 977L + 13L;
            BenchWork work = new BenchWork(seed, kind, seed);
            work.setDesign(data.design());
            // A piece without a design passes a null recipe to the setting parameters.
            JewelryDesignRecipe recipe = data.design() != null
                    ? design(data.design().m_135815_().replace("designs/", "")) : null;
            switch (kind) {
                case RETIGHTEN, REMOVE -> {
                    SettingSim sim = new SettingSim(BenchPlanner.settingParams(defs(), recipe,
                            data.gems().size(), data.gems(),
                            BenchPlanner.pliersPrecision(b.dock()),
                            WorkSessionManager.Preferences.NONE, 1f),
                            kind == BenchWork.Kind.REMOVE
                                    ? SettingSim.Mode.REMOVE : SettingSim.Mode.RETIGHTEN);
                    // The simulation is restored from the piece's recorded state; the flag marks a
                    // removal.
                    BenchPlanner.restore(sim, data, seed, kind == BenchWork.Kind.REMOVE);
                    work.setSetting(sim);
                    // Retightening records the piece's setting quality and the simulator's
                    // starting quality so completeRework can apply only the gain.
                    if (kind == BenchWork.Kind.RETIGHTEN) {
                        work.setRetightenBaseline(data.settingQuality(), sim.quality());
                    } else {
                        work.setOriginal(data.gems());
                    }
                }
                case REPAIR -> {
                    // Damage is the missing fraction of the repair cap: cap 1.0 and integrity 0.4
                    // give 0.6. The 0.05 floor keeps a zero cap from dividing by zero.
                    float cap = BenchPlanner.repairCap(data.reworks());
                    float damage = (cap - data.integrity()) / Math.max(0.05f, cap);
                    work.setSurface(new SurfaceSim(BenchPlanner.surfaceParams(defs(),
                            SurfaceParams.Mode.REPAIR, null, seed, damage,
                            WorkSessionManager.Preferences.NONE)));
                }
                case REFINISH -> {
                    FinishDefinition def = defs().finish(
                            ImmersiveJewelry.id(finish == null ? "burnished" : finish));
                    if (def == null) return;
                    work.setFinish(def.id());
                    work.setSurface(new SurfaceSim(BenchPlanner.surfaceParams(defs(),
                            SurfaceParams.Mode.forFinish(def.visualProfile()), def, seed,
                            0f, WorkSessionManager.Preferences.NONE)));
                }
                // Any other kind, such as ASSEMBLE, returns without replacing the bench's work.
                default -> {
                    return;
                }
            }
            b.setWork(work);
        });
    }

    /** Apply the rework's result to the clamped piece. */
    void completeRework() {
        atBench(b -> {
            BenchWork work = b.work();
            JewelryData data = JewelryData.get(b.clamp()).orElse(null);
            if (work == null || data == null) return;
            // The cap depends on the piece's rework count as it was before this rework.
            float cap = BenchPlanner.repairCap(data.reworks());
            JewelryData updated = switch (work.kind()) {
                case RETIGHTEN -> {
                    SettingSim sim = work.setting();
                    // Only the change during the rework is added to the prior quality, clamped to
                    // 0..1: prior 0.7 with a rise from 0.6 to 0.9 gives 1.0, and prior 0.9 would
                    // also cap at 1.0.
                    float setting = Math.max(0f, Math.min(1f,
                            work.priorSetting() + (sim.quality() - work.baseline())));
                    yield data.withSetting(setting,
                            Workmanship.compute(data.smithingQuality(), data.cutQuality(), setting),
                            sim.defects());
                }
                // Repair restores integrity to the cap and counts one more rework.
                case REPAIR -> reworked(data.withIntegrity(cap));
                case REFINISH -> reworked(data.withFinish(work.finish()));
                // REMOVE and other kinds fall through unchanged here; REMOVE is handled below.
                default -> data;
            };
            // Removal returns the stones to tray cells in order, stopping at the tray size. The
            // frame keeps the removal quality, or 1 when there is no simulation.
            if (work.kind() == BenchWork.Kind.REMOVE) {
                SettingSim sim = work.setting();
                BlankData frame = BenchPlanner.frameAfterRemoval(data,
                        sim != null ? sim.removalQuality() : 1f, false);
                Item blankItem = JewelryFactory.blankItemFor(data.form());
                for (int i = 0; i < data.gems().size() && i < JewelersBenchBlockEntity.TRAY; i++) {
                    b.setTray(i, CutGemItem.create(data.gems().get(i)));
                }
                // A form with no blank item leaves the clamp empty.
                ItemStack blank = blankItem == null ? ItemStack.f_41583_ : new ItemStack(blankItem);
                if (!blank.m_41619_()) frame.apply(blank);
                b.setWork(null);
                b.setClamp(blank);
                return;
            }
            // Applied to a copy of the clamped stack so the rest of the stack's data carries over.
            ItemStack result = b.clamp().m_41777_();
            updated.apply(result);
            b.setWork(null);
            b.setClamp(result);
        });
    }

    /**
     * Copies every field unchanged except the rework count, which goes up by one.
     */
    private static JewelryData reworked(JewelryData data) {
        return new JewelryData(data.form(), data.metal(), data.gems(), data.design(),
                data.finish(), data.smithingQuality(), data.settingQuality(),
                data.workmanship(), data.integrity(), data.reworks() + 1,
                data.defects(), data.maker(), data.legacyConverted(), data.smithing());
    }

    /** Make a piece show wear before inspecting it. */
    void worn(float integrity, int reworks, EnumSet<SettingDefect> defects) {
        // Pieces without jewelry data are left as they are. Any defect scales setting quality by
        // 0.8, so 0.9 becomes 0.72; the legacy-converted flag is set false.
        atBench(b -> JewelryData.get(b.clamp()).ifPresent(data -> {
            ItemStack worn = b.clamp().m_41777_();
            JewelryData next = new JewelryData(data.form(), data.metal(), data.gems(),
                    data.design(), data.finish(), data.smithingQuality(),
                    defects.isEmpty() ? data.settingQuality() : data.settingQuality() * 0.8f,
                    data.workmanship(), integrity, reworks, defects,
                    data.maker(), false, data.smithing());
            next.apply(worn);
            b.setClamp(worn);
        }));
    }

    /** Pack the bench and keep the carrier in the scene's store. */
    void pack(Vec3 dropAt) {
        // Only a non-empty carrier is kept in the store, for unpack() later in the same playback.
        BlockPos pos = bench;
        scene.addInstruction(s -> with(s, pos, JewelersBenchBlockEntity.class, b -> {
            ItemStack carrier = b.pack();
            if (!carrier.m_41619_()) PonderStore.put(s, carrier);
        }));
    }

    void unpack() {
        // An empty result from the store leaves the bench untouched.
        BlockPos pos = bench;
        scene.addInstruction(s -> with(s, pos, JewelersBenchBlockEntity.class, b -> {
            ItemStack carrier = PonderStore.take(s);
            if (!carrier.m_41619_()) b.unpack(carrier);
        }));
    }

    // ---- small helpers ------------------------------------------------------

    /** A chipped copy of a cut stone. */
    static ItemStack chipped(GemData stone) {
        // Builds a new cut gem item from the damaged stone data, with CHIPPED as its damage.
        return CutGemItem.create(stone.withDamage(GemDamage.CHIPPED));
    }
}
