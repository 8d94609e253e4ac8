// Stand-in for net.createmod.catnip.math.Pointing (Catnip): plain working replacement.
package net.createmod.catnip.math;

/** Which way an on-screen hint points; the angle is its roll in degrees. */
public enum Pointing {
    UP(0), LEFT(270), DOWN(180), RIGHT(90);

    /**
     * Catnip's Pointing exposes this angle through getXRotation(), but this stub has no getter.
     */
    private final int xRotation;

    Pointing(int xRotation) {
        this.xRotation = xRotation;
    }

}
