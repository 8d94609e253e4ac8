/*
 * Adds client-side Jade tooltip lines for the lapidary wheel and the jeweler's bench, built from
 * the state of each block entity. Each provider is a singleton enum registered against its block
 * class, and each returns at once when the block entity is not the expected type. Every line comes
 * from line(), which puts the mod's Jade translation prefix on the key. All fractions pass through
 * percent(), which limits them to 0 to 100. The bench provider shares one stock summary between
 * its path for an empty clamp and its full path.
 */
package com.selradex.immersivejewelry.integration.jade;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.block.JewelersBenchBlock;
import com.selradex.immersivejewelry.block.LapidaryWheelBlock;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.DescriptionBuilder;
import com.selradex.immersivejewelry.jewelry.JewelryNames;
import com.selradex.immersivejewelry.quality.CutGrade;
import com.selradex.immersivejewelry.quality.MetalworkGrade;
import com.selradex.immersivejewelry.quality.StoneTraits;
import com.selradex.immersivejewelry.quality.WorkmanshipGrade;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade integration: information panels for the two workstations that have an interior
 * to read — what is on the wheel or the clamp, how far the work has come, how worn the
 * lap is, who is working.
 */
@WailaPlugin
public class JewelryJadePlugin implements IWailaPlugin {

    /**
     * These ids are what getUid returns for each provider.
     */
    static final ResourceLocation WHEEL = ImmersiveJewelry.id("wheel");
    static final ResourceLocation BENCH = ImmersiveJewelry.id("bench");

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Registration is by block class, so appendTooltip still checks the block entity's type
        // and shows nothing on a mismatch.
        registration.registerBlockComponent(WheelProvider.INSTANCE, LapidaryWheelBlock.class);
        registration.registerBlockComponent(BenchProvider.INSTANCE, JewelersBenchBlock.class);
    }

    private static MutableComponent line(String key, Object... args) {
        // For example, line("wheel.empty") builds the translatable key
        // "jade.immersive_jewelry.wheel.empty", and any args become that translation's arguments.
        return Component.m_237110_("jade.immersive_jewelry." + key, args);
    }

    enum WheelProvider implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!(accessor.getBlockEntity() instanceof LapidaryWheelBlockEntity wheel)) {
                return;
            }
            // The client-side definitions are used because the tooltip is built on the client.
            JewelryDefinitions defs = JewelryDefinitions.client();
            ItemStack stone = wheel.stone();
            GemData cut = CutGemItem.data(stone).orElse(null);
            // The rough lookup runs only when the stone has no cut data, so cut data wins, and a
            // stone with neither gets the wheel.empty line.
            GemData rough = cut == null ? RoughGemItem.data(stone).orElse(null) : null;
            if (cut != null) {
                tooltip.add(line("stone", JewelryNames.gem(defs, cut.gem()),
                        Component.m_237110_("tooltip.immersive_jewelry.cut",
                                CutGrade.of(cut.cutQuality()).displayName(),
                                JewelryNames.cut(defs, cut.cut())))
                        .m_130940_(ChatFormatting.GOLD));
            } else if (rough != null) {
                tooltip.add(line("rough", JewelryNames.gem(defs, rough.gem()),
                        StoneTraits.size(rough.size()), DescriptionBuilder.trim(rough.size()))
                        .m_130940_(ChatFormatting.GOLD));
            } else {
                tooltip.add(line("wheel.empty").m_130940_(ChatFormatting.GRAY));
            }

            ItemStack lap = wheel.lap();
            if (lap.m_41619_()) {
                tooltip.add(line("wheel.no_lap").m_130940_(ChatFormatting.GRAY));
            } else {
                MutableComponent text = line("wheel.lap", lap.m_41786_());
                if (lap.m_41763_()) {
                    // The wear value is one minus the ratio of the two lap values. If they are 30
                    // and 100, that gives 0.7, which shows as 70. The suffix is added only when
                    // lap.m_41763_() is true.
                    text.m_130946_(" ").m_7220_(line("wear", percent(1F - (float) lap.m_41773_()
                            / lap.m_41776_())));
                }
                tooltip.add(text.m_130940_(ChatFormatting.GRAY));
            }

            // Work lines appear only while the wheel has work. A cut id that is missing from the
            // current definitions still shows its name and progress and then adds the
            // work_unavailable warning.
            wheel.work().ifPresent(work -> {
                tooltip.add(line("wheel.cut", JewelryNames.cut(defs, work.cut()),
                        percent(work.sim().overallProgress())).m_130940_(ChatFormatting.AQUA));
                if (work.sim().ready()) {
                    tooltip.add(line("wheel.ready").m_130940_(ChatFormatting.GREEN));
                }
                if (work.sim().chips() > 0) {
                    tooltip.add(line("wheel.chips", work.sim().chips()).m_130940_(ChatFormatting.RED));
                }
                if (defs.cut(work.cut()) == null) {
                    tooltip.add(line("work_unavailable").m_130940_(ChatFormatting.RED));
                }
            });
            // A null operator name means no operator line is shown.
            if (wheel.operatorName() != null) {
                tooltip.add(line("operator", wheel.operatorName()).m_130940_(ChatFormatting.RED));
            }
        }

        @Override
        public ResourceLocation getUid() {
            return WHEEL;
        }
    }

    enum BenchProvider implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!(accessor.getBlockEntity() instanceof JewelersBenchBlockEntity bench)) {
                return;
            }
            ItemStack piece = bench.clamp();
            // With an empty clamp the method returns after the stock summary, so the work and
            // operator lines are never shown in that case.
            if (piece.m_41619_()) {
                tooltip.add(line("bench.empty").m_130940_(ChatFormatting.GRAY));
                stock(tooltip, bench);
                return;
            }
            JewelryData jewelry = JewelryData.get(piece).orElse(null);
            // JewelryData takes precedence, so BlankData is read only for pieces that are not
            // finished jewelry. A piece with neither shows just its name.
            BlankData blank = jewelry == null ? BlankData.get(piece).orElse(null) : null;
            MutableComponent name = piece.m_41786_().m_6881_().m_130940_(ChatFormatting.GOLD);
            if (jewelry != null) {
                tooltip.add(line("bench.piece", name,
                        WorkmanshipGrade.of(jewelry.workmanship()).displayName()));
                // Anything at or above 0.999 counts as intact and shows no line. An integrity of
                // 0.95 shows as 95.
                if (jewelry.integrity() < 0.999F) {
                    tooltip.add(line("integrity", percent(jewelry.integrity()))
                            .m_130940_(ChatFormatting.GRAY));
                }
            } else if (blank != null) {
                tooltip.add(line("bench.blank", name,
                        MetalworkGrade.of(blank.smithingQuality()).displayName()));
            } else {
                tooltip.add(name);
            }

            BenchWork work = bench.work();
            if (work != null) {
                // The stage key is built from the work kind id and the lower-cased stage name.
                // Kind id k at stage PLAN becomes "stage.k.plan" under the Jade prefix.
                Component stage = line("stage." + work.kind().id() + "."
                        + work.stage().name().toLowerCase(Locale.ROOT));
                // Progress comes from the surface when there is one, otherwise from the fraction
                // of setting sockets secured, otherwise it is 0.
                float progress = work.surface() != null
                        ? work.surface().progress()
                        : work.setting() != null ? secured(work.setting()) : 0F;
                tooltip.add(line("bench.work", stage, percent(progress))
                        .m_130940_(ChatFormatting.AQUA));
                // While planning a setting with 3 sockets and 1 stone seated, the line asks for 2
                // more stones.
                if (work.stage() == BenchWork.Stage.PLAN && work.setting() != null
                        && bench.seatedCount() < work.setting().params().sockets()) {
                    tooltip.add(line("bench.needs_stones",
                            work.setting().params().sockets() - bench.seatedCount())
                            .m_130940_(ChatFormatting.GOLD));
                }
            } else if (bench.hasUnreadableWork()) {
                // Unreadable work is reported only when no work object exists.
                tooltip.add(line("work_unavailable").m_130940_(ChatFormatting.RED));
            }
            stock(tooltip, bench);
            if (bench.operatorName() != null) {
                tooltip.add(line("operator", bench.operatorName()).m_130940_(ChatFormatting.RED));
            }
        }

        /** Fraction of the setting's sockets already secured. */
        private static float secured(SettingSim sim) {
            // The count walks every socket index from 0 up to sockets() minus 1.
            int done = 0;
            for (int s = 0; s < sim.params().sockets(); s++) {
                if (sim.secured(s)) {
                    done++;
                }
            }
            // With 2 of 4 sockets secured this returns 0.5, which shows as 50. With zero sockets
            // the division gives NaN, and percent turns that into 0 because Math.round(NaN) is 0.
            return (float) done / sim.params().sockets();
        }

        private static void stock(ITooltip tooltip, JewelersBenchBlockEntity bench) {
            // The tray and supply lines add up the per-slot values across all slots and appear
            // only when the total is above zero.
            int stones = 0;
            for (int i = 0; i < JewelersBenchBlockEntity.TRAY; i++) {
                stones += bench.tray(i).m_41613_();
            }
            if (stones > 0) {
                tooltip.add(line("bench.tray", stones).m_130940_(ChatFormatting.GRAY));
            }
            if (!bench.dock().m_41619_()) {
                tooltip.add(line("bench.dock", bench.dock().m_41786_())
                        .m_130940_(ChatFormatting.GRAY));
            }
            int supplies = 0;
            for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES; i++) {
                supplies += bench.supply(i).m_41613_();
            }
            if (supplies > 0) {
                tooltip.add(line("bench.supplies", supplies).m_130940_(ChatFormatting.GRAY));
            }
            // Staging counts occupied slots, not items. The drawer line shows the count out of
            // STAGING whenever something is staged or the drawer is open, so an open, empty drawer
            // still reads 0 of STAGING.
            int staged = 0;
            for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) {
                if (!bench.staged(i).m_41619_()) {
                    staged++;
                }
            }
            if (staged > 0 || bench.drawerOpen()) {
                tooltip.add(line(bench.drawerOpen() ? "bench.drawer_open" : "bench.drawer_shut",
                        staged, JewelersBenchBlockEntity.STAGING).m_130940_(ChatFormatting.GRAY));
            }
        }

        @Override
        public ResourceLocation getUid() {
            return BENCH;
        }
    }

    /**
     * Values are clamped to 0 through 1 before scaling and rounding. So -0.2 gives 0, 1.3 gives
     * 100, and 0.456 gives 46.
     */
    private static int percent(float value) {
        return Math.round(Math.max(0F, Math.min(1F, value)) * 100F);
    }
}
