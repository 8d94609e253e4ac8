// Stand-in for JEI's key mapping implementation (JEI 15, Forge 1.20.1): a keyboard key bound by GLFW code.
package mezz.jei.api.runtime;

import com.mojang.blaze3d.platform.InputConstants;

/** Matches a keyboard key (InputConstants.Type.KEYSYM) with the bound GLFW key code; -1 is unbound. */
public class PlainKeyMapping implements IJeiKeyMapping {
    private int keyCode;

    public PlainKeyMapping(int keyCode) {
        this.keyCode = keyCode;
    }

    public int keyCode() {
        return keyCode;
    }


    @Override
    public boolean isActiveAndMatches(InputConstants.Key key) {
        // Unlike the Forge key mapping behind JEI's keys, this ignores modifier keys and conflict
        // context, and never matches mouse buttons.
        return keyCode != -1 && key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }
}
