package com.selradex.immersivejewelry.client.presentation.geo;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.client.presentation.PresentationClock;
import com.selradex.immersivejewelry.client.workstation.render.BenchPainter;
import com.selradex.immersivejewelry.client.workstation.render.Geo;
import com.selradex.immersivejewelry.config.ClientConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The GeckoLib rigs of the workstations: the lapidary wheel, the jeweler's bench vise and the bench tools.
 * Each draw resets its bones to rest and then poses them from the given values and the station's memory.
 *
 * <ul>
 *   <li>{@code lapidary_wheel}: bones {@code lap}, {@code hub}, {@code spindle}, {@code lever}; clips
 *       {@code lap_seat} and {@code lever_pull}.</li>
 *   <li>{@code jewelers_bench}: bones {@code vise}, {@code screw}, {@code jaw_front}, {@code jaw_rear},
 *       {@code posts_circlet}, {@code posts_bracelet}; clip {@code clamp_close}.</li>
 *   <li>{@code bench_tools}: tool roots {@code pliers}, {@code tweezers}, {@code pusher}, {@code burnisher},
 *       {@code brush}, {@code cloth} and their parts; clips {@code pliers_squeeze}, {@code brush_dab},
 *       {@code cloth_rub}.</li>
 * </ul>
 */
public final class JewelryRigs {
    public static final RigRenderer WHEEL = new RigRenderer("lapidary_wheel");
    public static final RigRenderer BENCH = new RigRenderer("jewelers_bench");
    public static final RigRenderer TOOLS = new RigRenderer("bench_tools");

    public static final ResourceLocation FINE_TOOLS =
            ImmersiveJewelry.id("textures/rig/bench_tools_fine.png");

    private static final String[] WHEEL_BONES = {"root", "lap", "hub", "spindle", "lever"};
    private static final String[] BENCH_BONES = {
            "root", "vise", "screw", "jaw_front", "jaw_rear", "posts_circlet", "posts_bracelet"
    };
    private static final String[] TOOL_BONES = {
            "root", "pliers", "jaw_left", "jaw_right", "tweezers", "arm_left", "arm_right",
            "pusher", "burnisher", "brush", "bristles", "cloth", "pad"
    };
    private static final String[] TOOL_ROOTS = {"pliers", "tweezers", "pusher", "burnisher", "brush", "cloth"};

    /**
     * Both limits use the same unit as differences of PresentationClock.now. A settle clip is
     * sampled only while less time than this has passed since the change.
     */
    private static final double LAP_SEAT_TICKS = 8.0;
    private static final double CLAMP_TICKS = 10.0;

    /** The station currently being drawn; null outside {@link #drawing}. */
    @Nullable
    private static StationBlockEntity current;
    /** The animatable owner used when no station is being drawn. */
    private static final Detached DETACHED = new Detached();
    /** Per-station memory of the last lap and clamp contents, so a change can play its settle clip. Weak-keyed. */
    private static final Map<StationBlockEntity, Memory> MEMORY = new WeakHashMap<>();

    /**
     * The change times start at negative infinity, so now minus them is positive infinity and no
     * settle clip plays until a real change is stamped.
     */
    private static final class Memory {
        ItemStack lap = ItemStack.f_41583_;
        ItemStack clamp = ItemStack.f_41583_;
        double lapChanged = Double.NEGATIVE_INFINITY;
        double clampChanged = Double.NEGATIVE_INFINITY;
    }

    /** Makes {@code station} the current one while {@code painter} runs. */
    public static void drawing(@Nullable StationBlockEntity station, Runnable painter) {
        // The previous station is restored rather than null, so a nested drawing call leaves the
        // outer station current. The finally restores it even when the painter throws.
        StationBlockEntity previous = current;
        current = station;
        try {
            painter.run();
        } finally {
            current = previous;
        }
    }

    private static GeoAnimatable owner() {
        return current != null ? current : DETACHED;
    }

    /** Whether settle clips play: false when workstation animations are off or reduced motion is on. */
    private static boolean settles() {
        return ClientConfig.get(ClientConfig.WORKSTATION_ANIMATIONS)
                && !ClientConfig.get(ClientConfig.REDUCED_MOTION);
    }

    // ---- wheel ---------------------------------------------------------------------------------

