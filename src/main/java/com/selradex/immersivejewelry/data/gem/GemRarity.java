package com.selradex.immersivejewelry.data.gem;

import java.util.Locale;

/**
 * Gem rarity tier with a relative loot weight (higher = more likely) and a trade level.
 */
public enum GemRarity
{
    /**
     * The weights sum to 23. With all four tiers in one pool, COMMON is drawn 12/23 of the time
     * and EPIC 1/23.
     */
    COMMON(12, 1),
    UNCOMMON(7, 2),
    RARE(3, 3),
    EPIC(1, 4);

    private final int lootWeight;
    private final int tradeLevel;

    GemRarity(int lootWeight, int tradeLevel)
    {
        this.lootWeight = lootWeight;
        this.tradeLevel = tradeLevel;
    }

    public int lootWeight() { return this.lootWeight; }

    /** The trade level for this rarity (1–4). */
    public int tradeLevel() { return this.tradeLevel; }

    public static GemRarity byId(String id)
    {
        for (GemRarity r : values())
        {
            // Matching is exact against the lower-case name, so "Rare" or any unknown id falls
            // back to COMMON.
            if (r.name().toLowerCase(Locale.ROOT).equals(id)) return r;
        }
        return COMMON;
    }
}
