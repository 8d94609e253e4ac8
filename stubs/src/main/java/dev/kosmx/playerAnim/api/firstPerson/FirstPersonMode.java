// Stand-in for dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api.firstPerson;

/** How an animation shows in first person. */
public enum FirstPersonMode {
    NONE, VANILLA, THIRD_PERSON_MODEL, DISABLED
}
