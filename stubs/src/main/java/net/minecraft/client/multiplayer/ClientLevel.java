// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.20.1): plain working replacement.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private RecipeManager recipeManager = new RecipeManager();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    /** The client's copy of the recipes; the host replaces it when recipes are synced. */
    @Override public RecipeManager m_7465_() { return recipeManager; }
    public void setRecipeManager(RecipeManager recipeManager) { this.recipeManager = recipeManager; }

    @Override public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /** addParticle: the client's particle engine makes it with the registered provider. */
    @Override public void m_7106_(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
                                  double vx, double vy, double vz) {
        // Goes straight to the particle engine, unlike vanilla, which passes it through the level
        // renderer and may drop it by distance or particle setting.
        net.minecraft.client.Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, vx, vy, vz);
    }

}
