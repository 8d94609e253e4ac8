// Stand-in for Ponder's particle emitter of scene effects (net.createmod.ponder.api.scene): plain working replacement.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.api.level.PonderLevel;

/** Spawns one particle at a point of the scene's level. */
@FunctionalInterface
public interface ParticleEmitter {
    void create(PonderLevel world, double x, double y, double z);
}
