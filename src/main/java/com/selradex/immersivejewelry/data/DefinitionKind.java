package com.selradex.immersivejewelry.data;

/** The seven JSON-driven definition families, each backed by its own datapack folder. */
public enum DefinitionKind {
    /**
     * Each folder string is a datapack path under the mod namespace, and renaming one moves where
     * its files are read. The constant order also sets EnumMap iteration order.
     */
    FORMS("jewelry_forms"),
    CUTS("gem_cuts"),
    FINISHES("finishes"),
    METALS("metals"),
    TRAITS("traits"),
    GEMS("gems"),
    WORK_PROFILES("work_profiles");

    private final String folder;

    DefinitionKind(String folder) {
        this.folder = folder;
    }

    /** The folder segment (`gem_cuts`). */
    public String folder() {
        return folder;
    }

    /** The full datapack directory, mod-namespaced (`immersive_jewelry/gem_cuts`). */
    public String directory() {
        return "immersive_jewelry/" + folder;
    }
}
