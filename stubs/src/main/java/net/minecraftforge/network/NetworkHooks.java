// Stand-in for net.minecraftforge.network.NetworkHooks (Forge 1.20.1): the menu-opening part.
// openScreen makes the server menu and sets it as the player's open menu; if the player is the
// local client's, the client side then builds its own menu from the menu type (with the extra
// data) and shows the registered screen (MenuScreens.openScreen).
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
import net.minecraft.world.inventory.AbstractContainerMenu;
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
        int windowId = CONTAINER_COUNTER.updateAndGet(i -> i % 100 + 1);
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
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
    }

    private static <T extends AbstractContainerMenu> void openClient(MenuType<T> type, int windowId, Component title, byte[] data) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        T clientMenu = type.create(windowId, mc.f_91074_.m_150109_(), new FriendlyByteBuf(Unpooled.wrappedBuffer(data)));
        MenuScreens.openScreen(type, clientMenu, mc, title);
    }
}
