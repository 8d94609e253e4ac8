// Stand-in for snownee.jade.api.IJadeProvider (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
