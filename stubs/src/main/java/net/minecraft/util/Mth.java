// Stand-in for net.minecraft.util.Mth (Minecraft 1.20.1): plain working replacement.
package net.minecraft.util;

/**
 * Sine, cosine and atan2 here call java.lang.Math directly and give exact results, whereas the
 * game's Mth reads sine and cosine from a precomputed lookup table and works out atan2 with its
 * own table-based approximation, so results can differ slightly from the game's in their last
 * digits.
 */
public final class Mth {
    private Mth() {}
    public static final float f_13994_ = (float) Math.PI;
    public static final float f_144830_ = (float) (Math.PI / 2);
    public static final float f_13996_ = (float) (Math.PI * 2);
    public static final float f_144842_ = (float) (Math.PI / 180.0);
    public static final float f_144843_ = 1.0E-5F;

    /** sin */ public static float m_14031_(float v) { return (float) Math.sin(v); }
    /** cos */ public static float m_14089_(float v) { return (float) Math.cos(v); }
    /** sqrt */ public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    /** floor(float) */ public static int m_14143_(float v) { return (int) Math.floor(v); }
    /** floor(double) */ public static int m_14107_(double v) { return (int) Math.floor(v); }
    /** lfloor */ public static long m_14134_(double v) { return (long) Math.floor(v); }
    /** ceil(float) */ public static int m_14167_(float v) { return (int) Math.ceil(v); }
    /** ceil(double) */ public static int m_14165_(double v) { return (int) Math.ceil(v); }
    /** abs */ public static float m_14154_(float v) { return Math.abs(v); }
    /** clamp(int) */ public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    /** clamp(float) */ public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp(double) */ public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    /** clamp(long) */ public static long m_14053_(long v, long min, long max) { return v < min ? min : Math.min(v, max); }
    public static int clamp(int v, int min, int max) { return m_14045_(v, min, max); }
    public static float clamp(float v, float min, float max) { return m_14036_(v, min, max); }
    public static double clamp(double v, double min, double max) { return m_14008_(v, min, max); }
    public static long clamp(long v, long min, long max) { return m_14053_(v, min, max); }
    /** clampedLerp */ public static double m_14085_(double a, double b, double t) { return t < 0 ? a : t > 1 ? b : m_14139_(t, a, b); }
    /** lerp(float) */ public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** lerp(double) */ public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float v) {
        float f = v % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
    /** degreesDifference */ public static float m_14118_(float a, float b) { return m_14177_(b - a); }
    /** square */ public static float m_144952_(float v) { return v * v; }
    /** square(double) */ public static double m_144952_(double v) { return v * v; }
    /** positiveModulo(int) */ public static int m_14100_(int a, int b) { return Math.floorMod(a, b); }
    /** positiveModulo(float) */ public static float m_14091_(float a, float b) { return (a % b + b) % b; }
    /** frac */ public static float m_14187_(float v) { return v - m_14143_(v); }
    /** equal */ public static boolean m_14033_(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }
    /** sign */ public static int m_14205_(double v) { return v == 0 ? 0 : v > 0 ? 1 : -1; }
    /** color(r, g, b) */ public static int m_14159_(float r, float g, float b) { return m_14169_(m_14143_(r * 255.0F), m_14143_(g * 255.0F), m_14143_(b * 255.0F)); }
    public static int m_14169_(int r, int g, int b) { return (r << 8 | g) << 8 | b; }
    /** inverseLerp */ public static double m_14112_(double v, double a, double b) { return (v - a) / (b - a); }
    /** inverseLerp(float) */ public static float m_184655_(float v, float a, float b) { return (v - a) / (b - a); }
    /** map */ public static float m_184631_(float v, float a0, float a1, float b0, float b1) { return m_14179_(m_184655_(v, a0, a1), b0, b1); }
    /** nextInt(random, min, max): inclusive bounds. */
    public static int m_216271_(RandomSource r, int min, int max) { return min >= max ? min : r.m_188503_(max - min + 1) + min; }
    /** nextFloat(random, min, max) */
    public static float m_216283_(RandomSource r, float min, float max) { return min >= max ? min : r.m_188501_() * (max - min) + min; }
    /** atan2 */ public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** invSqrt */ public static float m_14195_(float v) { return (float) (1.0 / Math.sqrt(v)); }
    /** length */ public static double m_184645_(double x, double y) { return Math.sqrt(x * x + y * y); }
}
