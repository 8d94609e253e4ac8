// Stand-in for vazkii.patchouli.api.IPatchouliAPI (Patchouli 1.20.1): plain working replacement.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface IPatchouliAPI {
    void openBookGUI(ResourceLocation book);

    void openBookEntry(ResourceLocation book, ResourceLocation entry, int page);

    /** The book whose screen is open, or null. */
    @Nullable
    ResourceLocation getOpenBookGui();
}
