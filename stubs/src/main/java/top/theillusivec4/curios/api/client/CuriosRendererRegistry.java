// Stand-in for top.theillusivec4.curios.api.client.CuriosRendererRegistry (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

/** Renderer suppliers by item; each renderer is made once, on first lookup. */
public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> SUPPLIERS = new LinkedHashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new LinkedHashMap<>();

    private CuriosRendererRegistry() {}

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        SUPPLIERS.put(item, renderer);
        RENDERERS.remove(item);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = SUPPLIERS.get(item);
        if (supplier == null) return Optional.empty();
        // The renderer is made on first lookup here; Curios builds all registered renderers
        // together when it loads them on the client, and finds none before that.
        return Optional.of(RENDERERS.computeIfAbsent(item, i -> supplier.get()));
    }
}
