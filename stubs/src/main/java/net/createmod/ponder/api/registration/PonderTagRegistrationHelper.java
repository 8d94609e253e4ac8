// Stand-in for net.createmod.ponder.api.registration.PonderTagRegistrationHelper (Ponder): plain working replacement.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

/** Registers tags and files components (by key T) under them. */
public interface PonderTagRegistrationHelper<T> {
    TagBuilder registerTag(ResourceLocation location);

    /** A tag under the plugin's namespace. */
    TagBuilder registerTag(String id);

    MultiTagBuilder.Tag<T> addToTag(ResourceLocation tag);
}
