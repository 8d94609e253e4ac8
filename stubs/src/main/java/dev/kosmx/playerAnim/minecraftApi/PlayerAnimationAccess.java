// Stand-in for dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Each client player's animation data: made on first access by running every registered factory, whose
 * layers are kept by id and ticked in priority order ({@link #tickAll()} is the host's per-tick call).
 */
public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("player is null");
        }
        PlayerAssociatedAnimationData data = DATA.get(player);
        if (data == null) {
            data = new PlayerAssociatedAnimationData();
            DATA.put(player, data);
            for (PlayerAnimationFactory.FactoryHolder.Entry entry : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.getFactories()) {
                IAnimation animation = entry.factory().invoke(player);
                if (animation != null) {
                    data.layers.add(animation);
                    if (entry.id() != null) data.set(entry.id(), animation);
                }
            }
        }
        return data;
    }

    /** Ticks every player's layers once. */
    public static synchronized void tickAll() {
        for (PlayerAssociatedAnimationData data : new ArrayList<>(DATA.values())) {
            data.tick();
        }
    }

    /** The layers of one player, by id. */
    public static final class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> byId = new HashMap<>();
        private final List<IAnimation> layers = new ArrayList<>();

        @Nullable
        public IAnimation get(ResourceLocation id) {
            return byId.get(id);
        }

        public void set(ResourceLocation id, @Nullable IAnimation animation) {
            if (animation == null) {
                byId.remove(id);
            } else {
                byId.put(id, animation);
            }
        }

        /** The factory-made layers in priority order. */
        public List<IAnimation> layers() {
            return List.copyOf(layers);
        }

        public void tick() {
            for (IAnimation layer : layers) layer.tick();
        }
    }

    private PlayerAnimationAccess() {
    }
}
