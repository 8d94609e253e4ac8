package com.selradex.immersivejewelry.workstation.sim;

import com.selradex.immersivejewelry.recipe.SettingStyle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

/** Tuned parameters for a setting session, built from primitive
 *  {@link com.selradex.immersivejewelry.workstation.sim.SettingParams.Inputs} by
 *  {@link #create(Inputs)} and synced as NBT. */
public record SettingParams(
        SettingStyle style,
        int sockets,
        int points,
        /** Secure zone half-width around 1.0 (fraction of closure). */
        float tolerance,
        /** Multiplier from grip travel to closure change. */
        float gain,
        /** Fraction of bending past the onset that the metal resists. */
        float resistance,
        /** Fraction of a closing grip's gain lost on release. */
        float springBack,
        /** Closure above which the stone chips. */
        float chipAbove,
        /** Pusher closing rate, closure per second. */
        float pushRate,
        /** Bezel kernel width in radians. */
        float kernel,
        /** Maximum a prong may be eased below its grip start while not removing. */
        float pryLimit
) {
    /**
     * Written into every saved tag as "V"; load does not read it back.
     */
    public static final int VERSION = 1;
    public static final int MAX_SOCKETS = 8;
    /**
     * SettingSim.step takes the point from the low four bits of the work target, so this must stay
     * at or below 16.
     */
    public static final int MAX_POINTS = 12;

    /** Primitive inputs for {@link #create(Inputs)}. */
    public record Inputs(
            SettingStyle style,
            int sockets,
            /** Points per socket. */
            int points,
            float tightness,
            /** Material precision. */
            float precision,
            /** Stone scale. */
            float stoneSize,
            /** Stone brittleness. */
            float brittleness,
            /** Configured difficulty multiplier. */
            float configDifficulty,
            boolean widerWindows,
            boolean gentlerRate,
            Tuning tuning
    ) {}

    /** Pacing overrides; a non-positive targetActiveSeconds keeps the default pace. */
    public record Tuning(float toleranceScale, float targetActiveSeconds) {
        public static final Tuning DEFAULT = new Tuning(1F, 0F);
    }

    public static SettingParams create(Inputs in) {
        // A null tuning falls back to DEFAULT: full tolerance scale and the default 14 s pace.
        Tuning t = in.tuning() != null ? in.tuning() : Tuning.DEFAULT;
        int sockets = Mth.m_14045_(in.sockets(), 1, MAX_SOCKETS);
        int points = Mth.m_14045_(in.points(), 2, MAX_POINTS);

        // Difficulty: tightness × config scale, clamped.
        float difficulty = Mth.m_14036_(in.tightness() * in.configDifficulty(), 0.25F, 4.0F);

        // Tolerance grows slightly with stone size, by 40% with wider windows and
        // by 15% for bezels; it shrinks with difficulty.
        float sizeFactor = 0.9F + 0.1F * Mth.m_14036_(in.stoneSize(), 0.3F, 1.5F);
        // Example: precision 1, stone size 1 (size factor 1.0), difficulty 1, no wider windows,
        // prong style gives 0.10. Difficulty 4 halves that to 0.05.
        float tolerance = 0.10F * in.precision() * sizeFactor
                * (in.widerWindows() ? 1.4F : 1F) * t.toleranceScale()
                / (float) Math.sqrt(difficulty)
                * (in.style() == SettingStyle.BEZEL ? 1.15F : 1F);
        // These bounds sit inside the 0.02..0.4 that load accepts, so a created tolerance survives
        // a save and load unchanged.
        tolerance = Mth.m_14036_(tolerance, 0.035F, 0.25F);

        // Brittle stones chip closer to the top of the band. Example: brittleness 0.5 and
        // tolerance 0.1 give 1.02 + 0.25 - 0.06 = 1.21. At 0.3 or below the 2.5 threshold lies
        // beyond MAX_CLOSURE, so those stones never chip.
        float chipAbove = in.brittleness() > 0.3F
                ? 1.02F + 2.5F * tolerance - 0.12F * in.brittleness()
                : 2.5F;

        // Pusher rate paced to work every point in about 14 s by default, 20%
        // slower with gentlerRate.
        float targetSeconds = t.targetActiveSeconds() > 0 ? Mth.m_14036_(t.targetActiveSeconds(), 4F, 120F) : 14F;
        // Example: 4 points × 1 socket × 1.1 / 14 s ≈ 0.31 closure per second, just above the 0.3
        // floor.
        float pushRate = Mth.m_14036_(points * sockets * 1.1F / targetSeconds, 0.3F, 4F)
                * (in.gentlerRate() ? 0.8F : 1F);

        // Gain, resistance, spring-back and pry limit are fixed here. The kernel is 90% of the
        // spacing between points, e.g. 4 points ≈ 1.41 rad, so a heading exactly on one point
        // reaches no neighbour.
        return new SettingParams(in.style(), sockets, points, tolerance, 1.6F, 0.5F, 0.05F,
                chipAbove, pushRate, (float) (Math.PI * 2) / points * 0.9F, 0.2F);
    }

    // ---- Derived geometry (pure) ----

    /** Contact angle of a point; prongs are offset by half a step, bezels are not. */
    public float angle(int point) {
        // Example with 4 prongs: offset π/4, so point 1 sits at 3π/4.
        float offset = style == SettingStyle.BEZEL ? 0F : (float) Math.PI / points;
        return offset + point * (float) (Math.PI * 2F) / points;
    }

    /** Opposite point, or -1 when the point count is odd. */
    public int opposite(int point) {
        if (points % 2 != 0) return -1;
        // Example with 6 points: point 4 faces (4 + 3) % 6 = 1.
        return (point + points / 2) % points;
    }

    /** Point visit order: even counts alternate opposite pairs, odd counts step by two. */
    public int[] order() {
        int[] out = new int[points];
        int n = 0;
        // Example with 6 points: 0, 3, 1, 4, 2, 5. Each point is followed by its opposite.
        if (points % 2 == 0) {
            for (int i = 0; i < points / 2; i++) {
                out[n++] = i;
                out[n++] = i + points / 2;
            }
        } else {
            // Stepping by two covers every index when the count is odd. Example with 5 points: 0,
            // 2, 4, 1, 3.
            for (int i = 0; i < points; i++) out[n++] = (i * 2) % points;
        }
        return out;
    }

    // ---- Persistence & sync ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("V", VERSION);
        tag.m_128359_("Style", style.id());
        tag.m_128405_("Sockets", sockets);
        tag.m_128405_("Points", points);
        tag.m_128350_("Tolerance", tolerance);
        tag.m_128350_("Gain", gain);
        tag.m_128350_("Resistance", resistance);
        tag.m_128350_("SpringBack", springBack);
        tag.m_128350_("ChipAbove", chipAbove);
        tag.m_128350_("PushRate", pushRate);
        tag.m_128350_("Kernel", kernel);
        tag.m_128350_("PryLimit", pryLimit);
        return tag;
    }

    /** Reads a saved tag, clamping every field to a safe range. */
    public static SettingParams load(CompoundTag tag) {
        // Every field is bounded on read. Resistance stays at or below 0.95, so SettingSim.unbend
        // never divides by zero.
        return new SettingParams(
                SettingStyle.byId(tag.m_128461_("Style")),
                Mth.m_14045_(tag.m_128451_("Sockets"), 1, MAX_SOCKETS),
                Mth.m_14045_(tag.m_128451_("Points"), 2, MAX_POINTS),
                SimIO.finite(tag.m_128457_("Tolerance"), 0.02F, 0.4F),
                SimIO.finite(tag.m_128457_("Gain"), 0.3F, 3F),
                SimIO.finite(tag.m_128457_("Resistance"), 0F, 0.95F),
                SimIO.finite(tag.m_128457_("SpringBack"), 0F, 0.5F),
                SimIO.finite(tag.m_128457_("ChipAbove"), 1F, 3F),
                SimIO.finite(tag.m_128457_("PushRate"), 0.1F, 6F),
                SimIO.finite(tag.m_128457_("Kernel"), 0.05F, (float) Math.PI),
                SimIO.finite(tag.m_128457_("PryLimit"), 0.05F, 0.6F));
    }

    /**
     * Sync sends the same tag that save writes, so the receiver passes through load's bounds.
     */
    public void write(FriendlyByteBuf buf) { buf.m_130079_(save()); }

    public static SettingParams read(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A missing tag is read as an empty one instead of failing.
        return load(tag == null ? new CompoundTag() : tag);
    }
}