    /**
     * Draws the wheel. The lap turns by {@code lapAngle}; a freshly changed lap plays its seat clip, and
     * {@code lever} poses the lever as progress through its pull clip.
     */
    public static boolean wheel(Geo geo, float lapAngle, int lapColor, float lever) {
        // With no current wheel this stays positive infinity, and the seat clip never plays.
        double lapSince = Double.POSITIVE_INFINITY;
        if (current instanceof LapidaryWheelBlockEntity wheel) {
            Memory memory = memory(wheel);
            double now = PresentationClock.now(wheel.m_58904_());
            // The remembered stack is replaced together with the stamp, so each change stamps once
            // and later frames count up from it.
            if (!ItemStack.m_41656_(memory.lap, wheel.lap())) {
                memory.lapChanged = now;
                memory.lap = wheel.lap().m_41777_();
            }
            // Example: a change stamped at 100 and a frame at 103.5 give seat 3.5, inside 0..8.
            // From 108 on the clip is skipped.
            lapSince = now - memory.lapChanged;
        }
        // Effectively final copy for the lambda. The seat >= 0 test below skips the clip if the
        // clock reads earlier than the stamp.
        final double seat = lapSince;
        // The mask keeps only the low 24 colour bits. For example, 0x80FF8800 becomes 0xFF8800.
        return WHEEL.draw(geo.pose(), geo.buffers(), geo.light(), owner(), null, "lap", lapColor & 0xFFFFFF, model -> {
            // Rest must come first: clips and the lap angle are added onto the current pose, and
            // without the reset they would pile up every frame.
            RigClip.rest(model, WHEEL_BONES);
            model.getBone("lap").ifPresent(b -> b.setRotY(b.getRotY() + lapAngle));
            if (settles() && seat >= 0 && seat < LAP_SEAT_TICKS) {
                RigClip.apply(model, WHEEL.animations(), "lap_seat", seat, 1f, false);
            }
            // The lever is posed from its pull progress each frame, not from elapsed time.
            RigClip.applyProgress(model, WHEEL.animations(), "lever_pull", lever, 1f);
        });
    }

    // ---- bench ---------------------------------------------------------------------------------

    /**
     * Draws the vise for a piece of the given {@code form}. Circlets and bracelets show their posts instead
     * of the jaws. A freshly changed clamp plays the close clip; otherwise the vise holds its closed pose.
     * {@code relax} widens the held jaws slightly.
     */
    public static boolean vise(Geo geo, String form, float relax) {
        double clampSince = Double.POSITIVE_INFINITY;
        if (current instanceof JewelersBenchBlockEntity bench) {
            Memory memory = memory(bench);
            double now = PresentationClock.now(bench.m_58904_());
            if (!ItemStack.m_41656_(memory.clamp, bench.clamp())) {
                memory.clampChanged = now;
                memory.clamp = bench.clamp().m_41777_();
            }
            clampSince = now - memory.clampChanged;
        }
        // An empty form holds frame 0 of the close clip and skips the relax and ring offsets.
        final boolean empty = form.isEmpty();
        final boolean posts = form.equals("circlet") || form.equals("bracelet");
        final double since = clampSince;
        return BENCH.draw(geo.pose(), geo.buffers(), geo.light(), owner(), null, null, 0xFFFFFF, model -> {
            RigClip.rest(model, BENCH_BONES);
            model.getBone("posts_circlet").ifPresent(b -> b.setHidden(!form.equals("circlet")));
            model.getBone("posts_bracelet").ifPresent(b -> b.setHidden(!form.equals("bracelet")));
            model.getBone("jaw_front").ifPresent(b -> b.setHidden(posts));
            model.getBone("jaw_rear").ifPresent(b -> b.setHidden(posts));
            if (empty) {
                // Nothing clamped: hold the first frame of the close clip.
                RigClip.apply(model, BENCH.animations(), "clamp_close", 0, 1f, false);
                return;
            }
            // Once settled, the pose is sampled at CLAMP_TICKS. apply clamps that to the clip's
            // length, so a shorter clip holds its last frame.
            if (settles() && since >= 0 && since < CLAMP_TICKS) {
                RigClip.apply(model, BENCH.animations(), "clamp_close", since, 1f, false);
            } else {
                // Settled: hold the closed pose.
                RigClip.apply(model, BENCH.animations(), "clamp_close", CLAMP_TICKS, 1f, false);
            }
            // Each jaw moves by relax × 0.08 in opposite Z directions. For example, relax 1 gives
            // 0.16 between them. A ring also lowers both jaws by 0.2.
            float open = relax * 0.08f;
            float drop = form.equals("ring") ? -0.2f : 0f;
            model.getBone("jaw_front").ifPresent(b -> {
                b.setPosZ(b.getPosZ() - open);
                b.setPosY(b.getPosY() + drop);
            });
            model.getBone("jaw_rear").ifPresent(b -> {
                b.setPosZ(b.getPosZ() + open);
                b.setPosY(b.getPosY() + drop);
            });
        });
    }

