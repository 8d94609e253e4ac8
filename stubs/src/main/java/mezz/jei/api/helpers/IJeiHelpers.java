// Stand-in for mezz.jei.api.helpers.IJeiHelpers (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();

    IFocusFactory getFocusFactory();
}
