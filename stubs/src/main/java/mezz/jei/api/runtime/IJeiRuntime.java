// Stand-in for mezz.jei.api.runtime.IJeiRuntime (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();

    IJeiKeyMappings getKeyMappings();
}
