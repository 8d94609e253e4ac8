/*
 * Builds the Ponder storyboard for each guide lesson by choosing a SceneKit layout and a scene
 * method, and each scene method then drives one SceneKit through a fixed script. A script places
 * items in the clamp, dock, tray, drawer or supplies, poses or moves the jeweler, runs timed steps
 * such as grind, set and rub, and shows captions numbered from 0 in order within that scene. Every
 * timed step is measured from the shared FAST constant. The helpers blankFor, form and setPiece
 * turn a design name into a clamped blank and a seated piece, and the fallback atlas scene and the
 * finish scenes use them.
 */
package com.selradex.immersivejewelry.client.compat.ponder;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.presentation.anim.JewelerClip;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.workstation.order.BenchWork;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Scene builders for the workstation demonstrations, one per {@link Lessons} entry.
 */
final class LessonScenes {
    /**
     * Base duration for the timed steps: each scene passes FAST plus or minus an offset, so FAST -
     * 10 is 30 and FAST + 60 is 100. Changing it shifts every timed step in every scene by the
     * same amount.
     */
    private static final int FAST = 40;

    /**
     * Maps a lesson to its layout and builder. The workshop layout is used for the first piece and
     * the tools lesson, the wheel layout for the cutting lessons, and the bench layout for the
     * rest. Any lesson without its own case falls through to the default branch and the generic
     * atlas scene.
     */
    static PonderStoryBoard scene(Lessons lesson) {
        return switch (lesson) {
            case FIRST_PIECE -> SceneKit.board(lesson, SceneKit.Layout.WORKSHOP, LessonScenes::firstPiece);
            case WATCHING_AND_HANDOFF -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::watching);
            case APPRAISAL_AND_SOURCES -> SceneKit.board(lesson, SceneKit.Layout.WHEEL, LessonScenes::appraisal);
            case LAPS_AND_TOOLS -> SceneKit.board(lesson, SceneKit.Layout.WORKSHOP, LessonScenes::tools);

            // The four cut lessons share one template and differ only in the gem and cut they
            // pass, so CABOCHON_CUT cuts lapis to a cabochon.
            case ROUND_CUT -> SceneKit.board(lesson, SceneKit.Layout.WHEEL, k -> cutLesson(k, "diamond", "round"));
            case BRILLIANT_CUT -> SceneKit.board(lesson, SceneKit.Layout.WHEEL, k -> cutLesson(k, "diamond", "brilliant"));
            case EMERALD_CUT -> SceneKit.board(lesson, SceneKit.Layout.WHEEL, k -> cutLesson(k, "emerald", "emerald"));
            case CABOCHON_CUT -> SceneKit.board(lesson, SceneKit.Layout.WHEEL, k -> cutLesson(k, "lapis", "cabochon"));
            case CUT_MISTAKES_AND_RECUT -> SceneKit.board(lesson, SceneKit.Layout.WHEEL, LessonScenes::mistakes);
            case PORTABLE_STONE -> SceneKit.board(lesson, SceneKit.Layout.WHEEL, LessonScenes::portable);

            case BLANK_ROUTES -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::blanks);
            case FOLIO_AND_SKETCH -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::folio);
            case SEAT_AND_PRONGS -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::prongs);
            case BEZEL_SETTING -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::bezel);
            case THREE_STONES -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::threeStones);
            case STAGING_AND_SUPPLIES -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::staging);

            // The three finish lessons share one scene and differ only in the finish name and the
            // material stack. The burnished case passes ItemStack.f_41583_, and finish checks
            // m_41619_ on that stack to decide whether anything goes into supplies.
            case POLISHED_FINISH -> SceneKit.board(lesson, SceneKit.Layout.BENCH,
                    k -> finish(k, "polished", new ItemStack(ModItems.POLISHING_COMPOUND.get(), 3)));
            case BURNISHED_FINISH -> SceneKit.board(lesson, SceneKit.Layout.BENCH,
                    k -> finish(k, "burnished", ItemStack.f_41583_));
            case ANTIQUE_FINISH -> SceneKit.board(lesson, SceneKit.Layout.BENCH,
                    k -> finish(k, "antique", new ItemStack(Items.f_42403_, 2)));

            case QUALITY_AND_INSPECTION -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::quality);
            case RETIGHTEN_AND_REPAIR -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::retightenRepair);
            case REMOVE_AND_REUSE -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::remove);
            case REFINISH_AND_RESUME -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::refinishResume);
            case WEARING_AND_EFFECTS -> SceneKit.board(lesson, SceneKit.Layout.BENCH, LessonScenes::wearing);

            // Fallback for every lesson not matched above; the lambda captures the lesson so atlas
            // can read its design.
            default -> SceneKit.board(lesson, SceneKit.Layout.BENCH, k -> atlas(k, lesson));
        };
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static ItemStack pliers() {
        // Builds a new stack on each call, so each scene gets its own pliers instance.
        return new ItemStack(ModItems.JEWELERS_PLIERS.get());
    }

    /**
     * Maps a design's form path to the blank to clamp. Any unlisted form, including "ring", falls
     * to the ring blank.
     */
    private static Item blankFor(String form) {
        return switch (form) {
            case "bracelet" -> ModItems.BRACELET_BLANK.get();
            case "amulet" -> ModItems.AMULET_FRAME.get();
            case "circlet" -> ModItems.CIRCLET_FRAME.get();
            default -> ModItems.RING_BLANK.get();
        };
    }

    /** Seat {@code stones} in a piece of {@code design} and leave it in the clamp. */
    private static void setPiece(SceneKit k, String design, List<GemData> stones) {
        // Order matters: the pliers are docked and the matching blank is clamped before assemble
        // seats the stones, and set then runs for FAST + 20, that is 60. Callers switch the bench
        // on and pose the jeweler before calling this.
        k.dockItem(pliers());
        k.clampItem(SceneKit.blank(blankFor(form(design))));
        k.assemble(design, stones, 0.02F);
        k.set(FAST + 20, DemoHands.Style.CAREFUL, 40);
    }

    /**
     * Uses the path of the recipe's form id. When the design is unknown it falls back to "ring",
     * which blankFor maps to the ring blank.
     */
    private static String form(String design) {
        var recipe = SceneKit.design(design);
        return recipe == null ? "ring" : recipe.form().m_135815_();
    }

    // ------------------------------------------------------------------
    // 1 · First piece
    // ------------------------------------------------------------------

    private static void firstPiece(SceneKit k) {
        // Runs the whole workflow in one scene: cut a rough diamond on the wheel, carry the stone
        // to the bench, set it in a solitaire ring and polish it.
        k.lap(ModItems.EMERY_LAP.get());
        k.jeweler(k.wheel);
        k.pose(JewelerClip.WHEEL_READY);
        // Clicks the quill for FAST - 10, which is 30, while showing a held stack.
        k.click(k.quill(), FAST - 10, new ItemStack(Items.f_42415_));
        k.mount(SceneKit.rough("diamond"));
        k.act(JewelerClip.WHEEL_MOUNT);
        k.say(0, k.quill());

        k.plan("round");
        k.say(1, k.rack());
        k.operate(true);
        k.pose(JewelerClip.WHEEL_GRIND);
        // The first grind lasts FAST + 10, which is 50, and the second below lasts FAST + 60,
        // which is 100, so the lap caption falls between the two passes.
        k.grind(FAST + 10, DemoHands.Style.CAREFUL);
        k.say(2, k.lap());
        k.pose(JewelerClip.WHEEL_GRIND);
        k.grind(FAST + 60, DemoHands.Style.CAREFUL, 40);
        k.finishCut();
        k.act(JewelerClip.WHEEL_LIFT);
        k.good(3, k.lever());
        // The wheel is switched off before the stone is taken, and takeStone must run before the
        // walk so the cut stone leaves the quill.
        k.operate(false);

        k.takeStone();
        k.walkTo(k.bench);
        k.pose(JewelerClip.BENCH_READY);
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        k.dockItem(pliers());
        k.supplyItem(0, new ItemStack(ModItems.POLISHING_COMPOUND.get(), 2));
        // This stone matches the one passed to assemble below. Change both together so the staged
        // stone is the one that gets set.
        k.trayItem(0, SceneKit.stack(SceneKit.cut("diamond", "round", 0.82F)));
        k.say(4, k.clamp());

        // The bench is switched on before assemble, and the clip, idle and set steps follow in
        // that order so the seat shows before the squeeze.
        k.operate(true);
        k.assemble("solitaire_ring", List.of(SceneKit.cut("diamond", "round", 0.82F)), 0.03F);
        k.act(JewelerClip.TWEEZERS_SEAT);
        k.idle(20);
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        k.set(FAST + 40, DemoHands.Style.CAREFUL, 40);
        k.good(5, k.clamp());

        // beginFinish names the finish before the rub. completePiece closes the piece before the
        // inspect clip plays.
        k.beginFinish("polished");
        k.pose(JewelerClip.POLISH_WIPE);
        k.rub(FAST + 40, DemoHands.Style.CAREFUL, 20);
        k.completePiece();
        k.act(JewelerClip.INSPECT_PIECE);
        k.pose(JewelerClip.BENCH_READY);

        k.good(6, k.clamp());
        k.operate(false);
        k.note(7);

        k.example();
    }

    // ------------------------------------------------------------------
    // 2 · Watching and handoff
    // ------------------------------------------------------------------

    private static void watching(SceneKit k) {
        // Sets the same ruby solitaire twice with the bench switched off in between:
        // operate(false) and pose(null) stop the work mid-set, and the second operate(true)
        // resumes it.
        k.jeweler(k.bench);
        k.dockItem(pliers());
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        k.assemble("solitaire_ring", List.of(SceneKit.cut("ruby", "round", 0.78F)), 0.03F);
        k.operate(true);
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        k.say(0, k.clamp());
        k.set(FAST, DemoHands.Style.CAREFUL);
        k.note(1);
        k.operate(false);
        k.pose(null);
        k.say(2, k.clamp());
        k.operate(true);
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        k.set(FAST + 20, DemoHands.Style.CAREFUL, 40);
        k.note(3);
    }

    // ------------------------------------------------------------------
    // 3 · Appraisal and tools
    // ------------------------------------------------------------------

    private static void appraisal(SceneKit k) {
        // Mounts a rough with explicit parameters 1.15, 0.68 and 0.12. The remount below uses the
        // same values, so both captions describe the same stone.
        k.lap(ModItems.EMERY_LAP.get());
        k.jeweler(k.wheel);
        k.pose(JewelerClip.WHEEL_READY);
        k.click(k.quill(), FAST - 10, new ItemStack(Items.f_42415_));
        k.mount(SceneKit.rough("diamond", 1.15F, 0.68F, 0.12F));
        k.act(JewelerClip.WHEEL_MOUNT);
        // This caption is held for FAST + 50, which is 90, longer than the default used by the
        // other says here.
        k.say(0, k.quill(), FAST + 50);
        // The same rough is taken off and then mounted again below, so the quill captions can
        // show both the empty and the loaded state.
        k.takeStone();
        k.act(JewelerClip.WHEEL_MOUNT);
        k.say(1, k.quill());
        k.mount(SceneKit.rough("diamond", 1.15F, 0.68F, 0.12F));
        k.good(2, k.quill());
        k.note(3);
    }

    private static void tools(SceneKit k) {
        // Swaps the lap and then the docked pliers, captioning each, so each pair of captions
        // compares two tools in the same slot.
        k.lap(ModItems.EMERY_LAP.get());
        k.say(0, k.lap());
        k.lap(ModItems.DIAMOND_LAP.get());
        k.say(1, k.lap());
        k.note(2);
        k.dockItem(pliers());
        k.say(3, k.dock());
        k.dockItem(new ItemStack(ModItems.FINE_PLIERS.get()));
        k.say(4, k.dock());
        // The mark and the caption below use the same bench-relative point, 9.0, 14.8, 13.6.
        // Change both together or the caption will point away from the highlight.
        k.mark(k.at(k.bench, 9.0F, 14.8F, 13.6F), 0.2, PonderPalette.WHITE, FAST + 40);
        k.say(5, k.at(k.bench, 9.0F, 14.8F, 13.6F));
        k.example();
    }

    // ------------------------------------------------------------------
    // 4 · The cuts
    // ------------------------------------------------------------------

    /** One scene template, parameterised by what is being cut. */
    private static void cutLesson(SceneKit k, String gem, String cut) {
        // The rough is mounted and the cut planned before the wheel is switched on, so the rack
        // caption shows the plan before any grinding.
        k.lap(ModItems.EMERY_LAP.get());
        k.mount(SceneKit.rough(gem));
        k.jeweler(k.wheel);
        k.pose(JewelerClip.WHEEL_READY);
        k.plan(cut);
        k.say(0, k.rack());

        k.operate(true);
        k.pose(JewelerClip.WHEEL_GRIND);
        k.grind(FAST + 20, DemoHands.Style.CAREFUL);
        k.say(1, k.lap(), FAST + 40);
        // lift(20, false) raises the stone mid-cut. The second grind then runs for FAST + 80,
        // which is 120, before finishCut completes the stone.
        k.lift(20, false);
        k.act(JewelerClip.WHEEL_LIFT);
        k.say(2, k.quill());

        k.pose(JewelerClip.WHEEL_GRIND);
        k.grind(FAST + 80, DemoHands.Style.CAREFUL, 40);
        k.say(3, k.quill());
        k.finishCut();
        k.act(JewelerClip.WHEEL_LIFT);
        k.operate(false);
        k.good(4, k.quill());
    }

    private static void mistakes(SceneKit k) {
        // Heavy grinding here drives the mistake captions. The second pass below switches to
        // careful grinding.
        k.lap(ModItems.EMERY_LAP.get());
        // Mounts an emerald rough with explicit parameters 1.3, 0.62 and 0.3 and plans an emerald
        // cut for the heavy pass.
        k.mount(SceneKit.rough("emerald", 1.3F, 0.62F, 0.3F));
        k.jeweler(k.wheel);
        k.plan("emerald");
        k.operate(true);
        k.pose(JewelerClip.WHEEL_GRIND);
        k.grind(FAST + 20, DemoHands.Style.HEAVY);
        k.warn(0, k.lap());
        k.grind(FAST + 20, DemoHands.Style.HEAVY);
        k.warn(1, k.quill());
        k.act(JewelerClip.WHEEL_COOL);
        // Here the cooling clip is followed by lift(30, true); the other lifts in this class pass
        // false.
        k.lift(30, true);
        k.say(2, k.cup());
        k.grind(FAST + 40, DemoHands.Style.HEAVY, 40);
        k.finishCut();
        k.say(3, k.quill());
        k.note(4);
        // And now the same emerald, properly.
        k.plan("emerald");
        k.pose(JewelerClip.WHEEL_GRIND);
        k.grind(FAST + 60, DemoHands.Style.CAREFUL, 40);
        k.finishCut();
        k.operate(false);
        k.good(5, k.quill());
    }

    private static void portable(SceneKit k) {
        k.lap(ModItems.EMERY_LAP.get());
        // Grinds a sapphire for FAST + 40, which is 80, without finishing the cut, so the stone is
        // still partway cut when it is pocketed.
        k.mount(SceneKit.rough("sapphire"));
        k.jeweler(k.wheel);
        k.plan("round");
        k.operate(true);
        k.pose(JewelerClip.WHEEL_GRIND);
        k.grind(FAST + 40, DemoHands.Style.CAREFUL);
        // Not finished, not done: put it down and pick it up later.
        k.lift(10, false);
        k.operate(false);
        k.pose(null);
        k.say(0, k.quill());
        // pocketStone and remountStone are paired: the remount restores the pocketed stone, and
        // grinding then resumes on it before finishCut.
        k.pocketStone();
        k.act(JewelerClip.WHEEL_MOUNT);
        k.note(1);
        k.remountStone();
        k.act(JewelerClip.WHEEL_MOUNT);
        k.good(2, k.quill());
        k.operate(true);
        k.pose(JewelerClip.WHEEL_GRIND);
        k.grind(FAST + 60, DemoHands.Style.CAREFUL, 40);
        k.finishCut();
        k.operate(false);
        k.say(3, k.quill());
    }

    // ------------------------------------------------------------------
    // 5 · Blanks, folio and staging
    // ------------------------------------------------------------------

    private static void blanks(SceneKit k) {
        // Each clampItem replaces the blank shown before, cycling through the same four blanks
        // that blankFor chooses between.
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        k.say(0, k.clamp());
        k.clampItem(SceneKit.blank(ModItems.AMULET_FRAME.get()));
        k.say(1, k.clamp());
        k.clampItem(SceneKit.blank(ModItems.BRACELET_BLANK.get()));
        k.say(2, k.clamp());
        k.clampItem(SceneKit.blank(ModItems.CIRCLET_FRAME.get()));
        k.say(3, k.clamp());
        k.note(4);
        k.note(5);
        k.note(6);
    }

    private static void folio(SceneKit k) {
        k.jeweler(k.bench);
        k.pose(JewelerClip.BENCH_READY);
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        // The folio is highlighted for FAST + 40, which is 80, and then clicked with a design
        // sketch between the captions.
        k.mark(k.folio(), 0.25, PonderPalette.WHITE, FAST + 40);
        k.say(0, k.folio());
        k.warn(1, k.folio());
        k.click(k.folio(), FAST, new ItemStack(ModItems.DESIGN_SKETCH.get()));
        k.say(2, k.folio(), FAST + 50);
        // Fills tray slots 0 to 2 with round diamonds whose third value rises by 0.06: 0.70, 0.76
        // and 0.82.
        for (int i = 0; i < 3; i++) {
            k.trayItem(i, SceneKit.stack(SceneKit.cut("diamond", "round", 0.70F + i * 0.06F)));
        }
        k.say(3, k.tray());
    }

    private static void staging(SceneKit k) {
        k.jeweler(k.bench);
        k.pose(JewelerClip.BENCH_READY);
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        k.mark(k.drawer(), 0.2, PonderPalette.WHITE, FAST + 30);
        k.say(0, k.drawer());
        // The drawer is clicked before it opens, then two rubies and four polishing compound go
        // into its slots 0 to 2.
        k.click(k.drawer(), FAST - 10, null);
        k.drawerOpen(true);
        k.stageItem(0, SceneKit.stack(SceneKit.cut("ruby", "round", 0.82F)));
        k.stageItem(1, SceneKit.stack(SceneKit.cut("ruby", "round", 0.74F)));
        k.stageItem(2, new ItemStack(ModItems.POLISHING_COMPOUND.get(), 4));
        k.say(1, k.drawer());
        k.supplyItem(0, new ItemStack(ModItems.POLISHING_COMPOUND.get(), 3));
        k.mark(k.supplies(), 0.2, PonderPalette.GREEN, FAST + 30);
        k.say(2, k.supplies());
        k.click(k.folio(), FAST - 10, null);
        // After the folio click, stagedToTray(0) moves the drawer's slot-0 ruby, the 0.82 one,
        // into the tray.
        k.stagedToTray(0);
        k.say(3, k.tray());
        // The drawer is closed before the warning caption at the drawer.
        k.drawerOpen(false);
        k.warn(4, k.drawer());
        k.note(5);
    }

    // ------------------------------------------------------------------
    // 6 · Assembly
    // ------------------------------------------------------------------

    private static void prongs(SceneKit k) {
        k.jeweler(k.bench);
        k.dockItem(pliers());
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        // This must match the stone assembled below.
        k.trayItem(0, SceneKit.stack(SceneKit.cut("diamond", "round", 0.80F)));
        // 1 · stage
        k.pose(JewelerClip.BENCH_READY);
        k.say(0, k.tray());

        // 2 · set
        k.operate(true);
        // This call passes 0.06F as the last argument, where the other assemble calls in this
        // class pass 0.03F or 0.02F.
        k.assemble("solitaire_ring", List.of(SceneKit.cut("diamond", "round", 0.80F)), 0.06F);
        k.act(JewelerClip.TWEEZERS_SEAT);
        k.say(1, k.clamp());
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        // Two set passes, FAST + 20 and FAST + 40, with a longer caption held between them. The
        // bench is switched off before the closing warning.
        k.set(FAST + 20, DemoHands.Style.CAREFUL);
        k.say(2, k.clamp(), FAST + 50);
        k.set(FAST + 40, DemoHands.Style.CAREFUL, 40);

        // 3 · verify
        k.good(3, k.clamp());
        k.operate(false);
        k.warn(4, k.clamp());
    }

    private static void bezel(SceneKit k) {
        k.jeweler(k.bench);
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        k.operate(true);
        // Sets an emerald cabochon in a bezel ring with the bezel push clip, using three set
        // passes instead of the pliers squeeze.
        k.assemble("bezel_ring", List.of(SceneKit.cut("emerald", "cabochon", 0.78F)), 0.03F);
        k.pose(JewelerClip.BEZEL_PUSH);
        k.set(FAST + 20, DemoHands.Style.CAREFUL);
        k.say(0, k.clamp());
        k.set(FAST + 20, DemoHands.Style.CAREFUL);
        k.say(1, k.clamp());
        k.set(FAST + 40, DemoHands.Style.CAREFUL, 40);
        k.operate(false);
        k.good(2, k.clamp());
    }

    private static void threeStones(SceneKit k) {
        k.jeweler(k.bench);
        // Three diamond roughs with different parameters, cut in code below, not through the
        // wheel.
        var stones = List.of(SceneKit.rough("diamond", 1.1F, 0.72F, 0.1F),
                SceneKit.rough("diamond", 0.9F, 0.60F, 0.25F),
                SceneKit.rough("diamond", 1.0F, 0.66F, 0.18F));
        List<GemData> cut = new ArrayList<>();
        // Each rough is turned into a round cut with no damage. Its quality rises by 0.07 per
        // index, giving 0.70, 0.77 and 0.84, and its size is 0.7 times the rough's size(). Each
        // result is also put in the tray slot with the same index.
        for (int i = 0; i < stones.size(); i++) {
            GemData s = stones.get(i);
            cut.add(s.withCut(ImmersiveJewelry.id("round"),
                    0.70F + i * 0.07F, s.size() * 0.7F, GemDamage.NONE, 1.0F));
            k.trayItem(i, SceneKit.stack(cut.get(i)));
        }
        // 1 · stage
        k.say(0, k.tray(), FAST + 50);
        k.dockItem(pliers());
        k.clampItem(SceneKit.blank(ModItems.AMULET_FRAME.get()));

        // 2 · set
        k.operate(true);
        // The cut list goes to assemble in tray order, so the halo amulet gets the same three
        // stones the tray shows.
        k.assemble("halo_amulet", cut, 0.03F);
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        k.set(FAST + 60, DemoHands.Style.CAREFUL, 40);

        // 3 · verify
        k.say(1, k.clamp());
        k.operate(false);
        k.good(2, k.clamp());
    }

    /** Fallback scene: builds the lesson's design (or a solitaire ring) with fitting stones. */
    private static void atlas(SceneKit k, Lessons lesson) {
        // A lesson without a design uses a solitaire ring. The stone count comes from the recipe,
        // or is 1 when the design is unknown.
        String design = lesson.design != null ? lesson.design : "solitaire_ring";
        var recipe = SceneKit.design(design);
        int count = recipe != null ? recipe.stones() : 1;

        // First allowed cut and gem pairing that the gem's definition supports.
        String gem = "diamond";
        String cut = "round";
        // The labelled break leaves both loops at the first match. Cuts are the outer loop, so the
        // recipe's cut order wins over the gem order: if the first cut fits sapphire but not
        // diamond, sapphire is chosen before any later cut is tried. If no pair fits, diamond and
        // round stay.
        search:
        for (ResourceLocation c : recipe == null || recipe.allowedCuts().isEmpty()
                ? List.of(ImmersiveJewelry.id("round"))
                : recipe.allowedCuts()) {
            for (String g : new String[]{"diamond", "sapphire", "emerald", "amethyst", "lapis", "ruby"}) {
                ResourceLocation gemId = ImmersiveJewelry.id(g);
                if ((recipe == null || recipe.allowsGem(gemId))
                        && SceneKit.defs().gemOrGeneric(gemId).supports(c)) {
                    gem = g;
                    cut = c.m_135815_();
                    break search;
                }
            }
        }
        List<GemData> stones = new ArrayList<>();
        // Builds count stones of the chosen gem and cut with quality rising by 0.05, so three
        // stones get 0.72, 0.77 and 0.82.
        for (int i = 0; i < count; i++) {
            stones.add(SceneKit.cut(gem, cut, 0.72F + i * 0.05F));
        }

        k.jeweler(k.bench);
        k.operate(true);
        // A bezel-style recipe gets the bezel push clip, and every other style or a missing recipe
        // gets the pliers squeeze. The pose must be set before setPiece runs its set step.
        k.pose(recipe != null && recipe.style() == SettingStyle.BEZEL
                ? JewelerClip.BEZEL_PUSH : JewelerClip.PLIERS_SQUEEZE);
        setPiece(k, design, stones);
        k.operate(false);
        k.pose(JewelerClip.BENCH_READY);
        // The single caption is held for FAST + 60, which is 100.
        k.say(0, k.clamp(), FAST + 60);
    }

    // ------------------------------------------------------------------
    // 7 · The finishes
    // ------------------------------------------------------------------

    /** One scene for all three finishes, differing in the material and the rub clip. */
    private static void finish(SceneKit k, String finish, ItemStack material) {
        k.jeweler(k.bench);
        k.operate(true);
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        // Every finish lesson builds the same amethyst pendant amulet, and the finish varies only
        // in the material and the rub clip.
        setPiece(k, "pendant_amulet", List.of(SceneKit.cut("amethyst", "round", 0.80F)));

        // Supplies are only filled when material.m_41619_() is false. Otherwise nothing is placed
        // there and the say(0) and say(2) captions below point at the clamp.
        if (!material.m_41619_()) {
            k.supplyItem(0, material);
        }
        // 1 · stage the finish itself.
        k.say(0, material.m_41619_() ? k.clamp() : k.supplies());

        k.beginFinish(finish);
        // Unknown finish names, including "polished", fall to the polish wipe clip.
        final JewelerClip loop = switch (finish) {
            case "burnished" -> JewelerClip.BURNISH_PASS;
            case "antique" -> JewelerClip.PATINA_DAB;
            default -> JewelerClip.POLISH_WIPE;
        };
        // 2 · rub.
        k.pose(loop);
        // Three rub passes of FAST + 10, FAST + 10 and FAST + 20, which are 50, 50 and 60, with
        // captions between them.
        k.rub(FAST + 10, DemoHands.Style.CAREFUL);
        k.say(1, k.clamp());
        // Only the antique finish changes clip mid-scene. After the patina dabs, the remaining
        // rubs use the polish wipe.
        if (finish.equals("antique")) {
            k.pose(JewelerClip.POLISH_WIPE);
        }
        k.rub(FAST + 10, DemoHands.Style.CAREFUL, 12);
        k.say(2, material.m_41619_() ? k.clamp() : k.supplies());
        k.rub(FAST + 20, DemoHands.Style.CAREFUL, 40);

        // 3 · verify.
        k.completePiece();
        k.act(JewelerClip.INSPECT_PIECE);
        k.operate(false);
        k.good(3, k.clamp());
    }

    // ------------------------------------------------------------------
    // 8 · Quality and care
    // ------------------------------------------------------------------

    private static void quality(SceneKit k) {
        // Clamps a ready-made polished topaz ring instead of assembling one, so the scene starts
        // from a finished piece.
        k.clampItem(SceneKit.piece("solitaire_ring",
                List.of(SceneKit.cut("topaz", "brilliant", 0.86F)), "polished"));
        k.say(0, k.clamp(), FAST + 50);

        // worn is called with 1.0F, 0 and only the LOOSE defect, and the warning caption follows.
        k.worn(1.0F, 0, EnumSet.of(SettingDefect.LOOSE));
        k.warn(1, k.clamp());
        k.note(2, FAST + 50);
        k.example();
    }

    private static void retightenRepair(SceneKit k) {
        k.jeweler(k.bench);
        k.dockItem(new ItemStack(ModItems.FINE_PLIERS.get()));
        var worn = SceneKit.piece("solitaire_ring",
                List.of(SceneKit.cut("sapphire", "round", 0.80F)), "polished");
        k.clampItem(worn);
        // A loose setting: warning, then a retighten.
        k.worn(0.62F, 1, EnumSet.of(SettingDefect.LOOSE));
        k.warn(0, k.clamp());
        k.operate(true);
        // Each rework is opened with a kind and closed by completeRework before the next one
        // starts: a retighten with the fine pliers, then a repair.
        k.rework(BenchWork.Kind.RETIGHTEN, null);
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        k.set(FAST + 40, DemoHands.Style.CAREFUL, 40);
        k.completeRework();
        k.good(1, k.clamp());
        // Supplies are filled before the repair rework starts, and that rework uses the repair
        // clip with a rub instead of a set.
        k.supplyItem(0, new ItemStack(Items.f_42587_, 2));
        k.rework(BenchWork.Kind.REPAIR, null);
        k.pose(JewelerClip.REPAIR_TRUE);
        k.rub(FAST + 40, DemoHands.Style.CAREFUL, 40);
        k.completeRework();
        k.operate(false);
        k.good(2, k.clamp());
        k.note(3);
    }

    private static void remove(SceneKit k) {
        k.jeweler(k.bench);
        k.dockItem(pliers());
        // A polished halo amulet set with three rubies of quality 0.84, 0.71 and 0.77 is the
        // starting piece.
        var cluster = List.of(SceneKit.cut("ruby", "round", 0.84F),
                SceneKit.cut("ruby", "round", 0.71F), SceneKit.cut("ruby", "round", 0.77F));
        var piece = SceneKit.piece("halo_amulet", cluster, "polished");
        k.clampItem(piece);

        // Pry one out of the cluster.
        k.operate(true);
        // The remove rework uses the pry clip with two set passes. After completion the next
        // caption points at the tray, not the clamp.
        k.rework(BenchWork.Kind.REMOVE, null);
        k.pose(JewelerClip.PRY_STONE);
        k.set(FAST + 20, DemoHands.Style.CAREFUL);
        k.say(0, k.clamp());
        k.set(FAST + 20, DemoHands.Style.CAREFUL, 40);
        k.completeRework();
        k.operate(false);
        k.good(1, k.tray());
        k.say(2, k.clamp());
        k.note(3);
    }

    // ------------------------------------------------------------------
    // 9 · Change, refinish, travel
    // ------------------------------------------------------------------

    private static void refinishResume(SceneKit k) {
        k.jeweler(k.bench);
        // Starts from a polished onyx cuff and refinishes it to burnished with a refinish rework
        // and the burnish clip.
        k.clampItem(SceneKit.piece("cuff_bracelet",
                List.of(SceneKit.cut("onyx", "cabochon", 0.80F)), "polished"));
        k.operate(true);
        k.rework(BenchWork.Kind.REFINISH, "burnished");
        k.pose(JewelerClip.BURNISH_PASS);
        k.rub(FAST + 10, DemoHands.Style.CAREFUL);
        k.say(0, k.clamp());
        k.rub(FAST + 20, DemoHands.Style.CAREFUL, 40);
        k.completeRework();
        k.good(1, k.clamp());

        // Resume mid-work: a half-set piece is packed and unpacked.
        k.collectFromClamp();
        k.dockItem(pliers());
        k.clampItem(SceneKit.blank(ModItems.RING_BLANK.get()));
        // The quartz ring is only partly set with a single FAST pass of 40, and pack and then
        // unpack follow on that half-set piece.
        k.assemble("solitaire_ring",
                List.of(SceneKit.cut("quartz", "round", 0.75F)), 0.03F);
        k.pose(JewelerClip.PLIERS_SQUEEZE);
        k.set(FAST, DemoHands.Style.CAREFUL);
        k.operate(false);
        k.pose(null);
        k.pack(k.clamp());
        k.say(2, k.clamp());
        k.unpack();
        k.good(3, k.clamp());
    }

    private static void wearing(SceneKit k) {
        // Clamps a polished ruby ring and shows two notes before the clamp caption, which is held
        // for FAST + 60, which is 100.
        k.clampItem(SceneKit.piece("solitaire_ring",
                List.of(SceneKit.cut("ruby", "round", 0.82F)), "polished"));
        k.note(0);
        k.note(1);
        k.say(2, k.clamp(), FAST + 60);
        // worn is called with 0.0F, 2 and an empty defect set, and the warning follows.
        k.worn(0.0F, 2, EnumSet.noneOf(SettingDefect.class));
        k.warn(3, k.clamp());
    }

    /**
     * Holds static scene builders only, so it is never instantiated.
     */
    private LessonScenes() {
    }
}
