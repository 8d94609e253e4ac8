// Stand-in for net.minecraft.world.inventory.MenuType (Minecraft 1.20.1, with Forge's create-with-extra-data): plain working replacement.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    /**
     * Vanilla's constructor also takes a required FeatureFlagSet; none is kept here.
     */
    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }


    /** Forge IForgeMenuType.create: builds the menu with the extra data the server sent (may be null). */
    public T create(int id, Inventory inventory, @Nullable FriendlyByteBuf extraData) {
        return constructor.create(id, inventory, extraData);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);

        /** With extra data; plain suppliers ignore it (Forge's IContainerFactory reads it). */
        default T create(int id, Inventory inventory, @Nullable FriendlyByteBuf extraData) { return create(id, inventory); }
    }
}
