/*
 * Turns a workstation block entity into presentation choices for the jeweler animation. of()
 * copies the station's current state into an immutable Snapshot. change() compares the previous
 * and current snapshots to pick a one-shot clip. held() reads a single snapshot to pick the
 * looping posture. Callers keep the previous snapshot themselves and pass null on the first frame.
 */
package com.selradex.immersivejewelry.client.presentation.anim;

import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a workstation's state from the outside and names the presentation it has earned: a one-shot clip
 * when something changed (a lap swapped, a piece finished, the clamp filled or emptied, a stone seated), and
 * a held posture while work proceeds.
 */
public final class PoseRules {
    /** A comparable frame of the station's work, every field read off the block entity. */
    public record Snapshot(
            boolean wheel, boolean stone, @Nullable Item lap,
            boolean contact,
            boolean clamp, boolean finishedPiece, boolean work, @Nullable BenchWork.Kind kind,
            @Nullable BenchWork.Stage stage, boolean gripping, SettingStyle style,
            @Nullable SurfaceParams.Mode surface, int phase, boolean rubbing,
            int seated
    ) {}

    public static Snapshot of(StationBlockEntity station) {
        if (station instanceof LapidaryWheelBlockEntity wheel) {
            CutWork work = wheel.work().orElse(null);
            // Bench-only fields get fixed defaults here (false, null, PRONG, 0), so two wheel
            // snapshots never differ on them.
            return new Snapshot(
                    true, wheel.hasStone(), wheel.lap().m_41619_() ? null : wheel.lap().m_41720_(),
                    work != null && work.sim().contact(),
                    false, false, work != null, null, null, false, SettingStyle.PRONG, null, 0, false, 0
            );
        }
        // Any station that is not a wheel is assumed to be a bench; any other StationBlockEntity
        // type would fail this cast.
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) station;
        BenchWork work = bench.work();
        SettingSim setting = work != null ? work.setting() : null;
        SurfaceSim surface = work != null ? work.surface() : null;
        // finishedPiece is true only when the clamp holds a JewelryItem and no work is running.
        return new Snapshot(
                false, false, null, false,
                !bench.clamp().m_41619_(),
                bench.clamp().m_41720_() instanceof JewelryItem && work == null,
                work != null, work != null ? work.kind() : null, work != null ? work.stage() : null,
                setting != null && setting.gripping(),
                setting != null ? setting.params().style() : SettingStyle.PRONG,
                surface != null ? surface.params().mode() : null,
                surface != null ? surface.phase() : 0, surface != null && surface.contact(),
                bench.seatedCount()
        );
    }

    /** A transition worth a one-shot clip, or null when nothing changed on the same kind of station. */
    @Nullable
    public static JewelerClip change(@Nullable Snapshot before, Snapshot after) {
        // A first frame (null) or a switch between wheel and bench yields no clip, since there is
        // nothing comparable.
        if (before == null || before.wheel() != after.wheel()) return null;
        if (after.wheel()) {
            // The lap is compared by Item identity, so replacing a stack with another of the same
            // item plays no clip.
            if (before.lap() != after.lap()) return JewelerClip.LAP_CHANGE;
            if (before.stone() != after.stone()) return JewelerClip.WHEEL_MOUNT;
            // Only contact ending plays a clip; contact starting is shown by the held WHEEL_GRIND
            // posture instead.
            if (before.contact() && !after.contact()) return JewelerClip.WHEEL_LIFT;
            return null; // grinding has no single beat -- it is held, not punctuated
        }
        // This is checked before the clamp changes and requires work to have been running. For
        // example, dropping a finished piece into an empty clamp gives BENCH_PLACE, while work
        // ending on a clamped piece gives INSPECT_PIECE.
        if (!before.finishedPiece() && after.finishedPiece() && before.work()) return JewelerClip.INSPECT_PIECE;
        if (!before.clamp() && after.clamp()) return JewelerClip.BENCH_PLACE;
        if (before.clamp() && !after.clamp()) return JewelerClip.BENCH_COLLECT;
        // Only a rise in the seated count plays a clip; a fall returns null.
        if (after.seated() > before.seated()) return JewelerClip.TWEEZERS_SEAT;
        return null;
    }

    /** The posture held while work proceeds. */
    public static JewelerClip held(Snapshot s) {
        if (s.wheel()) return s.contact() ? JewelerClip.WHEEL_GRIND : JewelerClip.WHEEL_READY;
        if (!s.work()) return JewelerClip.BENCH_READY;
        // Removal is decided before any stage test, so REMOVE work never reaches the setting or
        // finishing postures.
        if (s.kind() == BenchWork.Kind.REMOVE) {
            return s.gripping() ? JewelerClip.PRY_STONE : JewelerClip.BENCH_READY;
        }
        if (s.stage() == BenchWork.Stage.SETTING) {
            if (!s.gripping()) return JewelerClip.BENCH_READY;
            return s.style() == SettingStyle.BEZEL ? JewelerClip.BEZEL_PUSH : JewelerClip.PLIERS_SQUEEZE;
        }
        // A finishing posture needs active rubbing and a known surface mode; otherwise the bench
        // stays in BENCH_READY.
        if (s.stage() == BenchWork.Stage.FINISHING && s.rubbing() && s.surface() != null) {
            return switch (s.surface()) {
                case POLISH -> JewelerClip.POLISH_WIPE;
                case BURNISH -> JewelerClip.BURNISH_PASS;
                // PATINA dabs only in phase 0; every later phase reuses the polish wipe.
                case PATINA -> s.phase() == 0 ? JewelerClip.PATINA_DAB : JewelerClip.POLISH_WIPE;
                case REPAIR -> JewelerClip.REPAIR_TRUE;
            };
        }
        return JewelerClip.BENCH_READY;
    }

    /** The length of a clip. */
    public static int duration(JewelerClip clip) {
        // This is the clip's own length field, in whatever unit JewelerClip defines.
        return clip.length;
    }

    private PoseRules() {}
}
