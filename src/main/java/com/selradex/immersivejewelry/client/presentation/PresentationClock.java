package com.selradex.immersivejewelry.client.presentation;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The presentation animation clock. Presentation elements read {@link #now} rather than the world's
 * game time, so another timebase can drive them.
 *
 * <p>Sources register a {@code Level -> OptionalDouble}; the first to answer for a level wins, and
 * with none answering the clock falls back to {@code gameTime + partialTick}.
 */
public final class PresentationClock {
    /**
     * Plain list, consulted in registration order, so the earliest registered source that answers
     * wins.
     */
    private static final List<Function<Level, OptionalDouble>> SOURCES = new ArrayList<>();

    public static void register(Function<Level, OptionalDouble> source) {
        SOURCES.add(source);
    }

    public static double now(@Nullable Level level, float partialTick) {
        if (level == null) {
            // A null level reads as time 0 and never counts as a preview.
            return 0;
        }
        for (Function<Level, OptionalDouble> source : SOURCES) {
            OptionalDouble time = source.apply(level);
            if (time.isPresent()) {
                return time.getAsDouble();
            }
        }
        // The fallback is game time plus the partial tick. For example, 1200 and 0.25 give
        // 1200.25.
        return (double) level.m_46467_() + partialTick;
    }

    public static double now(@Nullable Level level) {
        return now(level, Minecraft.m_91087_().m_91296_());
    }

    /** Whether a registered source supplies the time for this level. */
    public static boolean isPreview(@Nullable Level level) {
        if (level == null) {
            return false;
        }
        // This asks the sources the same way now does, so it is true exactly when now would take
        // its time from a source.
        for (Function<Level, OptionalDouble> source : SOURCES) {
            if (source.apply(level).isPresent()) {
                return true;
            }
        }
        return false;
    }

    private PresentationClock() {
    }
}
