package com.selradex.immersivejewelry.integration;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.integration.curios.CuriosIntegration;
import com.selradex.immersivejewelry.integration.smithing.SmithingIntegration;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;

/**
 * Compatibility switchboard: one entry point, every optional-mod symbol quarantined
 * behind a {@link ModList} question.
 */
public final class Integrations {

    public static final String SMITHING = "immersive_smithing";
    public static final String CURIOS = "curios";

    private static boolean smithingActive;
    private static boolean curiosActive;

    /**
     * Constructor time. Activates the smithing integration when the mod is present and
     * enabled in the config.
     */
    public static void init(IEventBus modBus) {
        // Activation is decided once, here; smithingActive stays fixed afterwards even if the
        // config value later changes.
        if (smithingLoaded()) {
            smithingActive = true;
            SmithingIntegration.init(modBus);
            ImmersiveJewelry.LOGGER.info("Immersive Smithing integration active: jewelry blanks are forged");
        }
    }

    public static void commonSetup() {
        // Runs only if init activated the integration, so setup is never run for a mod that init
        // skipped.
        if (smithingActive) {
            SmithingIntegration.commonSetup();
        }
    }

    /**
     * Curios classes are touched only after {@link ModList} confirms the mod; repeated
     * calls do nothing.
     */
    public static void enableCurios() {
        if (curiosActive || !ModList.get().isLoaded(CURIOS)) {
            return;
        }
        curiosActive = true;
        CuriosIntegration.init();
    }

    public static boolean smithingLoaded() {
        // A null ModList yields false instead of throwing, so this can be asked before the mod
        // list exists.
        return ModList.get() != null && ModList.get().isLoaded(SMITHING)
                && CommonConfig.get(CommonConfig.ENABLE_SMITHING_INTEGRATION);
    }

    public static boolean smithingActive() {
        return smithingActive;
    }

    public static boolean curiosActive() {
        return curiosActive;
    }

    private Integrations() {
    }
}
