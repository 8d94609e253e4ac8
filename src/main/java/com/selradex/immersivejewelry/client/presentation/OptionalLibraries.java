/*
 * Queries the mod list once, at class initialisation, for the ponder and playeranimator mods. It
 * then returns the stored answers on every call.
 */
package com.selradex.immersivejewelry.client.presentation;

import net.minecraftforge.fml.ModList;

/** Cached checks for the optional presentation libraries. */
public final class OptionalLibraries {
    private static final boolean PONDER = ModList.get().isLoaded("ponder");
    private static final boolean PLAYER_ANIMATOR = ModList.get().isLoaded("playeranimator");

    public static boolean ponder() { return PONDER; }

    /**
     * Body poses depend only on the playeranimator check.
     */
    public static boolean bodyPoses() { return PLAYER_ANIMATOR; }

    private OptionalLibraries() {
    }
}
