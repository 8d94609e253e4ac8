/*
 * Carries out the server-side actions at a lapidary wheel and keeps all their state on the wheel
 * block entity: its mounted stone, its lap, and an optional CutWork plan whose FacetSim tracks the
 * stone against the lap. Walk-up use, slot placement and typed commands all lead into mount, lap
 * swaps, takeStone, planCut, clearPlan and finish, while input feeds streamed samples into the
 * plan's simulation. A cut runs as mount, then planCut, then batches of input, then finish, and
 * input and finish drop any request whose work id is not the current plan's. Lap swaps, stone
 * removal, replanning and finishing are refused while the simulation reports contact.
 */
package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.advancement.ModAdvancements;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.event.GemCutEvent;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.integration.IJewelryAssistSource;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.quality.CutGrade;
import com.selradex.immersivejewelry.quality.StoneTraits;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.util.Inventories;
import com.selradex.immersivejewelry.util.StationEffects;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.FacetParams;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;

/** The wheel's server-side actions, shared by block use and
 *  {@link WorkInputService}. */
public final class WheelOperations {
    private WheelOperations() {}

    /** Right-click opens the interface; shift-right-click with an empty hand
     *  takes the stone or pockets the lap. Right-clicking with a lap or a
     *  mountable stone installs it without opening the UI. */
    public static void use(ServerPlayer player, LapidaryWheelBlockEntity wheel, InteractionHand hand) {
        // Another player's session on this wheel blocks every walk-up action here, including laps
        // and stones, before the held item is even looked at.
        if (WorkSessionManager.heldByOther(player, wheel.m_58899_())) {
            Feedback.fail(player, "station_in_use");
            return;
        }
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() instanceof LapItem) {
            // Swapping the lap is refused while the stone is in contact, so the surface under a
            // stone being ground does not change; with no plan the check reads false.
            if (wheel.work().map(w -> w.sim().contact()).orElse(false)) {
                Feedback.fail(player, "lift_first");
                return;
            }
            // One lap is split off the held stack and installed, and the lap that swapLap returns
            // from the plate goes back to the player through Inventories.give.
            Inventories.give(player, wheel.swapLap(held.m_41620_(1)));
            player.m_9236_().m_5594_(null, wheel.m_58899_(), ModSounds.WHEEL_LAP.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
            Feedback.info(player, "lap_installed", wheel.lap().m_41786_());
            return;
        }
        if (player.m_36341_() && held.m_41619_()) {
            // The stone takes priority over the lap, so pocketing the lap with shift needs an
            // empty quill first.
            if (wheel.hasStone()) takeStone(player, wheel);
            else if (!wheel.lap().m_41619_()) Inventories.give(player, wheel.swapLap(ItemStack.f_41583_));
            return;
        }
        // mount returns false for stacks it cannot read, so those fall through to the dust check
        // and then the interface.
        if (!wheel.hasStone() && mount(player, wheel, held)) return;
        // Gem dust left in the quill by a shattered cut is handed back on a plain use instead of
        // opening the interface.
        if (wheel.hasStone() && wheel.stone().m_150930_(ModItems.GEM_DUST.get())) {
            takeStone(player, wheel);
            return;
        }
        JewelryStations.open(player, wheel);
    }

    /** Walk-up items: the stone in the hand mounts in the quill, a lap goes
     *  onto the plate directly. Everything else opens the wheel's interface,
     *  where the player chooses a slot explicitly. */
    public static boolean isWalkUpItem(ItemStack held, JewelryDefinitions defs) {
        if (held.m_41619_()) return false;
        // Mirrors the branches of use: a lap, a rough or cut gem item, or any stack the
        // definitions map to a gem source. Unlike placement and mount, a gem item whose data
        // cannot be read still counts here.
        return held.m_41720_() instanceof LapItem
                || held.m_150930_(ModItems.ROUGH_GEM.get())
                || held.m_150930_(ModItems.CUT_GEM.get())
                || defs.gemForSource(held) != null;
    }

    /**
     * Result of placement; NONE means the item cannot go onto the wheel right now.
     */
    public enum Placement { NONE, QUILL, LAP }

