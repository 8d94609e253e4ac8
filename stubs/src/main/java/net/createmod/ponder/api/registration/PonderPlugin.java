// Stand-in for net.createmod.ponder.api.registration.PonderPlugin (Ponder): plain working replacement.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.resources.ResourceLocation;

/** A mod's Ponder content: scenes, tags and shared text, registered under its mod id. */
public interface PonderPlugin {
    String getModId();

    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
    }

    default void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
    }

    default void registerSharedText(SharedTextRegistrationHelper helper) {
    }

    /** Called each time a scene's level is restored (a scene starts or restarts). */
    default void onPonderLevelRestore(PonderLevel ponderLevel) {
    }
}
