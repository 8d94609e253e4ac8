package com.selradex.immersivejewelry.quality;

import com.selradex.immersivejewelry.config.ServerConfig;

import net.minecraft.util.Mth;

/** Combines the smithing, cut and setting factors into one workmanship score. */
public final class Workmanship {

    /** Weighted blend using the configured stage weights. */
    public static float compute(float smithing, float cut, float setting) {
        return compute(smithing, cut, setting,
                (float) ServerConfig.get(ServerConfig.WEIGHT_SMITHING),
                (float) ServerConfig.get(ServerConfig.WEIGHT_CUT),
                (float) ServerConfig.get(ServerConfig.WEIGHT_SETTING));
    }

    /** Weighted blend with explicit (auto-normalised) stage weights. */
    public static float compute(float smithing, float cut, float setting, float ws, float wc, float wt) {
        // Weights are divided by their sum, so only their ratios matter. With weights 2, 1, 1 and
        // scores 1, 0, 0, the result is 0.5.
        float total = ws + wc + wt;
        // A zero or negative sum would divide by zero or flip signs, so fixed weights summing to 1
        // are used instead.
        if (total <= 0) {
            ws = 0.35F;
            wc = 0.35F;
            wt = 0.30F;
            total = 1.0F;
        }
        // Clamped because inputs or individual weights outside the expected range could push the
        // blend beyond 0..1.
        return Mth.m_14036_((smithing * ws + cut * wc + setting * wt) / total, 0.0F, 1.0F);
    }

    private Workmanship() {
    }
}
