// Stand-in for net.minecraft.client.player.AbstractClientPlayer (Minecraft 1.20.1): a client-side player with its skin data.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel f_108547_;
    /**
     * Always "default" and the no-argument default skin here; vanilla reads both from the player's
     * connection info.
     */
    private String modelName = "default";
    private ResourceLocation skin = DefaultPlayerSkin.m_118626_();

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_108547_ = level;
    }

    /** getModelName: "default" or "slim". */
    public String m_108564_() {
        return modelName;
    }

    /** getSkinTextureLocation. */
    public ResourceLocation m_108560_() {
        return skin;
    }

}
