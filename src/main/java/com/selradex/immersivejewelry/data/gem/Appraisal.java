package com.selradex.immersivejewelry.data.gem;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.data.Json;

import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Appraisal ranges for one gem type, as data: a size band, and natural quality and inclusions
 * given as a mean with a spread.
 */
public record Appraisal(float sizeMin, float sizeMax,
                        float qualityMean, float qualitySpread,
                        float inclusionsMean, float inclusionsSpread)
{
    /** Used when a gem declares no appraisal of its own. */
    public static final Appraisal DEFAULT = new Appraisal(0.7f, 1.3f, 0.55f, 0.3f, 0.25f, 0.2f);

    /**
     * One sampled gem. Size lies within the band, natural quality within 0.02 to 1, and inclusions
     * within 0 to 1.
     */
    public record Roll(float size, float natural, float inclusions) {}

    public static Appraisal parse(JsonObject gem)
    {
        // A gem without an "appraisal" object shares the DEFAULT instance.
        if (!gem.has("appraisal")) return DEFAULT;
        JsonObject o = GsonHelper.m_13930_(gem, "appraisal");
        float min = Json.num(o, "size_min", DEFAULT.sizeMin, 0.05f, 5f);
        // The lower bound and the default for max are both min, so max is never below min. For
        // example, size_min 1.5 with no size_max gives a band of 1.5 to 1.5.
        float max = Json.num(o, "size_max", Math.max(min, DEFAULT.sizeMax), min, 5f);
        return new Appraisal(min, max,
            Json.num(o, "quality_mean", DEFAULT.qualityMean, 0f, 1f),
            Json.num(o, "quality_spread", DEFAULT.qualitySpread, 0f, 1f),
            Json.num(o, "inclusions_mean", DEFAULT.inclusionsMean, 0f, 1f),
            Json.num(o, "inclusions_spread", DEFAULT.inclusionsSpread, 0f, 1f));
    }

    public Roll roll(RandomSource random)
    {
        // Triangular tilt toward the middle of the size band: extremes are possible but rare.
        float size = Mth.m_14179_((random.m_188501_() + random.m_188501_()) / 2f, sizeMin, sizeMax);
        // The difference of two random floats peaks at 0 and spans -1 to 1, so the mean of 0.55
        // with a spread of 0.3 yields about 0.25 to 0.85. The 0.02 floor keeps natural quality
        // above zero, while inclusions may reach 0.
        float natural = Mth.m_14036_(qualityMean + (random.m_188501_() - random.m_188501_()) * qualitySpread, 0.02f, 1f);
        float inclusions = Mth.m_14036_(inclusionsMean + (random.m_188501_() - random.m_188501_()) * inclusionsSpread, 0f, 1f);
        return new Roll(size, natural, inclusions);
    }
}
