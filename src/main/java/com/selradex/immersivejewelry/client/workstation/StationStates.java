/*
 * Turns a lapidary wheel or jeweler's bench block entity into the state record its painter draws,
 * copying what the block entity holds and filling the other fields with neutral values (null,
 * empty list, -1, 0, false). The bench path resolves a design recipe from its id through the
 * client level's recipe manager. The live work's id comes first, and the id stored on the clamped
 * stack is the fallback. layout() repeats that lookup to choose between a design layout and a
 * generic prong one.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.workstation.render.BenchPainter;
import com.selradex.immersivejewelry.client.workstation.render.DesignLayout;
import com.selradex.immersivejewelry.client.workstation.render.WheelPainter;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the painter states for the workstations from their block entities.
 */
public final class StationStates {
    public static WheelPainter.State wheel(LapidaryWheelBlockEntity wheel, float lapAngle) {
        // With no work, the sim values fall back to sweep 0, height 1, region 0 and trim 0.
        CutWork work = wheel.work().orElse(null);
        float sweep = work != null ? work.sim().sweep() : 0f;
        float height = work != null ? work.sim().height() : 1f;
        // The stone seed comes from the wheel's stone, and the stone size comes from the same
        // stone data passed as the first field.
        return new WheelPainter.State(WheelBehavior.stoneData(wheel), work, wheel.tier().color, lapAngle,
                sweep, height, 0f,
                work != null ? work.sim().region() : 0, work != null ? work.sim().trim() : 0f,
                null, List.of(), -1, new float[0], false, 0f, false,
                WheelBehavior.stoneSeed(wheel.stone()), null, WheelPainter.stoneSize(
                WheelBehavior.stoneData(wheel)));
    }

    public static BenchPainter.State bench(JewelersBenchBlockEntity bench) {
        BenchWork work = bench.work();
        // Each array is sized by the block entity's slot-count constant and filled index by index,
        // so slot order matches the bench.
        ItemStack[] sockets = new ItemStack[JewelersBenchBlockEntity.SOCKETS];
        ItemStack[] tray = new ItemStack[JewelersBenchBlockEntity.TRAY];
        ItemStack[] supplies = new ItemStack[JewelersBenchBlockEntity.SUPPLIES];
        for (int i = 0; i < sockets.length; i++) {
            sockets[i] = bench.socket(i);
        }
        for (int i = 0; i < tray.length; i++) {
            tray[i] = bench.tray(i);
        }
        for (int i = 0; i < supplies.length; i++) {
            supplies[i] = bench.supply(i);
        }
        JewelryDesignRecipe design = design(bench, work);
        SettingSim sim = work != null ? work.setting() : null;
        // Style and point count prefer the live sim's params, then the design, then PRONG with 4
        // points. For example, no work and no resolvable design gives PRONG, 4 and tolerance 0.1.
        SettingStyle style = sim != null ? sim.params().style()
                : design != null ? design.style() : SettingStyle.PRONG;
        int points = sim != null ? sim.params().points()
                : design != null ? design.pointsPerStone() : 4;
        // The late float field is 1 only when there is no work and the clamped stack holds a
        // JewelryItem. The last field is 1 while the drawer is open.
        return new BenchPainter.State(bench.clamp(), sockets, tray, supplies, bench.dock(), work,
                layout(bench, work), style, points,
                sim != null ? sim.params().tolerance() : 0.1f,
                BenchPainter.Tool.NONE, null, 0f, false, 0, 0, -1, 0f, null, false, false,
                // a finished piece clamped without live work
                work == null && bench.clamp().m_41720_() instanceof JewelryItem ? 1f : 0f,
                0f,
                bench.drawerOpen() ? 1f : 0f);
    }

    /**
     * Resolves the design of the live work, or else the one stored on the
     * clamped stack; null when there is none or no level is loaded.
     */
    @Nullable
    static JewelryDesignRecipe design(JewelersBenchBlockEntity bench, @Nullable BenchWork work) {
        // When work exists, its design id is used even if it is null, and the clamped stack is not
        // consulted in that case.
        ResourceLocation id = work != null ? work.design()
                : JewelryData.get(bench.clamp()).map(JewelryData::design).orElse(null);
        // With no client level loaded, there is no recipe manager to ask, so the result is null.
        if (id == null || Minecraft.m_91087_().f_91073_ == null) {
            return null;
        }
        // A recipe found under this id that is not a JewelryDesignRecipe also yields null.
        return Minecraft.m_91087_().f_91073_.m_7465_().m_44043_(id)
                .filter(r -> r instanceof JewelryDesignRecipe)
                .map(r -> (JewelryDesignRecipe) r).orElse(null);
    }

    /**
     * The layout of the clamped blank or piece: from its design when one is
     * known, otherwise a generic prong layout. Null when nothing with a form
     * is clamped.
     */
    @Nullable
    static DesignLayout layout(JewelersBenchBlockEntity bench, @Nullable BenchWork work) {
        ItemStack frame = bench.clamp();
        // Only a blank or a finished piece carries a form; any other clamped item, including an
        // empty one, gives no layout.
        ResourceLocation form = frame.m_41720_() instanceof JewelryBlankItem blank ? blank.form()
                : frame.m_41720_() instanceof JewelryItem item
                ? item.form() : null;
        if (form == null) {
            return null;
        }
        JewelryDesignRecipe design = design(bench, work);
        JewelryData finished = JewelryData.get(frame).orElse(null);
        // Stone count: the design's count, else the stored gem count with a floor of 1, else 1.
        // For example, a finished piece with 3 gems and no design gives 3, and one with 0 gems
        // gives 1.
        int stones = design != null ? design.stones()
                : finished != null ? Math.max(1, finished.gems().size()) : 1;
        // Without a design, the generic layout always uses PRONG, whatever the piece stores.
        return design != null
                ? DesignLayout.of(form, design.m_6423_(), stones, design.style())
                : DesignLayout.generic(form, stones, SettingStyle.PRONG);
    }

    private StationStates() {
    }
}
