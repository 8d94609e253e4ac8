// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin (Minecraft 1.20.1): default skin locations.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

    /** getDefaultSkin(). */
    public static ResourceLocation m_118626_() {
        return STEVE;
    }


}
