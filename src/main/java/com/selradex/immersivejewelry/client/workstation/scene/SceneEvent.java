package com.selradex.immersivejewelry.client.workstation.scene;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * What the scene reports about the pointer.
 */
public sealed interface SceneEvent {

    /** The hovered node changed; null when the cursor is over no node. */
    record Hover(@Nullable String node) implements SceneEvent {}

    /** A click on a node with the given mouse button. */
    record Click(String node, int button) implements SceneEvent {}

    /** One phase of a drag over a node, at the given point. */
    record Stroke(String node, Phase phase, int button, Vector3fc point) implements SceneEvent {
        /**
         * These are the phases a Stroke reports; every Stroke also carries the button and the
         * point.
         */
        public enum Phase {
            HOVER, START, MOVE, END
        }
    }
}
