// Stand-in for net.createmod.ponder.api.registration.PonderSceneRegistrationHelper (Ponder): plain working replacement.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

/** Files storyboards under components (items, by key T). */
public interface PonderSceneRegistrationHelper<T> {
    MultiSceneBuilder forComponents(Iterable<? extends T> components);

    /** One storyboard for one component; the structure path is under the plugin's namespace. */
    void addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags);
}
