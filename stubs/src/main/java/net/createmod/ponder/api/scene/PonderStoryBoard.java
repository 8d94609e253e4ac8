// Stand-in for net.createmod.ponder.api.scene.PonderStoryBoard (Ponder): plain working replacement.
package net.createmod.ponder.api.scene;

/** Writes a scene's script with the builder. */
@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
