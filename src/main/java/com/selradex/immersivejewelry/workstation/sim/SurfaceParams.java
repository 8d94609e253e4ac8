/*
 * Builds, from a seed, the fixed per-piece grid description that SurfaceSim reads: which cells are
 * raised, which cells must be worked, and the gain constants. create draws the rib spacing and,
 * for repair, the start column of a contiguous band from one Random, so the same mode, seed and
 * arguments give the same layout. save packs both masks as byte arrays; load unpacks them to CELLS
 * entries, clamps the numeric fields and restores a full target mask if the stored one is empty.
 */
package com.selradex.immersivejewelry.workstation.sim;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Deterministic parameters of a full-surface finishing piece, derived from
 * the component seed. The grid is 24 columns around by 6 rows along the ring
 * (cell centers at u = i/24, v = j/5).
 *
 * <p>high: the rib pattern plus the two rim rows. target: cells that need
 * treatment at all; a repair treats only a localized band of columns.
 */
public record SurfaceParams(Mode mode, boolean[] high, boolean[] target,
                            float rate, float stroke, float threshold) {

    /**
     * Written into saved tags; load does not read it back.
     */
    public static final int VERSION = 1;
    public static final int U = 24;
    public static final int V = 6;
    /**
     * 144 cells indexed u * V + v, so the six rows of one column sit next to each other.
     */
    public static final int CELLS = U * V;

    /** Tool IDs matched against the sample's aux value. */
    public static final int TOOL_CLOTH = 3;
    public static final int TOOL_BURNISHER = 4;
    public static final int TOOL_BRUSH = 5;

    /**
     * The mode picks the gain formula in SurfaceSim.rub and, through tool and phases, the expected
     * tool and the number of passes.
     */
    public enum Mode {
        POLISH, BURNISH, PATINA, REPAIR;

        public static Mode forFinish(String visualProfile) {
            // Any profile not listed falls to POLISH, and REPAIR is never returned here; a null
            // profile throws from the string switch.
            return switch (visualProfile) {
                case "burnished", "satin", "brushed" -> BURNISH;
                case "antique", "patina", "oxidized" -> PATINA;
                default -> POLISH;
            };
        }

        /** Tool this pass expects for the given phase (patina brushes, then rubs). */
        public int tool(int phase) {
            return switch (this) {
                case POLISH -> TOOL_CLOTH;
                case BURNISH, REPAIR -> TOOL_BURNISHER;
                case PATINA -> phase == 0 ? TOOL_BRUSH : TOOL_CLOTH;
            };
        }

        /**
         * Only PATINA runs two phases; SurfaceSim uses this to decide whether a finished phase
         * advances and to clamp a loaded phase.
         */
        public int phases() {
            return this == PATINA ? 2 : 1;
        }
    }

    public static SurfaceParams create(Mode mode, long seed, float targetFraction,
                                       float timeScale, boolean gentler) {
        Random random = new Random(seed ^ 0x5DEECE66DL);

        boolean[] high = new boolean[CELLS];
        // Rib spacing is 3, 4 or 5 columns; column 0 is always a rib because 0 % n is 0.
        int ridgeEvery = 3 + random.nextInt(3);
        for (int u = 0; u < U; u++) {
            for (int v = 0; v < V; v++) {
                // Rows 0 and V-1 are raised in every column, interior rows only in rib columns;
                // with spacing 4, columns 0, 4, ..., 20 are raised top to bottom.
                high[u * V + v] = v == 0 || v == V - 1 || (u % ridgeEvery == 0 && v > 0 && v < V - 1);
            }
        }

        boolean[] target = new boolean[CELLS];
        if (mode == Mode.REPAIR) {
            // Example: fraction 0.5 gives round(144 * 0.5 * 0.5) = 36 cells, six whole columns;
            // the fraction floor 0.15 gives 11 cells, and even fraction 1 marks only 72.
            float frac = Mth.m_14036_(targetFraction, 0.15f, 1f);
            int count = Mth.m_14045_(Math.round(CELLS * frac * 0.5f), 8, CELLS);
            int u0 = random.nextInt(U);
            int filled = 0;
            // Fills columns from u0 onward row by row, wrapping past column 23 to 0; the last
            // column may be partial, e.g. 11 cells fill column u0 and rows 0..4 of the next.
            for (int du = 0; filled < count; du++) {
                for (int v = 0; v < V && filled < count; v++, filled++) {
                    target[((u0 + du) % U) * V + v] = true;
                }
            }
        } else {
            for (int i = 0; i < CELLS; i++) {
                target[i] = true;
            }
        }

        // A larger timeScale or gentler lowers both rate and stroke: scale 2 gives rate 11 and
        // stroke 0.225, and over the allowed span rate runs from 88 down to 4.4.
        float scale = Mth.m_14036_(timeScale, 0.25f, 4f) * (gentler ? 1.25f : 1f);
        return new SurfaceParams(mode, high, target,
                22f / scale,
                0.45f / scale,
                0.88f);
    }

    /**
     * Counts the mask as stored, without the patina raised-cell filter SurfaceSim applies in phase
     * two.
     */
    public int targetCount() {
        int n = 0;
        for (boolean b : target) {
            if (b) {
                n++;
            }
        }
        return n;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("V", VERSION);
        // Stored by enum name so load can restore it with valueOf.
        tag.m_128359_("Mode", mode.name());
        tag.m_128382_("High", pack(high));
        tag.m_128382_("Target", pack(target));
        tag.m_128350_("Rate", rate);
        tag.m_128350_("Stroke", stroke);
        tag.m_128350_("Threshold", threshold);
        return tag;
    }

    public static SurfaceParams load(CompoundTag tag) {
        Mode mode;
        try {
            // A name valueOf does not recognize falls back to POLISH.
            mode = Mode.valueOf(tag.m_128461_("Mode"));
        } catch (IllegalArgumentException ex) {
            mode = Mode.POLISH;
        }
        boolean[] target = unpack(tag.m_128463_("Target"));
        boolean any = false;
        for (boolean b : target) {
            any |= b;
        }
        // An all-false mask would leave SurfaceSim with no counted cells, making progress read 1,
        // so it is replaced by the full non-repair layout.
        if (!any) {
            Arrays.fill(target, true);
        }
        // Numeric fields are forced finite into fixed ranges, so a bad tag cannot give a zero rate
        // or a threshold below 0.3; the High mask is taken as stored.
        return new SurfaceParams(mode,
                unpack(tag.m_128463_("High")),
                target,
                SimIO.finite(tag.m_128457_("Rate"), 1f, 200f),
                SimIO.finite(tag.m_128457_("Stroke"), 0.02f, 4f),
                SimIO.finite(tag.m_128457_("Threshold"), 0.3f, 1f));
    }

    /**
     * One byte per cell, 1 or 0; the input must hold at least CELLS entries.
     */
    private static byte[] pack(boolean[] cells) {
        byte[] out = new byte[CELLS];
        for (int i = 0; i < CELLS; i++) {
            out[i] = (byte) (cells[i] ? 1 : 0);
        }
        return out;
    }

    private static boolean[] unpack(byte[] raw) {
        boolean[] out = new boolean[CELLS];
        // Shorter input leaves trailing cells false, and bytes past CELLS are ignored.
        for (int i = 0; i < CELLS && i < raw.length; i++) {
            out[i] = raw[i] != 0;
        }
        return out;
    }
}
