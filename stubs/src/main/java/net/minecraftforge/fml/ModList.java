// Stand-in for net.minecraftforge.fml.ModList (Forge 1.20.1): plain working replacement.
// Loaded mods: immersive_jewelry, minecraft, forge, plus the integrated mods named by the system
// property "immersivejewelry.mods" (comma list; "none" for none). Default:
// jei,curios,jade,patchouli,ponder,geckolib,playeranimator,immersive_smithing.
package net.minecraftforge.fml;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    public static final String DEFAULT_MODS = "jei,curios,jade,patchouli,ponder,geckolib,playeranimator,immersive_smithing";
    private static ModList instance;

    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = Collections.unmodifiableSet(mods);
    }

    /**
     * Built on first use from the system property, where Forge's list holds the mods the loader
     * found in mod files.
     */
    public static synchronized ModList get() {
        if (instance == null) instance = fromProperty();
        return instance;
    }

    /** Host hook: re-reads the system property (e.g. after a test changed it). */
    public static synchronized void reset() {
        instance = null;
    }

    private static ModList fromProperty() {
        Set<String> set = new LinkedHashSet<>();
        set.add("immersive_jewelry");
        set.add("minecraft");
        set.add("forge");
        String prop = System.getProperty("immersivejewelry.mods", DEFAULT_MODS).trim();
        if (!prop.equalsIgnoreCase("none")) {
            for (String s : prop.split(",")) {
                if (!s.isBlank()) set.add(s.trim());
            }
        }
        return new ModList(set);
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }


    public int size() {
        return mods.size();
    }
}
