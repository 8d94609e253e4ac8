// Stand-in for dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Makes a player's animation layer; registered factories run for every player. */
@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    @Nullable
    IAnimation invoke(AbstractClientPlayer player);

    /** The registered factories, with their layer id and priority. */
    final class FactoryHolder {
        public record Entry(@Nullable ResourceLocation id, int priority, PlayerAnimationFactory factory) {
        }

        private final List<Entry> factories = new ArrayList<>();

        FactoryHolder() {
        }

        /** id may be null: the layer is then not reachable through the associated data. */
        public synchronized void registerFactory(@Nullable ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }

        /** In priority order, lowest first (registration order among equal priorities). */
        public synchronized List<Entry> getFactories() {
            List<Entry> sorted = new ArrayList<>(factories);
            sorted.sort(Comparator.comparingInt(Entry::priority));
            return Collections.unmodifiableList(sorted);
        }
    }
}
