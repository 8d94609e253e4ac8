/*
 * Builds the mod's single Forge SimpleChannel and gives each message class a wire id in the order
 * it is registered, starting at zero. Client-bound messages use a main-thread consumer, so their
 * handlers run on the game thread. Server-bound messages use a network-thread consumer, so their
 * handlers must queue their own work onto the server thread. Ids come from a running counter, so
 * adding, removing or reordering a registration shifts every later id; two of those ids are
 * checked against fixed constants. Both sides must register the same list before any message is
 * sent or received.
 */
package com.selradex.immersivejewelry.network;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.network.packet.KnownDesignsPacket;
import com.selradex.immersivejewelry.network.packet.OpenJewelrySlotsPacket;
import com.selradex.immersivejewelry.network.packet.StationEffectPacket;
import com.selradex.immersivejewelry.network.packet.StationNoticePacket;
import com.selradex.immersivejewelry.network.packet.SyncDefinitionsPacket;
import com.selradex.immersivejewelry.network.packet.SyncProfilePacket;
import com.selradex.immersivejewelry.network.packet.WorkClosePacket;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.network.packet.WorkInputPacket;
import com.selradex.immersivejewelry.network.packet.WorkLeasePacket;
import com.selradex.immersivejewelry.network.packet.WorkPrefsPacket;
import com.selradex.immersivejewelry.network.packet.WornAppearancePacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    // Client and server must report the same protocol version to connect.
    public static final String VERSION = "7";
    public static final ResourceLocation CHANNEL_NAME = ImmersiveJewelry.id("main");
    /**
     * The version supplier and both acceptance predicates compare against VERSION, so a peer that
     * reports any other version string is refused in either direction.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            CHANNEL_NAME, () -> VERSION, VERSION::equals, VERSION::equals);

    public static void register() {
        // Ids are handed out by post-increment: SyncDefinitionsPacket gets 0, SyncProfilePacket 1,
        // StationEffectPacket 2, StationNoticePacket 3, WorkLeasePacket 4, and so on up to
        // WorkClosePacket at 11.
        int id = 0;
        CHANNEL.messageBuilder(SyncDefinitionsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDefinitionsPacket::encode).decoder(SyncDefinitionsPacket::decode)
                .consumerMainThread(SyncDefinitionsPacket::handle).add();
        CHANNEL.messageBuilder(SyncProfilePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncProfilePacket::encode).decoder(SyncProfilePacket::decode)
                .consumerMainThread(SyncProfilePacket::handle).add();
        CHANNEL.messageBuilder(StationEffectPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StationEffectPacket::encode).decoder(StationEffectPacket::decode)
                .consumerMainThread(StationEffectPacket::handle).add();
        // After three registrations id is 3. If a message is added or removed above this point,
        // this check throws at startup instead of letting the notice message take a different id.
        if (id != NOTICE_INDEX) throw new IllegalStateException("station notices moved on the wire");
        CHANNEL.messageBuilder(StationNoticePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StationNoticePacket::encode).decoder(StationNoticePacket::decode)
                .consumerMainThread(StationNoticePacket::handle).add();
        // The notice message has just taken id 3, so id must be 4 here for the lease message to
        // land on LEASE_INDEX.
        if (id != LEASE_INDEX) throw new IllegalStateException("the lease moved on the wire");
        CHANNEL.messageBuilder(WorkLeasePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WorkLeasePacket::encode).decoder(WorkLeasePacket::decode)
                .consumerMainThread(WorkLeasePacket::handle).add();
        CHANNEL.messageBuilder(KnownDesignsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(KnownDesignsPacket::encode).decoder(KnownDesignsPacket::decode)
                .consumerMainThread(KnownDesignsPacket::handle).add();
        CHANNEL.messageBuilder(WornAppearancePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WornAppearancePacket::encode).decoder(WornAppearancePacket::decode)
                .consumerMainThread(WornAppearancePacket::handle).add();
        // Messages from here on go to the server. The network-thread consumer calls handle off the
        // server thread, so each of these handlers passes its work to enqueueWork and marks the
        // packet handled itself.
        CHANNEL.messageBuilder(OpenJewelrySlotsPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(OpenJewelrySlotsPacket::encode).decoder(OpenJewelrySlotsPacket::decode)
                .consumerNetworkThread(OpenJewelrySlotsPacket::handle).add();
        CHANNEL.messageBuilder(WorkInputPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(WorkInputPacket::encode).decoder(WorkInputPacket::decode)
                .consumerNetworkThread(WorkInputPacket::handle).add();
        CHANNEL.messageBuilder(WorkCommandPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(WorkCommandPacket::encode).decoder(WorkCommandPacket::decode)
                .consumerNetworkThread(WorkCommandPacket::handle).add();
        CHANNEL.messageBuilder(WorkPrefsPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(WorkPrefsPacket::encode).decoder(WorkPrefsPacket::decode)
                .consumerNetworkThread(WorkPrefsPacket::handle).add();
        CHANNEL.messageBuilder(WorkClosePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(WorkClosePacket::encode).decoder(WorkClosePacket::decode)
                .consumerNetworkThread(WorkClosePacket::handle).add();
    }

    private ModNetwork() {
    }

    // Wire ids of the station notice and lease messages; register() fails if
    // either ends up at a different id.
    public static final int NOTICE_INDEX = 3;
    public static final int LEASE_INDEX = 4;
}
