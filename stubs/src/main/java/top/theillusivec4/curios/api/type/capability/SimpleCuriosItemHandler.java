// Stand-in for Curios' curios inventory (Curios 5, Forge 1.20.1): plain per-entity slot store.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The curio slots of one entity: ring x2, necklace, bracelet, head, charm and curio, each with a
 * matching cosmetic slot. Setting a regular slot to a different stack posts {@link CurioChangeEvent}
 * and calls the old item's onUnequip and the new item's onEquip.
 */
public class SimpleCuriosItemHandler implements ICuriosItemHandler {
    public static final Map<String, Integer> DEFAULT_SLOTS;

    static {
        Map<String, Integer> slots = new LinkedHashMap<>();
        slots.put("ring", 2);
        slots.put("necklace", 1);
        slots.put("bracelet", 1);
        slots.put("head", 1);
        slots.put("charm", 1);
        slots.put("curio", 1);
        DEFAULT_SLOTS = Collections.unmodifiableMap(slots);
    }

    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public SimpleCuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
        DEFAULT_SLOTS.forEach((id, count) -> curios.put(id, new StacksHandler(id, count)));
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
            MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(wearer, identifier, slot, from, to));
            SlotContext context = context(slot);
            if (!from.m_41619_()) CuriosApi.getCurio(from).ifPresent(c -> c.onUnequip(context, to, from));
            if (!to.m_41619_()) CuriosApi.getCurio(to).ifPresent(c -> c.onEquip(context, from, to));
        }
    }
}
