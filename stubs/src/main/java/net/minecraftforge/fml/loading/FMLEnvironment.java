// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment (Forge 1.20.1): plain working replacement.
// The stand-in process is a physical client (single player: integrated server plus client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed here; Forge sets it at launch.
     */
    public static final Dist dist = Dist.CLIENT;
    public static final boolean production = false;
}
