// Stand-in for mezz.jei.api.runtime.IJeiKeyMapping (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.runtime;

import com.mojang.blaze3d.platform.InputConstants;

public interface IJeiKeyMapping {
    boolean isActiveAndMatches(InputConstants.Key key);
}
