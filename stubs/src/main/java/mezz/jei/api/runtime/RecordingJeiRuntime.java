// Stand-in for JEI's runtime (JEI 15, Forge 1.20.1): the object a host hands to IModPlugin.onRuntimeAvailable.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.helpers.PlainJeiHelpers;
import org.lwjgl.glfw.GLFW;

/** Runtime with a recording recipes screen and JEI's default show-recipe (R) and show-uses (U) keys. */
public class RecordingJeiRuntime implements IJeiRuntime, IJeiKeyMappings {
    private final IJeiHelpers helpers;
    private final RecordingRecipesGui recipesGui = new RecordingRecipesGui();
    private final PlainKeyMapping showRecipe = new PlainKeyMapping(GLFW.GLFW_KEY_R);
    private final PlainKeyMapping showUses = new PlainKeyMapping(GLFW.GLFW_KEY_U);

    public RecordingJeiRuntime() {
        this(new PlainJeiHelpers());
    }

    public RecordingJeiRuntime(IJeiHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public RecordingRecipesGui getRecipesGui() {
        return recipesGui;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    @Override
    public IJeiKeyMappings getKeyMappings() {
        return this;
    }

    @Override
    public PlainKeyMapping getShowRecipe() {
        return showRecipe;
    }

    @Override
    public PlainKeyMapping getShowUses() {
        return showUses;
    }
}