    /** Where the carried item goes when setting it on the bare plate. */
    public static Placement placement(LapidaryWheelBlockEntity wheel, ItemStack stack,
                                      JewelryDefinitions defs) {
        if (stack.m_41619_()) return Placement.NONE;
        if (stack.m_41720_() instanceof LapItem) {
            // A lap is refused during contact, matching the check in use.
            return wheel.work().map(w -> w.sim().contact()).orElse(false)
                    ? Placement.NONE : Placement.LAP;
        }
        // Stones only go into an empty quill, while a lap can be swapped whether or not a stone is
        // mounted.
        if (wheel.hasStone()) return Placement.NONE;
        // Same readability test as mount: cut and rough gems need data that parses, other stacks
        // need a gem source definition. For example, a rough gem stack without data gives NONE.
        boolean mountable = stack.m_150930_(ModItems.CUT_GEM.get())
                ? CutGemItem.data(stack).isPresent()
                : stack.m_150930_(ModItems.ROUGH_GEM.get())
                ? RoughGemItem.data(stack).isPresent()
                : defs.gemForSource(stack) != null;
        return mountable ? Placement.QUILL : Placement.NONE;
    }

    /** Mount a stone, rough or cut, from the hand or a chosen inventory slot.
     *  Source materials of a known gem are accepted as well and are appraised
     *  into a rough stone on mounting. */
    public static boolean mount(ServerPlayer player, LapidaryWheelBlockEntity wheel, ItemStack held) {
        // Returns false without changing anything when the stack is empty or the quill is taken,
        // so callers can fall back to other actions.
        if (held.m_41619_() || wheel.hasStone()) return false;
        JewelryDefinitions defs = JewelryDefinitions.server();
        GemData data;
        ItemStack stone;
        // Gem items keep their own data; the mounted stone is one item of the held stack with that
        // data, and the stack itself is reduced separately below.
        if (held.m_150930_(ModItems.ROUGH_GEM.get()) || held.m_150930_(ModItems.CUT_GEM.get())) {
            data = held.m_150930_(ModItems.CUT_GEM.get())
                    ? CutGemItem.data(held).orElse(null)
                    : RoughGemItem.data(held).orElse(null);
            if (data == null) return false;
            stone = held.m_255036_(1);
        } else {
            // Source material is appraised with the player's random source into fresh GemData, so
            // the same item can mount as stones of different size, clarity and luster.
            GemDefinition gem = defs.gemForSource(held);
            if (gem == null) return false;
            data = CutPlanner.appraise(gem, player.m_217043_());
            stone = RoughGemItem.create(data);
        }
        // Under this ability flag nothing is consumed; the stone was already copied or created, so
        // the hand keeps its item.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        wheel.setStone(stone);
        player.m_9236_().m_5594_(null, wheel.m_58899_(),
                ModSounds.WHEEL_MOUNT.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
        // A fresh uncut stone without saved work reports its appraisal, a stone carrying saved
        // CutWork reports that its work can resume, and a cut stone without saved work reports
        // nothing.
        if (!data.isCut() && !CutWork.present(stone)) {
            Feedback.info(player, "appraised", StoneTraits.size(data.size()), stone.m_41786_(),
                    StoneTraits.clarity(data.inclusions()), StoneTraits.luster(data.naturalQuality()));
        } else if (CutWork.present(stone)) {
            Feedback.info(player, "work_resumable");
        }
        return true;
    }

    public static void takeStone(ServerPlayer player, LapidaryWheelBlockEntity wheel) {
        // Returns without feedback when there is nothing to take or another session holds the
        // wheel; the command path calls this directly, so these are its only guards.
        if (!wheel.hasStone() || WorkSessionManager.heldByOther(player, wheel.m_58899_())) return;
        if (wheel.work().map(w -> w.sim().contact()).orElse(false)) {
            Feedback.fail(player, "lift_first");
            return;
        }
        Inventories.give(player, wheel.takeStone());
        player.m_9236_().m_5594_(null, wheel.m_58899_(), ModSounds.WHEEL_MOUNT.get(), SoundSource.BLOCKS, 0.6f, 1.3f);
    }

    // ---- Cutting ----

    @Nullable
    public static GemData stoneData(LapidaryWheelBlockEntity wheel) {
        // Returns null for an empty quill, gem dust, or a gem item whose data cannot be read, and
        // planCut, finish and input all treat null as nothing to work on.
        ItemStack stone = wheel.stone();
        if (stone.m_150930_(ModItems.CUT_GEM.get())) return CutGemItem.data(stone).orElse(null);
        if (stone.m_150930_(ModItems.ROUGH_GEM.get())) return RoughGemItem.data(stone).orElse(null);
        return null;
    }

    /** Choose a cut and create the resumable plan. Once work on the current
     *  plan has started, replacing it needs confirmation and leaves the
     *  abandoned work's marks on the stone. */
    public static void planCut(ServerPlayer player, LapidaryWheelBlockEntity wheel,
                               @Nullable ResourceLocation cutId, boolean confirm) {
        GemData data = stoneData(wheel);
        JewelryDefinitions defs = JewelryDefinitions.server();
        // A cut id the definitions do not resolve is reported the same way as an unreadable stone.
        CutDefinition cut = defs.cut(cutId);
        if (data == null || cut == null) {
            Feedback.fail(player, "stone_unreadable");
            return;
        }
        GemDefinition gem = defs.gemOrGeneric(data.gem());
        // The gem's definition decides which cuts this stone may take.
        if (!gem.supports(cut.id())) {
            Feedback.fail(player, "cut_unsupported");
            return;
        }
        CutWork current = wheel.work().orElse(null);
        if (current != null && current.sim().contact()) {
            Feedback.fail(player, "lift_first");
            return;
        }
        // Choosing the plan already in place does nothing, which keeps its progress and its id.
        if (current != null && current.cut().equals(cut.id())) return;
        // A stone that is already a cut gem is always planned as a recut.
        boolean recut = wheel.stone().m_150930_(ModItems.CUT_GEM.get());
        // An unstarted plan is replaced freely; a started one needs the request repeated with
        // confirm set.
        if (current != null && current.started()) {
            if (!confirm) {
                Feedback.info(player, "recut_confirm");
                return;
            }
            // The abandoned work is applied to the stone before the new plan
            // replaces it.
            CutDefinition old = defs.cut(current.cut());
            // If the old cut no longer resolves, the stone is left as it was and only the plan is
            // replaced.
            if (old != null) {
                GemData after = CutPlanner.afterAbandonedWork(gem, old, data,
                        current.recut(), current.sim());
                // The stone keeps its item kind, rough or cut, while its data becomes the result
                // after the abandoned work, and the new plan is built from that data.
                ItemStack replaced = wheel.stone().m_150930_(ModItems.CUT_GEM.get())
                        ? CutGemItem.create(after) : RoughGemItem.create(after);
                wheel.setStone(replaced);
                data = after;
            }
            // After abandoned work the new plan counts as a recut even on a rough stone.
            recut = true;
        }
        // The seed feeds both the simulation parameters and the stored CutWork, while the work id
        // below is a separate random draw, so requests tagged with the previous plan's id almost
        // surely no longer match in input and finish.
        long seed = player.m_217043_().m_188505_();
        // Parameters combine the gem, the current stone data, the cut, the wheel tier, the
        // player's stored preferences and the assist difficulty reported for cutting.
        FacetParams params = CutPlanner.params(defs, gem,
                data, cut, wheel.tier(), WorkSessionManager.preferences(player.m_20148_()),
                ImmersiveJewelryAPI.assistDifficulty(player,
                        IJewelryAssistSource.Kind.CUTTING), seed);
        CutWork work = new CutWork(player.m_217043_().m_188505_(), cut.id(), recut, seed, params);
        wheel.setWork(work);
        player.m_9236_().m_5594_(null, wheel.m_58899_(),
                ModSounds.WHEEL_SPIN.get(), SoundSource.BLOCKS, 0.5f, 1.2f);
    }

    public static void clearPlan(ServerPlayer player, LapidaryWheelBlockEntity wheel) {
        CutWork work = wheel.work().orElse(null);
        if (work == null) return;
        // Only an unstarted plan can be cleared; started work can only be replaced through planCut
        // with confirmation.
        if (work.started()) {
            Feedback.fail(player, "plan_started");
            return;
        }
        wheel.setWork(null);
    }

    /** Finish the planned cut. A cut that is not yet ready is only accepted
     *  when {@code rough} is set. The result is posted as a
     *  {@link GemCutEvent} so listeners can adjust it, then the stone is
     *  replaced in the same seat, or by gem dust if it shattered. */
    public static void finish(ServerPlayer player, LapidaryWheelBlockEntity wheel, long workId, boolean rough) {
        CutWork work = wheel.work().orElse(null);
        GemData stone = stoneData(wheel);
        // A stale work id, a missing plan or an unreadable stone drops the request without
        // feedback.
        if (work == null || stone == null || work.id() != workId) return;
        if (work.sim().contact()) {
            Feedback.fail(player, "lift_first");
            return;
        }
        if (!work.started()) {
            Feedback.fail(player, "cut_not_started");
            return;
        }
        // A simulation that is not ready is finished only when the request sets rough.
        if (!work.sim().ready() && !rough) {
            Feedback.info(player, "cut_accept_rough");
            return;
        }
        JewelryDefinitions defs = JewelryDefinitions.server();
        GemDefinition gem = defs.gemOrGeneric(stone.gem());
        CutDefinition cut = defs.cut(work.cut());
        if (cut == null) {
            Feedback.fail(player, "work_unavailable");
            return;
        }
        // The outcome is computed first and then posted, so listeners see the planned result and
        // may replace it through the event.
        CutPlanner.Outcome outcome = CutPlanner.outcome(gem, cut, stone, work.recut(), work.sim());
        ServerLevel level = player.m_284548_();
        GemCutEvent event = new GemCutEvent(player, stone,
                outcome.after(), wheel.m_58899_());
        MinecraftForge.EVENT_BUS.post(event);
        GemData after = event.getAfter();
        // A listener that sets the result to null turns the finish into a shatter.
        boolean shattered = outcome.shattered() || after == null;
        float quality = shattered ? outcome.quality() : after.cutQuality();

        if (shattered) {
            // Dust count is 1 or 2 from the level's random, plus any extra dust set through the
            // event, capped at 64. For example, a roll of 1 with 3 extra dust gives 1 + 1 + 3 = 5.
            wheel.setStone(new ItemStack(ModItems.GEM_DUST.get(),
                    Math.min(64, 1 + level.f_46441_.m_188503_(2) + event.getExtraDust())));
            level.m_5594_(null, wheel.m_58899_(),
                    ModSounds.WHEEL_CHIP.get(), SoundSource.BLOCKS, 1.0f, 0.6f);
        } else {
            // The result is always a cut gem, even when the stone started rough, and it stays in
            // the quill for the player to take.
            wheel.setStone(CutGemItem.create(after));
            level.m_5594_(null, wheel.m_58899_(),
                    ModSounds.WHEEL_FINISH.get(), SoundSource.BLOCKS, 0.9f, 1.0f);
            StationEffects.send(level, wheel.m_58899_(), StationEffects.FINISHED, gem.color(), quality);
        }
        int xp = shattered ? 0 : CutPlanner.experience(quality, gem, cut);
        if (xp > 0) {
            // The orbs spawn just above the centre of the wheel's block.
            ExperienceOrb.m_147082_(level,
                    Vec3.m_82512_(wheel.m_58899_()).m_82520_(0, 0.6, 0), xp);
        }

        if (!shattered) {
            ModAdvancements.award(player, "first_facet");
            // The grade comes from the final quality, so a listener that changes cutQuality also
            // changes the grade, the message and the flawless advancement.
            if (CutGrade.of(quality) == CutGrade.FLAWLESS) {
                ModAdvancements.award(player, "flawless");
            }
            Feedback.info(player, "cut_finished", CutGrade.of(quality).displayName());
        }
    }

    /** A batch of samples, applied in order. Ignored unless the work id
     *  matches the current plan and a readable stone is mounted. */
    public static void input(ServerPlayer player, LapidaryWheelBlockEntity wheel, long workId,
                             List<WorkSample> samples) {
        CutWork work = wheel.work().orElse(null);
        // Samples recorded against a plan that was replaced or cleared are dropped, as is the
        // whole batch when no readable stone is mounted.
        if (work == null || work.id() != workId || stoneData(wheel) == null) return;
        FacetSim sim = work.sim();
        int events = 0;
        for (WorkSample sample : samples) {
            // Each step returns event bits; OR-ing them means each kind of sound plays at most
            // once per batch, however many samples raised it.
            events |= sim.step(sample);
            // The lap wears once per work, on first contact.
            if (sim.contact() && !work.lapWorn()) {
                // The worn flag lives on the CutWork, so a new plan wears the lap again on its
                // next contact, and a true result from wearLap triggers the worn-out notice.
                work.markLapWorn();
                if (wheel.wearLap()) Feedback.info(player, "lap_worn_out");
            }
        }
        // The work is bumped and the wheel notified once per batch rather than once per sample.
        work.bump();
        wheel.workChanged();
        eventSounds(player, wheel, sim, events);
    }

    /** Plays the sounds for the event bits returned by {@link FacetSim#step}. */
    private static void eventSounds(ServerPlayer player, LapidaryWheelBlockEntity wheel,
            FacetSim sim, int events) {
        ServerLevel level = player.m_284548_();
        if ((events & FacetSim.EVENT_CHIP) != 0) {
            level.m_5594_(player, wheel.m_58899_(),
                    ModSounds.WHEEL_CHIP.get(), SoundSource.BLOCKS, 0.8f, 1.1f);
        }
        if ((events & FacetSim.EVENT_DIP) != 0) {
            level.m_5594_(player, wheel.m_58899_(),
                    ModSounds.WHEEL_DIP.get(), SoundSource.BLOCKS, 0.5f, 1.0f);
        }
        // Entering a facet and going over share one sound; an over bit lowers the pitch from 1.1
        // to 0.7 even when an enter bit is also set.
        if ((events & (FacetSim.EVENT_ENTER | FacetSim.EVENT_OVER)) != 0) {
            level.m_5594_(player, wheel.m_58899_(),
                    ModSounds.WHEEL_FACET.get(), SoundSource.BLOCKS, 0.5f,
                    (events & FacetSim.EVENT_OVER) != 0
                            ? 0.7f : 1.1f);
        }
    }

    /** Dispatch typed commands from {@link WorkInputService}. A missing
     *  argument reads as its default value. */
    public static void command(ServerPlayer player, LapidaryWheelBlockEntity wheel,
                               WorkCommand command,
                               long workId, CompoundTag args) {
        // Commands for other stations fall to the default branch and do nothing.
        switch (command) {
            case PLAN_CUT -> planCut(player, wheel,
                    ResourceLocation.m_135820_(args.m_128461_("Cut")),
                    args.m_128471_("Confirm"));
            case CLEAR_PLAN -> clearPlan(player, wheel);
            case FINISH_CUT -> finish(player, wheel, workId, args.m_128471_("Rough"));
            case TAKE_STONE -> takeStone(player, wheel);
            // A missing From reads as 0, which is the first inventory slot, not the cursor.
            case PLACE -> placeFrom(player, wheel, args.m_128451_("From"));
            default -> {}
        }
    }

    /** Set the carried lap (on the plate) or stone (in the quill) directly,
     *  {@code from} an inventory slot or -1 for the cursor. */
    public static void placeFrom(ServerPlayer player, LapidaryWheelBlockEntity wheel, int from) {
        net.minecraft.world.inventory.AbstractContainerMenu open = player.f_36095_;
        ItemStack source;
        // Negative values take the menu's carried stack; indexes past the end of the inventory
        // list are ignored.
        if (from < 0) {
            source = open.m_142621_();
        } else if (from < player.m_150109_().f_35974_.size()) {
            source = player.m_150109_().f_35974_.get(from);
        } else return;
        if (source.m_41619_()) return;
        if (source.m_41720_() instanceof LapItem) {
            if (wheel.work().map(w -> w.sim().contact()).orElse(false)) return;
            Inventories.give(player, wheel.swapLap(
                    player.m_150110_().f_35937_ ? source.m_255036_(1) : source.m_41620_(1)));
            player.m_9236_().m_5594_(null, wheel.m_58899_(),
                    ModSounds.WHEEL_LAP.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
        } else {
            // The occupied quill is reported here with its own reason, because mount would only
            // return false.
            if (wheel.hasStone()) {
                Feedback.fail(player, "quill_occupied");
                return;
            }
            // mount takes one item from source in place, so source may be empty afterwards.
            if (!mount(player, wheel, source)) {
                Feedback.fail(player, "not_a_stone");
                return;
            }
        }
        // The carried stack is written back, as the empty stack once it is used up, and the open
        // menu then broadcasts its changes.
        if (from < 0) open.m_142503_(source.m_41619_() ? ItemStack.f_41583_ : source);
        open.m_38946_();
    }

    public static Optional<ResourceLocation> plannedCut(LapidaryWheelBlockEntity wheel) {
        // Empty when the wheel has no plan.
        return wheel.work().map(CutWork::cut);
    }
}
