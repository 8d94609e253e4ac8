// Stand-in for net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    @Nullable private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        // A null tag is kept as null here, while vanilla calls isEmpty() on the tag and so throws
        // on null.
        this.tag = tag == null || tag.m_128456_() ? null : tag;
    }

    public ClientboundBlockEntityDataPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.type = BuiltInRegistries.f_257049_.m_7745_(buf.m_130281_());
        this.tag = buf.m_130260_();
    }

    /** create(blockEntity, tagMaker) */
    public static ClientboundBlockEntityDataPacket m_195642_(BlockEntity be, Function<BlockEntity, CompoundTag> tagMaker) {
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.m_58903_(), tagMaker.apply(be));
    }
    /** create(blockEntity): from its update tag */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) { return m_195642_(be, BlockEntity::m_5995_); }

    @Override public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130085_(BuiltInRegistries.f_257049_.m_7981_(type));
        buf.m_130079_(tag);
    }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_5547_(this); }

    /** getPos */ public BlockPos m_131704_() { return pos; }
    /** getType */ public BlockEntityType<?> m_195648_() { return type; }
    /** getTag */ @Nullable public CompoundTag m_131708_() { return tag; }
}
