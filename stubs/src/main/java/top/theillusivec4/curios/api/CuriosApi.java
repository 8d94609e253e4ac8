// Stand-in for top.theillusivec4.curios.api.CuriosApi (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.capability.SimpleCuriosItemHandler;

/** Registered curio items and one curios inventory per living entity (held weakly). */
public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new LinkedHashMap<>();
    private static final Map<LivingEntity, SimpleCuriosItemHandler> INVENTORIES =
            Collections.synchronizedMap(new WeakHashMap<>());

    static {
        // The host constructs no Curios mod: Curios' own listeners join the game bus when its API
        // is first used, which the mod does in common setup, before the server's first data load.
        SimpleCuriosItemHandler.listen();
    }

    private CuriosApi() {}

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICurioItem> getCurio(Item item) {
        return Optional.ofNullable(CURIOS.get(item));
    }

    public static Optional<ICurioItem> getCurio(ItemStack stack) {
        // Only items passed to registerCurio are found here; Curios also treats an item that
        // itself implements ICurioItem as a curio without registration.
        return stack.m_41619_() ? Optional.empty() : getCurio(stack.m_41720_());
    }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        SimpleCuriosItemHandler handler = INVENTORIES.computeIfAbsent(livingEntity, SimpleCuriosItemHandler::new);
        return LazyOptional.of(() -> handler);
    }
}
