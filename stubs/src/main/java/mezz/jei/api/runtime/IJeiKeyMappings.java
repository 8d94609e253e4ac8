// Stand-in for mezz.jei.api.runtime.IJeiKeyMappings (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.runtime;

public interface IJeiKeyMappings {
    IJeiKeyMapping getShowRecipe();

    IJeiKeyMapping getShowUses();
}
