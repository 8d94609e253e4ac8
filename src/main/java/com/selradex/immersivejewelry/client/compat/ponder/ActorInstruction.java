/*
 * Defines the Ponder instruction that fades a JewelerActor into the scene over a given number of
 * ticks from one side, typed so it only targets JewelerActor elements.
 */
package com.selradex.immersivejewelry.client.compat.ponder;

import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.minecraft.core.Direction;

/** Fades the demonstrator into the scene from the given side. */
final class ActorInstruction extends FadeIntoSceneInstruction<JewelerActor> {

    ActorInstruction(final int ticks, final Direction from, final JewelerActor actor) {
        super(ticks, from, actor);
    }

    @Override
    protected Class<JewelerActor> getElementClass() {
        return JewelerActor.class;
    }
}
