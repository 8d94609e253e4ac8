/*
 * Keeps the workstation's recipe lookup in step with JEI's runtime. When the runtime arrives, it
 * installs a callback that turns JEI's show-recipe and show-uses keys into recipe views for a
 * stack; when the runtime goes, it removes the callback. The first arrival also registers JEI's
 * recipe screen as a workstation child screen while the player is at a station.
 */
package com.selradex.immersivejewelry.client.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

import org.jetbrains.annotations.Nullable;

/** Registers the JEI runtime and bridges its show-recipe/show-uses keys into the workstation. */
final class StationLookups {
    /**
     * Set once and never reset, so the child screen rule is registered at most once however often
     * the runtime restarts.
     */
    private static boolean childScreenRegistered;

    static void runtime(@Nullable IJeiRuntime runtime) {
        if (runtime == null) {
            WorkstationClient.setRecipeLookup(null);
            return;
        }
        registerChildScreen();
        IJeiKeyMappings keys = runtime.getKeyMappings();
        var focuses = runtime.getJeiHelpers().getFocusFactory();
        WorkstationClient.setRecipeLookup((key, scan, stack) -> {
            InputConstants.Key input = InputConstants.m_84827_(key, scan);
            // Show-recipe is checked first, so if both mappings match, the view lists recipes
            // producing the stack (OUTPUT focus); show-uses lists recipes that consume it.
            RecipeIngredientRole role =
                    keys.getShowRecipe().isActiveAndMatches(input) ? RecipeIngredientRole.OUTPUT
                    : keys.getShowUses().isActiveAndMatches(input) ? RecipeIngredientRole.INPUT : null;
            // False tells the workstation the key was not a JEI lookup.
            if (role == null) return false;
            runtime.getRecipesGui().show(focuses.createFocus(role, VanillaTypes.ITEM_STACK, stack));
            return true;
        });
    }

    /** Registers JEI's recipe GUI, opened while at a station, as a child screen of the workstation (once). */
    private static void registerChildScreen() {
        if (childScreenRegistered) return;
        childScreenRegistered = true;
        WorkstationClient.registerChildScreen(screen ->
                screen instanceof IRecipesGui && WorkstationClient.atStation());
    }

    private StationLookups() {}
}
