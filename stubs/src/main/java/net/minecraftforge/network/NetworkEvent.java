// Stand-in for net.minecraftforge.network.NetworkEvent (Forge 1.20.1): the handler context part.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.util.thread.EffectiveSide;
import org.jetbrains.annotations.Nullable;

public class NetworkEvent extends Event {
    /**
     * What a message handler learns about its delivery. Delivery already runs on the receiving
     * side, so enqueueWork runs the work at once (on that side).
     */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The sending player for a server-bound message; null for client-bound ones. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }


        /**
         * Returns an already completed future, unlike Forge, whose future completes only after the
         * main thread has run the queued work.
         */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            EffectiveSide.runOn(direction.getReceptionSide(), runnable);
            return CompletableFuture.completedFuture(null);
        }
    }
}
