// Stand-in for net.minecraft.client.resources.language.LanguageManager (Minecraft 1.20.1): the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    /** getSelected. */
    public String m_264236_() {
        return selected;
    }

}
