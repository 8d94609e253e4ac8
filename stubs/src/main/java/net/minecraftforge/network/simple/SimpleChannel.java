// Stand-in for net.minecraftforge.network.simple.SimpleChannel (Forge 1.20.1): plain working replacement.
// Messages are kept by id with their encoder, decoder and handler. A send writes the id byte and
// the encoded message into a FriendlyByteBuf; the receiving side reads the id, decodes and calls
// the handler with a NetworkEvent.Context (see LocalConnection for who receives and when).
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    /** A registered message: id, type, direction (null = either), codec and handler. */
    public record MessageInfo<MSG>(int id, Class<MSG> type, @Nullable NetworkDirection direction,
                                   BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                                   BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Map<Integer, MessageInfo<?>> byId = new TreeMap<>();
    private final Map<Class<?>, MessageInfo<?>> byType = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public ResourceLocation getName() {
        return name;
    }


    /** The registered messages in id order. */
    public List<MessageInfo<?>> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(byId.values()));
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
                                      Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message id " + index + " out of range 0..255");
        if (byId.containsKey(index)) throw new IllegalArgumentException("Duplicate message id " + index + " on channel " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Duplicate message type " + messageType.getName() + " on channel " + name);
        MessageInfo<MSG> info = new MessageInfo<>(index, messageType, networkDirection.orElse(null), encoder, decoder, messageConsumer);
        byId.put(index, info);
        byType.put(messageType, info);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Sends a client-side message to the server, as the local client's player. */
    public <MSG> void sendToServer(MSG message) {
        MessageInfo<MSG> info = info(message);
        if (info.direction() != null && info.direction().getReceptionSide() != LogicalSide.SERVER) {
            LOGGER.error("Message {} is not server-bound on channel {}", message.getClass().getName(), name);
            return;
        }
        ServerPlayer sender = LocalConnection.clientServerPlayer();
        if (sender == null) {
            LOGGER.debug("Dropped {}: the client is not connected to a server", message.getClass().getSimpleName());
            return;
        }
        FriendlyByteBuf buf = encode(info, message);
        LocalConnection.deliver(LogicalSide.SERVER, () -> receive(buf, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Sends to the target; a client-bound message reaches the one local client at most once. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        if (target.getDirection().getReceptionSide() == LogicalSide.SERVER) {
            sendToServer(message);
            return;
        }
        MessageInfo<MSG> info = info(message);
        if (info.direction() != null && info.direction().getReceptionSide() != LogicalSide.CLIENT) {
            LOGGER.error("Message {} is not client-bound on channel {}", message.getClass().getName(), name);
            return;
        }
        boolean toClient = false;
        // A listed player who is not the local client's gets nothing here, whereas Forge sends a
        // packet over each listed player's own connection.
        for (ServerPlayer p : target.players()) {
            if (p != null && LocalConnection.isClientPlayer(p)) {
                toClient = true;
                break;
            }
        }
        if (!toClient) return;
        FriendlyByteBuf buf = encode(info, message);
        LocalConnection.deliver(LogicalSide.CLIENT, () -> receive(buf, NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <MSG> MessageInfo<MSG> info(MSG message) {
        MessageInfo<MSG> info = (MessageInfo<MSG>) byType.get(message.getClass());
        if (info == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " for channel " + name);
        return info;
    }

    private <MSG> FriendlyByteBuf encode(MessageInfo<MSG> info, MSG message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(info.id() & 0xFF);
        info.encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void receive(FriendlyByteBuf buf, NetworkDirection direction, @Nullable ServerPlayer sender) {
        int id = buf.readUnsignedByte();
        MessageInfo<MSG> info = (MessageInfo<MSG>) byId.get(id);
        if (info == null) {
            LOGGER.error("Received invalid discriminator byte {} on channel {}", id, name);
            return;
        }
        if (info.direction() != null && info.direction() != direction) {
            LOGGER.error("Received message {} in the wrong direction {} on channel {}", info.type().getSimpleName(), direction, name);
            return;
        }
        MSG msg = info.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        info.consumer().accept(msg, () -> context);
    }

    public static class MessageBuilder<MSG> {
        private final SimpleChannel channel;
        private final Class<MSG> type;
        private final int id;
        @Nullable
        private final NetworkDirection direction;
        private BiConsumer<MSG, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, MSG> decoder;
        private BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<MSG> type, int id, @Nullable NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the network thread and must enqueue world work itself. */
        public MessageBuilder<MSG> consumerNetworkThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        /** The handler runs as enqueued work on the receiving side's main thread. */
        public MessageBuilder<MSG> consumerMainThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            // Forge takes the encoder and decoder as optional; this stub throws when any of the
            // three is missing.
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.registerMessage(id, type, encoder, decoder, consumer, Optional.ofNullable(direction));
        }
    }
}
