// Stand-in for net.minecraft.sounds.SoundEvent (Minecraft 1.20.1): plain working replacement (an id; no audio).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    /**
     * Stored but never read here: this stub has no range lookup, unlike the game's class, which
     * works out hearing distance from the range and flag.
     */
    private final float range;
    private final boolean fixedRange;

    private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
        this.location = location; this.range = range; this.fixedRange = fixedRange;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id, 16.0F, false); }
    /** getLocation */
    public ResourceLocation m_11660_() { return location; }
    public ResourceLocation getLocation() { return location; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
