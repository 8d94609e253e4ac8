// Stand-in for vazkii.patchouli.api.PatchouliAPI (Patchouli 1.20.1): plain working replacement.
package vazkii.patchouli.api;

public final class PatchouliAPI {
    public static final ClasspathPatchouliAPI INSTANCE = new ClasspathPatchouliAPI();

    private PatchouliAPI() {}

    /**
     * Always returns the fixed INSTANCE, unlike Patchouli, which loads its implementation on the
     * first call.
     */
    public static IPatchouliAPI get() {
        return INSTANCE;
    }
}
