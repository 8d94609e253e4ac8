package com.selradex.immersivejewelry.data.cut;

public enum CutPattern
{
    /** Radial facets, as on round cuts. */
    RADIAL,
    /** Rectangular step rows, as on emerald cuts. */
    STEP,
    /** Near-flat dome, as on cabochons. */
    DOME;

    /**
     * Unknown or misspelled ids, and "radial" itself, fall back to RADIAL rather than failing.
     */
    public static CutPattern byId(String id)
    {
        return switch (id)
        {
            case "step" -> STEP;
            case "dome" -> DOME;
            default -> RADIAL;
        };
    }
}
