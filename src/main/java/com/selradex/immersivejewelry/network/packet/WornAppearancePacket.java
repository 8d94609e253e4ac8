/*
 * Sends clients, for an entity id, the jewelry stacks that entity wears, up to MAX_SLOTS slots.
 * sanitize prepares a stack for sending by rebuilding it from the item and selected JewelryData
 * fields. Decoding bounds the slot count. On the client, the entity id and stacks go to
 * WornAppearance.receive.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.client.presentation.worn.WornAppearance;
import com.selradex.immersivejewelry.item.JewelryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → clients: an entity's sanitized worn-jewelry slots. */
public record WornAppearancePacket(int entity, List<ItemStack> slots) {
    public static final int MAX_SLOTS = 8;

    /**
     * Returns a fresh stack of the same jewelry item that keeps form, metal,
     * gems, design, finish, workmanship and integrity and resets the other
     * jewelry data; non-jewelry and empty stacks become empty.
     */
    public static ItemStack sanitize(ItemStack stack) {
        // Empty stacks and stacks of any item that is not a JewelryItem return the shared empty
        // constant rather than a new stack.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof JewelryItem)) return ItemStack.f_41583_;
        // The new stack has count 1 and carries none of the original's data until JewelryData is
        // written below.
        ItemStack out = new ItemStack(stack.m_41720_());
        // If the stack has no JewelryData, the copy stays a bare item. Otherwise a new JewelryData
        // is built from the kept fields, with both floats and the int set to 0, an empty set,
        // nulls and false, and it is applied to out.
        JewelryData.get(stack).ifPresent(d -> new JewelryData(
                d.form(), d.metal(), d.gems(), d.design(), d.finish(),
                0f, 0f, d.workmanship(), d.integrity(), 0,
                Set.of(), null, false, null).apply(out));
        return out;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        // Slots beyond MAX_SLOTS are dropped, and the count written matches the loop bound. For
        // example, 10 slots send only the first 8.
        int n = Math.min(MAX_SLOTS, slots.size());
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) buf.m_130055_(slots.get(i));
    }

    public static WornAppearancePacket decode(FriendlyByteBuf buf) {
        int entity = buf.m_130242_();
        int n = buf.m_130242_();
        // A negative or oversized count throws before any stack is read, so a malformed packet
        // cannot allocate a large list.
        if (n < 0 || n > MAX_SLOTS) {
            throw new IllegalArgumentException("Too many worn slots: " + n);
        }
        List<ItemStack> slots = new ArrayList<>(n);
        for (int i = 0; i < n; i++) slots.add(buf.m_130267_());
        return new WornAppearancePacket(entity, slots);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Only runs on the client. The nested supplier keeps the client presentation class from
        // loading on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WornAppearance.receive(entity, slots));
    }
}
