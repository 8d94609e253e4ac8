package com.selradex.immersivejewelry.equipment.builtin;

import com.selradex.immersivejewelry.ImmersiveJewelry;

import net.minecraft.resources.ResourceLocation;

/** Kinds of built-in jewelry slot; {@code LAYOUT} maps slot indices to them. */
public enum SlotType {

    RING("ring", 2),
    NECKLACE("necklace", 1),
    BRACELET("bracelet", 1),
    HEAD("head", 1);

    /**
     * Must equal LAYOUT's length and the sum of the counts: 2 + 1 + 1 + 1 = 5.
     */
    public static final int TOTAL = 5;

    private static final SlotType[] LAYOUT = {RING, RING, NECKLACE, BRACELET, HEAD};

    private final String id;
    private final int count;

    SlotType(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String id() {
        return id;
    }

    public int count() {
        return count;
    }

    /** Background icon for an empty slot of this type. */
    public ResourceLocation icon() {
        return ImmersiveJewelry.id("slot/empty_" + id);
    }

    public static SlotType forIndex(int index) {
        // Indices outside 0–4 map to the nearest end instead of throwing.
        return LAYOUT[Math.max(0, Math.min(LAYOUT.length - 1, index))];
    }
}
