// Stand-in for net.minecraftforge.api.distmarker.Dist (Forge 1.20.1): plain working replacement.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

}
