// Stand-in for net.minecraft.util.RandomSource (Minecraft 1.20.1): plain working replacement.
package net.minecraft.util;

/**
 * Every factory here, including the thread-local and the thread-safe one, gives the same
 * java.util.Random-backed Legacy class, where Minecraft returns distinct single-threaded and
 * thread-safe source types.
 */
public interface RandomSource {
    /** create(): a randomly seeded source */
    static RandomSource m_216327_() { return new Legacy(System.nanoTime() ^ Double.doubleToLongBits(Math.random())); }
    /** create(seed) */
    static RandomSource m_216335_(long seed) { return new Legacy(seed); }
    /** createNewThreadLocalInstance */
    static RandomSource m_216343_() { return m_216327_(); }
    /** createThreadSafe */
    static RandomSource m_216337_() { return m_216327_(); }
    static RandomSource create() { return m_216327_(); }
    static RandomSource create(long seed) { return m_216335_(seed); }

    /** fork */ RandomSource m_213769_();
    /** setSeed */ void m_188584_(long seed);
    /** nextInt */ int m_188502_();
    /** nextInt(bound) */ int m_188503_(int bound);
    /** nextLong */ long m_188505_();
    /** nextBoolean */ boolean m_188499_();
    /** nextFloat */ float m_188501_();
    /** nextDouble */ double m_188500_();
    /** nextGaussian */ double m_188583_();
    /** nextIntBetweenInclusive */
    default int m_216332_(int min, int max) { return m_188503_(max - min + 1) + min; }
    /** nextInt(min, max): max exclusive */
    default int m_216339_(int min, int max) {
        if (min >= max) throw new IllegalArgumentException("bound - origin is non positive");
        return min + m_188503_(max - min);
    }
    /** triangle */
    default double m_216328_(double center, double spread) { return center + spread * (m_188500_() - m_188500_()); }
    /** consumeCount */
    default void m_190110_(int n) { for (int i = 0; i < n; i++) m_188502_(); }

    /** Plain java.util.Random-compatible linear congruential source (synchronized). */
    class Legacy implements RandomSource {
        /**
         * Every call goes to a java.util.Random, which tolerates use from several threads;
         * Minecraft's LegacyRandomSource instead throws when it detects concurrent access.
         */
        private final java.util.Random random;
        public Legacy(long seed) { random = new java.util.Random(seed); }
        @Override public RandomSource m_213769_() { return new Legacy(random.nextLong()); }
        @Override public synchronized void m_188584_(long seed) { random.setSeed(seed); }
        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            return random.nextInt(bound);
        }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
