// Stand-in for net.createmod.ponder.api.registration.MultiSceneBuilder (Ponder): plain working replacement.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

/** Adds storyboards to every component it was made for. */
public interface MultiSceneBuilder {
    /** The structure is {@code <plugin namespace>:<schematicPath>}, read from {@code assets/<ns>/ponder/<path>.nbt}. */
    MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags);

    MultiSceneBuilder addStoryBoard(ResourceLocation schematicLocation, PonderStoryBoard storyBoard, ResourceLocation... tags);
}
