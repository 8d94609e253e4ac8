// Stand-in for net.minecraftforge.fml.DistExecutor (Forge 1.20.1): plain working replacement.
// Runs code for the physical side, FMLEnvironment.dist (CLIENT here).
package net.minecraftforge.fml;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor {
    private DistExecutor() {
    }

    public interface SafeRunnable extends Runnable, java.io.Serializable {
    }

    public interface SafeCallable<T> extends Callable<T>, java.io.Serializable {
    }

    public interface SafeSupplier<T> extends Supplier<T>, java.io.Serializable {
    }

    /**
     * Only unsafeRunWhenOn is here; Forge also offers runForDist and the safe variants.
     */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) toRun.get().run();
    }





}
