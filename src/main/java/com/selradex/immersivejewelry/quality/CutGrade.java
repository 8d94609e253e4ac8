/*
 * Maps a quality value to one of six faceting grades by checking it against a five-entry threshold
 * chain, taken from server config or from built-in defaults. Each grade carries a translation key
 * suffix and a display colour.
 */
package com.selradex.immersivejewelry.quality;

import com.selradex.immersivejewelry.config.ServerConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The faceting grade derived from a cut gem's quality. */
public enum CutGrade {
    RUINED("ruined", ChatFormatting.DARK_RED),
    CHIPPED("chipped", ChatFormatting.GRAY),
    ACCEPTABLE("acceptable", ChatFormatting.WHITE),
    FINE("fine", ChatFormatting.AQUA),
    EXCELLENT("excellent", ChatFormatting.LIGHT_PURPLE),
    FLAWLESS("flawless", ChatFormatting.GOLD);

    /**
     * Lower bounds for CHIPPED through FLAWLESS, in declaration order; anything below the first is
     * RUINED.
     */
    private static final float[] DEFAULTS = {0.20F, 0.40F, 0.60F, 0.78F, 0.92F};

    private final String id;
    private final ChatFormatting color;

    CutGrade(String id, ChatFormatting color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return id;
    }

    public ChatFormatting color() {
        return color;
    }

    public MutableComponent displayName() {
        return Component.m_237115_("cut_grade.immersive_jewelry." + id).m_130940_(color);
    }

    /** Grades a quality using the configured thresholds. */
    public static CutGrade of(float quality) {
        return of(quality, thresholds());
    }

    /** Grades against an explicit cumulative threshold chain. */
    public static CutGrade of(float quality, float[] thresholds) {
        // Each threshold i that the quality meets sets the grade to values()[i + 1], and the last
        // one met wins. With the defaults, 0.80 meets 0.20, 0.40, 0.60 and 0.78 but not 0.92,
        // giving FINE. A NaN quality meets none and stays RUINED.
        CutGrade grade = RUINED;
        // The cap of five keeps i + 1 within the six constants, even for a longer array.
        for (int i = 0; i < thresholds.length && i < 5; i++) {
            if (quality >= thresholds[i]) {
                grade = values()[i + 1];
            }
        }
        return grade;
    }

    /** The configured quality→grade threshold chain, or the defaults if the config doesn't list exactly five. */
    public static float[] thresholds() {
        List<Double> configured = ServerConfig.doubles(ServerConfig.CUT_GRADE_THRESHOLDS);
        // Any count other than five, including an empty list, falls back to the defaults. The
        // clone stops callers from changing DEFAULTS.
        if (configured.size() != 5) {
            return DEFAULTS.clone();
        }
        float[] out = new float[5];
        for (int i = 0; i < 5; i++) {
            out[i] = configured.get(i).floatValue();
        }
        return out;
    }
}
