/*
 * Turns carat, inclusion and luster values into translatable labels by finding which band of
 * ascending bounds each value falls in; clarity and luster labels also get a colour. Each name
 * array has exactly one more entry than its bounds array, so band's result, which is from 0 to
 * bounds.length, always indexes it.
 */
package com.selradex.immersivejewelry.quality;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Display vocabulary for the three stone axes (size, clarity, luster). */
public final class StoneTraits {
    private static final String[] SIZES = {"tiny", "small", "medium", "large", "exceptional"};
    private static final float[] SIZE_BOUNDS = {0.35F, 0.70F, 1.05F, 1.40F};

    private static final String[] CLARITY = {"clean", "lightly_included", "included", "heavily_included"};
    private static final float[] CLARITY_BOUNDS = {0.06F, 0.20F, 0.42F};

    private static final String[] LUSTER = {"dull", "fair", "bright", "radiant"};
    private static final float[] LUSTER_BOUNDS = {0.30F, 0.55F, 0.80F};

    public static MutableComponent size(float carats) {
        return Component.m_237115_("stone.immersive_jewelry.size." + SIZES[band(carats, SIZE_BOUNDS)]);
    }

    public static MutableComponent clarity(float inclusions) {
        int band = band(inclusions, CLARITY_BOUNDS);
        // More inclusions mean worse clarity. Band 0 (below 0.06) is clean and shown in aqua; band
        // 3 (0.42 and up) is heavily included and shown in grey.
        ChatFormatting color = band == 0 ? ChatFormatting.AQUA
                : band == 3 ? ChatFormatting.GRAY : ChatFormatting.WHITE;
        return Component.m_237115_("stone.immersive_jewelry.clarity." + CLARITY[band]).m_130940_(color);
    }

    public static MutableComponent luster(float natural) {
        int band = band(natural, LUSTER_BOUNDS);
        ChatFormatting color = band == 3 ? ChatFormatting.GOLD
                : band == 0 ? ChatFormatting.GRAY : ChatFormatting.WHITE;
        return Component.m_237115_("stone.immersive_jewelry.luster." + LUSTER[band]).m_130940_(color);
    }

    /**
     * Counts the leading bounds the value meets and stops at the first one it misses. For example,
     * 0.80 carats meets 0.35 and 0.70, misses 1.05, and gives 2 ("medium"). NaN gives 0.
     */
    private static int band(float value, float[] bounds) {
        int i = 0;
        while (i < bounds.length && value >= bounds[i]) {
            i++;
        }
        return i;
    }

    private StoneTraits() {
    }
}
