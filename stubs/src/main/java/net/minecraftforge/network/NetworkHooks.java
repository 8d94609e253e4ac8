// Stand-in for net.minecraftforge.network.NetworkHooks (Forge 1.20.1): the menu-opening part.
// openScreen makes the server menu and sets it as the player's open menu; if the player is the
// local client's, the client side then builds its own menu from the menu type (with the extra
// data) and shows the registered screen (MenuScreens.openScreen); the server menu's contents then
// reach that client menu, as the container packets carry them.
package net.minecraftforge.network;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.fml.LogicalSide;

public class NetworkHooks {
    private static final AtomicInteger CONTAINER_COUNTER = new AtomicInteger();

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        // One counter is shared by all players and cycles 1 to 100 (100 becomes 1). Forge takes
        // the player's own container counter and first closes any menu the player has open, which
        // this stub skips.
        int windowId = CONTAINER_COUNTER.updateAndGet(i -> i % 100 + 1);
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        // Extra data of any length is accepted here, whereas Forge throws when it exceeds 32600
        // bytes.
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        if (!LocalConnection.isClientPlayer(player)) return;
        MenuType<?> type = menu.m_6772_();
        Component title = containerSupplier.m_5446_();
        byte[] data = new byte[extraData.readableBytes()];
        extraData.readBytes(data);
        LocalConnection.deliver(LogicalSide.CLIENT, () -> openClient(type, windowId, title, data));
        menu.m_150416_(new ClientSync()); // ServerPlayer.initMenu: the client's menu gets the contents
    }

    /** The container packets, applied to the client's open menu of the same id. */
    private static final class ClientSync implements ContainerSynchronizer {
        private static void onClient(AbstractContainerMenu menu, Consumer<AbstractContainerMenu> apply) {
            LocalConnection.deliver(LogicalSide.CLIENT, () -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null && mc.f_91074_.f_36096_ != null && mc.f_91074_.f_36096_.f_38840_ == menu.f_38840_) apply.accept(mc.f_91074_.f_36096_);
            });
        }

        @Override
        public void m_142589_(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            onClient(menu, client -> {
                for (int i = 0; i < items.size() && i < client.f_38839_.size(); i++) client.m_38853_(i).m_5852_(items.get(i));
                client.m_142503_(carried);
            });
        }

        @Override
        public void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack) {
            onClient(menu, client -> client.m_38853_(slot).m_5852_(stack));
        }

        @Override
        public void m_142145_(AbstractContainerMenu menu, ItemStack stack) {
            onClient(menu, client -> client.m_142503_(stack));
        }

        /**
         * This body is empty, and sendInitialData ignores its data array, so data slot values
         * never reach the client menu, unlike vanilla, which sends them in packets.
         */
        @Override
        public void m_142153_(AbstractContainerMenu menu, int id, int value) {
        }
    }

    private static <T extends AbstractContainerMenu> void openClient(MenuType<T> type, int windowId, Component title, byte[] data) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        T clientMenu = type.create(windowId, mc.f_91074_.m_150109_(), new FriendlyByteBuf(Unpooled.wrappedBuffer(data)));
        MenuScreens.openScreen(type, clientMenu, mc, title);
    }
}
