// Stand-in for com.selradex.immersivesmithing.material.RecyclingValue (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.material;

import net.minecraft.resources.ResourceLocation;

/** What an item melts back into: metal units of a family, with a note of where the value came from. */
public record RecyclingValue(ResourceLocation family, int units, String source) {
}