    // ---- tools ---------------------------------------------------------------------------------

    public enum Tool {PLIERS, TWEEZERS, PUSHER, BURNISHER, BRUSH, CLOTH}

    /**
     * Draws one tool: only its root is shown. {@code open} opens the pliers or tweezers, {@code active}
     * poses the brush and cloth, and {@code fine} swaps in the fine pliers texture.
     */
    public static boolean tool(Geo geo, Tool tool, float open, boolean active, boolean fine) {
        // Indexed by ordinal, so TOOL_ROOTS must stay in the same order as Tool.
        String shown = TOOL_ROOTS[tool.ordinal()];
        return TOOLS.draw(geo.pose(), geo.buffers(), geo.light(), owner(),
                fine && tool == Tool.PLIERS ? FINE_TOOLS : null, null, 0xFFFFFF, model -> {
            RigClip.rest(model, TOOL_BONES);
            for (String root : TOOL_ROOTS) {
                model.getBone(root).ifPresent(b -> b.setHidden(!root.equals(shown)));
            }
            switch (tool) {
                // Progress is inverted: open 1 gives progress 0 (the start of the squeeze) and
                // open 0 gives the fully squeezed end.
                case PLIERS -> RigClip.applyProgress(model, TOOLS.animations(), "pliers_squeeze",
                        1f - Mth.m_14036_(open, 0f, 1f), 1f);
                case TWEEZERS -> {
                    // Swing both arms outward so the tips open by the gap.
                    float gap = 0.07f + Mth.m_14036_(open, 0f, 1f) * 0.30f;
                    // gap runs from 0.07 to 0.37. At full open, asin(0.37 / 3.2) ≈ 0.116 rad per
                    // arm. The 0.5 cap (30°) is not reached for open in 0..1.
                    float angle = (float) Math.asin(Math.min(0.5f, gap / 3.2f));
                    model.getBone("arm_left").ifPresent(b -> b.setRotY(b.getRotY() + angle));
                    model.getBone("arm_right").ifPresent(b -> b.setRotY(b.getRotY() - angle));
                }
                case BRUSH -> RigClip.applyProgress(model, TOOLS.animations(), "brush_dab", active ? 1f : 0f, 1f);
                case CLOTH -> RigClip.applyProgress(model, TOOLS.animations(), "cloth_rub", active ? 1f : 0f, 1f);
                // The pusher and burnisher have no motion and stay at rest.
                default -> {}
            }
        });
    }

    /** Maps the painter's tool to a rig tool, or null for none. */
    @Nullable
    public static Tool of(BenchPainter.Tool tool) {
        // This switch expression has no default, so a new BenchPainter.Tool constant will not
        // compile until it is mapped here.
        return switch (tool) {
            case PLIERS -> Tool.PLIERS;
            case TWEEZERS -> Tool.TWEEZERS;
            case PUSHER -> Tool.PUSHER;
            case BURNISHER -> Tool.BURNISHER;
            case BRUSH -> Tool.BRUSH;
            case CLOTH -> Tool.CLOTH;
            case NONE -> null;
        };
    }

    // ---- state ---------------------------------------------------------------------------------

    private static Memory memory(StationBlockEntity station) {
        // The entry is seeded with the station's current contents, so the first frame it is drawn
        // does not count as a change.
        return MEMORY.computeIfAbsent(station, s -> {
            Memory m = new Memory();
            if (s instanceof LapidaryWheelBlockEntity wheel) {
                m.lap = wheel.lap().m_41777_();
            }
            if (s instanceof JewelersBenchBlockEntity bench) {
                m.clamp = bench.clamp().m_41777_();
            }
            return m;
        });
    }

    /** Resets the rigs and the missing-clip reports after a resource reload. */
    public static void reload() {
        WHEEL.reset();
        BENCH.reset();
        TOOLS.reset();
        RigClip.reloaded();
    }

    /** Drops all per-station memory. */
    public static void forget() {
        // Memory is re-seeded on the next draw, so nothing that was in place before the clear
        // plays a settle clip afterwards.
        MEMORY.clear();
    }

    /** The owner for drawing without a station; it registers no controllers and its tick stays at 0. */
    private static final class Detached implements GeoAnimatable {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return cache;
        }

        @Override
        public double getTick(Object object) {
            // Fixed at 0, so this owner never advances any controller time.
            return 0;
        }
    }

    private JewelryRigs() {}
}
