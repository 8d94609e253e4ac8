/*
 * Provides the bounding and serialization helpers the workstation simulations share: float and int
 * clamps, a rate-limited approach step, NBT and network array codecs, and 12-bit analog
 * conversions. Readers size their output to the caller's expected length and clamp each entry, so
 * a stored or received array of the wrong length or with out-of-range values still yields a
 * fixed-size, bounded array. The wire readers reject a declared length above MAX_ARRAY before
 * reading any element.
 */
package com.selradex.immersivejewelry.workstation.sim;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Shared clamping, codecs, and safe array I/O for the workstation
 * simulations.
 */
public final class SimIO {

    /** Upper bound on any accepted wire array. */
    public static final int MAX_ARRAY = 160;

    /** Clamped finite value, non-finite input mapping to the lower bound. */
    public static float finite(float value, float min, float max) {
        // NaN and both infinities fall to min rather than to the nearer bound, so positive
        // infinity becomes min too.
        if (!Float.isFinite(value)) {
            return min;
        }
        // Example with range 0..1: -0.5 gives 0, 0.4 stays 0.4, and 3 gives 1.
        return value < min ? min : Math.min(value, max);
    }

    /** Clamped value. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Clamped integer. */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Approach toward goal by at most maxStep. */
    public static float approach(float from, float goal, float maxStep) {
        // From 0.2 toward 0.9 with step 0.06 gives 0.26; a goal within one step is returned
        // exactly, so the value lands on it without overshooting.
        if (goal > from + maxStep) {
            return from + maxStep;
        }
        if (goal < from - maxStep) {
            return from - maxStep;
        }
        return goal;
    }

    // ---- Float arrays -----------------------------------------------------

    public static void putFloats(CompoundTag tag, String key, float[] values) {
        // Values are stored as they are, including NaN or infinities; filtering happens on the
        // read side in getFloats.
        ListTag list = new ListTag();
        for (float v : values) {
            list.add(FloatTag.m_128566_(v));
        }
        tag.m_128365_(key, list);
    }

    public static float[] getFloats(CompoundTag tag, String key, int size, float fallback,
                                    float min, float max) {
        float[] out = new float[size];
        // 5 is the float tag type
        ListTag list = tag.m_128437_(key, 5);
        for (int i = 0; i < size; i++) {
            // The result always has length size: with size 3 and two stored entries, index 2 takes
            // fallback; extra stored entries are ignored, and stored ones are forced finite within
            // min..max.
            out[i] = i < list.size() ? SimIO.finite(list.m_128775_(i), min, max) : fallback;
        }
        return out;
    }

    public static void putInts(CompoundTag tag, String key, int[] values) {
        // Storing a clone keeps later changes to the caller's array out of the tag.
        tag.m_128385_(key, values.clone());
    }

    public static int[] getInts(CompoundTag tag, String key, int size, int fallback, int min, int max) {
        int[] raw = tag.m_128465_(key);
        int[] out = new int[size];
        for (int i = 0; i < size; i++) {
            // Same sizing rule as getFloats: indexes past raw.length take fallback and the others
            // are clamped.
            out[i] = i < raw.length ? SimIO.clamp(raw[i], min, max) : fallback;
        }
        return out;
    }

    // ---- Wire arrays ------------------------------------------------------

    public static void writeFloats(FriendlyByteBuf buf, float[] values) {
        // The length prefix comes first so readFloats can bound-check it before reading the
        // elements.
        buf.m_130130_(values.length);
        for (float v : values) {
            buf.writeFloat(v);
        }
    }

    public static float[] readFloats(FriendlyByteBuf buf, int expected, float min, float max) {
        int n = buf.m_130242_();
        // A bad count is rejected before any element is read, so it cannot drive a long loop; the
        // output size comes from expected, not from n.
        if (n < 0 || n > MAX_ARRAY) {
            throw new IllegalArgumentException("array of " + n);
        }
        // A short array leaves zeros; entries beyond the expected size are
        // still read from the buffer and then dropped.
        float[] out = new float[expected];
        for (int i = 0; i < n; i++) {
            float v = buf.readFloat();
            if (i < expected) {
                out[i] = SimIO.finite(v, min, max);
            }
        }
        return out;
    }

    public static void writeInts(FriendlyByteBuf buf, int[] values) {
        buf.m_130130_(values.length);
        for (int v : values) {
            // Elements go through the same call as the prefix, matching readInts, which reads
            // count and elements with one call.
            buf.m_130130_(v);
        }
    }

    public static int[] readInts(FriendlyByteBuf buf, int expected, int min, int max) {
        int n = buf.m_130242_();
        // Same bound and sizing rules as readFloats; unsent slots stay zero rather than taking a
        // fallback, and zero may lie outside min..max.
        if (n < 0 || n > MAX_ARRAY) {
            throw new IllegalArgumentException("array of " + n);
        }
        int[] out = new int[expected];
        for (int i = 0; i < n; i++) {
            int v = buf.m_130242_();
            if (i < expected) {
                out[i] = SimIO.clamp(v, min, max);
            }
        }
        return out;
    }

    // ---- 12-bit analog codecs --------------------------------------------

    /** Signed axis: 0..4095 maps to -1..1. Clamped on read. */
    public static float signed12(int value) {
        // Example: 0 gives -1, 4095 gives 1, and 2048 gives about 0.00024, so the midpoint code is
        // not exactly zero.
        return (SimIO.clamp(value, 0, 4095) / 4095f) * 2f - 1f;
    }

    public static float unit12(int value) {
        return SimIO.clamp(value, 0, 4095) / 4095f;
    }

    public static int toSigned12(float value) {
        // Inverse of signed12 up to rounding: 0 becomes round(2047.5) = 2048, and -1 and 1 become
        // 0 and 4095.
        return SimIO.clamp(Math.round((SimIO.clamp(value, -1f, 1f) + 1f) * 0.5f * 4095f), 0, 4095);
    }

    public static int toUnit12(float value) {
        // Example: 0.5 becomes round(2047.5) = 2048, and inputs outside 0..1 saturate at 0 or
        // 4095.
        return SimIO.clamp(Math.round(SimIO.clamp(value, 0f, 1f) * 4095f), 0, 4095);
    }

    private SimIO() {
    }
}
