// Stand-in for dev.kosmx.playerAnim.api.TransformType (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api;

/** Which transform of a body part is asked for. */
public enum TransformType {
    POSITION, ROTATION, SCALE, BEND
}
