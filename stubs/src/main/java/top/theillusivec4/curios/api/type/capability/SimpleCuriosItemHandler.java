// Stand-in for Curios' curios inventory and the Curios mod's handling of it (Curios 5, Forge 1.20.1): plain per-entity slot store.
package top.theillusivec4.curios.api.type.capability;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The curio slots of one entity: the preset slot types that the loaded
 * {@code data/<namespace>/curios/entities/*.json} files give its entity type, each with a matching
 * cosmetic slot; Curios adds none by itself. Setting a regular slot to a different stack posts
 * {@link CurioChangeEvent} and calls the old item's onUnequip and the new item's onEquip.
 */
public class SimpleCuriosItemHandler implements ICuriosItemHandler {
    /** Curios' preset slot types that the mod's forms name, with their default sizes, in slot order. */
    private static final Map<String, Integer> PRESETS = new LinkedHashMap<>();

    static {
        // Sizes are fixed here; Curios reads each slot type's size from the curios/slots data
        // files.
        PRESETS.put("head", 1);
        PRESETS.put("necklace", 1);
        PRESETS.put("bracelet", 1);
        PRESETS.put("ring", 2);
    }

    /** Slot type identifiers by entity type id, from the last server data load. */
    private static volatile Map<ResourceLocation, Set<String>> entitySlots = Map.of();

    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public SimpleCuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
        Set<String> given = entitySlots.getOrDefault(BuiltInRegistries.f_256780_.m_7981_(wearer.m_6095_()), Set.of());
        PRESETS.forEach((id, count) -> {
            if (given.contains(id)) curios.put(id, new StacksHandler(id, count));
        });
    }

    /**
     * Curios' game-bus listeners: on each server data load its entities data is read, and a
     * right-click with a curio on the server equips it.
     */
    public static void listen() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, AddReloadListenerEvent.class,
                e -> e.addListener((ResourceManagerReloadListener) SimpleCuriosItemHandler::loadEntities));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerInteractEvent.RightClickItem.class,
                SimpleCuriosItemHandler::equipFromUse);
    }

    private static void loadEntities(ResourceManager data) {
        Map<ResourceLocation, Set<String>> slots = new HashMap<>();
        data.m_214159_("curios/entities", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            JsonObject json;
            try (Reader reader = resource.m_215508_()) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception ex) {
                throw new IllegalStateException("Bad curios entities file " + file, ex);
            }
            for (JsonElement entity : json.getAsJsonArray("entities")) {
                Set<String> set = slots.computeIfAbsent(new ResourceLocation(entity.getAsString()), k -> new LinkedHashSet<>());
                // Files naming the same entity type always merge here; Curios honours a "replace":
                // true field that drops slots given by earlier files.
                json.getAsJsonArray("slots").forEach(slot -> set.add(slot.getAsString()));
            }
        });
        entitySlots = slots;
    }

    /** Curios' default validator ("curios:tag": the item tag curios:<slot> or curios:curio), then the curio's canEquip. */
    private static boolean isValid(SlotContext context, ItemStack stack, ICurioItem curio) {
        return (stack.m_204117_(ItemTags.create(new ResourceLocation("curios", context.identifier())))
                || stack.m_204117_(ItemTags.create(new ResourceLocation("curios", "curio"))))
                && curio.canEquip(context, stack);
    }

    /** Puts one of the held curio into the first free valid slot that allows equipping from use. */
    private static void equipFromUse(PlayerInteractEvent.RightClickItem event) {
        ItemStack held = event.getItemStack();
        ICurioItem curio = CuriosApi.getCurio(held).orElse(null);
        if (curio == null || event.getEntity().m_9236_().f_46443_) return;
        SimpleCuriosItemHandler handler = (SimpleCuriosItemHandler) CuriosApi.getCuriosInventory(event.getEntity()).orElseThrow();
        for (ICurioStacksHandler slots : handler.curios.values()) {
            Stacks stacks = (Stacks) slots.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                SlotContext context = stacks.context(i);
                if (stacks.getStackInSlot(i).m_41619_() && isValid(context, held, curio)
                        && curio.canEquipFromUse(context, held)) {
                    // No equip sound is played here, though getEquipSound exists; Curios plays it
                    // when a curio is equipped from use.
                    stacks.setStackInSlot(i, held.m_41620_(1));
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    @Override
    public LivingEntity getWearer() {
        return wearer;
    }

    @Override
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> out = new ArrayList<>();
        for (ICurioStacksHandler handler : curios.values()) {
            for (Stacks stacks : new Stacks[] {(Stacks) handler.getStacks(), (Stacks) handler.getCosmeticStacks()}) {
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    if (!stack.m_41619_() && filter.test(stack)) {
                        out.add(new SlotResult(stacks.context(i), stack));
                    }
                }
            }
        }
        return out;
    }

    @Override
    public void setStackInSlot(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null) throw new IllegalArgumentException("No curio slot type " + identifier);
        handler.getStacks().setStackInSlot(index, stack);
    }

    public void setCosmeticStackInSlot(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null) throw new IllegalArgumentException("No curio slot type " + identifier);
        handler.getCosmeticStacks().setStackInSlot(index, stack);
    }

    public ItemStack getStackInSlot(String identifier, int index) {
        ICurioStacksHandler handler = curios.get(identifier);
        return handler == null ? ItemStack.f_41583_ : handler.getStacks().getStackInSlot(index);
    }

    private final class StacksHandler implements ICurioStacksHandler {
        private final String identifier;
        private final Stacks stacks;
        private final Stacks cosmetic;

        StacksHandler(String identifier, int count) {
            this.identifier = identifier;
            this.stacks = new Stacks(identifier, count, false);
            this.cosmetic = new Stacks(identifier, count, true);
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public int getSlots() {
            return stacks.getSlots();
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return stacks;
        }

        @Override
        public IDynamicStackHandler getCosmeticStacks() {
            return cosmetic;
        }
    }

    private final class Stacks implements IDynamicStackHandler {
        private final String identifier;
        private final boolean cosmetic;
        private final ItemStack[] stacks;

        Stacks(String identifier, int count, boolean cosmetic) {
            this.identifier = identifier;
            this.cosmetic = cosmetic;
            this.stacks = new ItemStack[count];
            Arrays.fill(stacks, ItemStack.f_41583_);
        }

        SlotContext context(int index) {
            // Visible is always true here; Curios takes it from the slot's render toggle.
            return new SlotContext(identifier, wearer, index, cosmetic, true);
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            ItemStack from = stacks[slot];
            ItemStack to = stack == null ? ItemStack.f_41583_ : stack;
            stacks[slot] = to;
            if (cosmetic || (from.m_41619_() && to.m_41619_()) || from == to) return;
            // Fires at once on every set here, comparing stacks by identity; Curios instead
            // compares each slot with its stored previous stack during the wearer's tick and fires
            // the event and callbacks there.
            MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(wearer, identifier, slot, from, to));
            SlotContext context = context(slot);
            if (!from.m_41619_()) CuriosApi.getCurio(from).ifPresent(c -> c.onUnequip(context, to, from));
            if (!to.m_41619_()) CuriosApi.getCurio(to).ifPresent(c -> c.onEquip(context, from, to));
        }
    }
}
