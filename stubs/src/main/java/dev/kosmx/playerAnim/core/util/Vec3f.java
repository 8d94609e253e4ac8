// Stand-in for dev.kosmx.playerAnim.core.util.Vec3f (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.core.util;

/** An immutable float vector. */
public final class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);

    private final float x, y, z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }

    public Vec3f add(Vec3f other) {
        return new Vec3f(x + other.x, y + other.y, z + other.z);
    }

    public Vec3f scale(float f) {
        return new Vec3f(x * f, y * f, z * f);
    }

    /** From this towards other by t (0 gives this, 1 gives other). */
    public Vec3f lerp(Vec3f other, float t) {
        return new Vec3f(x + (other.x - x) * t, y + (other.y - y) * t, z + (other.z - z) * t);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3f v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(x) * 961 + Float.hashCode(y) * 31 + Float.hashCode(z);
    }

    @Override
    public String toString() {
        return "Vec3f[" + x + ", " + y + ", " + z + "]";
    }
}
