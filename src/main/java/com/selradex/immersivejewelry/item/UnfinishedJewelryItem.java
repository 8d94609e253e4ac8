/*
 * Stores jewelry mid-work at the bench in a single stack. create packs the frame, each non-empty
 * stone tagged with its slot index, and the work tag into a "Carrier" compound under the jewelry
 * NBT root. contents unpacks this into a Contents record whose stone list is sized to the bench's
 * socket count. The name is taken from the frame, and the tooltip decodes the work tag with
 * BenchWork to report the kind, stones, secured sockets and surface progress.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.jewelry.JewelryNames;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.workstation.order.BenchWork;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Jewelry mid-work at the bench, parked in one stack. The carrier holds the frame, the stones
 * (up to 8 slots, by index) and the bench's {@link BenchWork} state as NBT.
 */
public class UnfinishedJewelryItem extends Item {

    public UnfinishedJewelryItem(Properties properties) {
        super(properties);
    }

    /** Parsed contents of an unfinished stack. */
    public record Contents(ItemStack frame, List<ItemStack> stones, CompoundTag work) {}

    /**
     * Parks the frame plus the bench state. Stones keep their full NBT in an index-tagged list;
     * empty slots are simply absent.
     */
    public static ItemStack create(ItemStack frame, List<ItemStack> stones, CompoundTag work) {
        ItemStack stack = new ItemStack(ModItems.UNFINISHED_JEWELRY.get());
        CompoundTag carrier = new CompoundTag();
        // The frame is saved whole under "Frame", together with its own tag.
        carrier.m_128365_("Frame", frame.m_41739_(new CompoundTag()));
        ListTag stoneList = new ListTag();
        // Empty slots are skipped, but each saved stone keeps its original position as a byte
        // "Index". For example, stones in slots 0 and 2 give two entries tagged 0 and 2, and the
        // gap at slot 1 comes back empty.
        for (int i = 0; i < stones.size(); i++) {
            if (!stones.get(i).m_41619_()) {
                CompoundTag entry = stones.get(i).m_41739_(new CompoundTag());
                entry.m_128344_("Index", (byte) i);
                stoneList.add(entry);
            }
        }
        carrier.m_128365_("Stones", stoneList);
        carrier.m_128365_("Work", work.m_6426_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Carrier", carrier);
        JewelryNbt.write(stack, root);
        return stack;
    }

    /** The frame, stones, and bench state — empty when the stack is not readable unfinished gear. */
    public static Optional<Contents> contents(ItemStack stack) {
        // Checking the item type first means another item's NBT is never read as a carrier.
        if (!(stack.m_41720_() instanceof UnfinishedJewelryItem)) {
            return Optional.empty();
        }
        CompoundTag root = JewelryNbt.root(stack);
        // 10 = compound tag type
        if (root == null || !root.m_128425_("Carrier", 10)) {
            return Optional.empty();
        }
        CompoundTag carrier = root.m_128469_("Carrier");
        ItemStack frame = ItemStack.m_41712_(carrier.m_128469_("Frame"));
        // A frame that loads as empty rejects the whole stack, so any Contents returned has a
        // non-empty frame.
        if (frame.m_41619_()) {
            return Optional.empty();
        }
        List<ItemStack> stones = new ArrayList<>();
        // Every socket starts as the empty stack, so absent entries stay empty and the list always
        // has SOCKETS elements, whatever size create was given.
        for (int i = 0; i < JewelersBenchBlockEntity.SOCKETS; i++) {
            stones.add(ItemStack.f_41583_);
        }
        for (Tag t : carrier.m_128437_("Stones", 10)) {
            CompoundTag entry = (CompoundTag) t;
            int i = entry.m_128445_("Index");
            // Entries with an Index outside the list are dropped without notice. A repeated Index
            // overwrites the earlier stone, so the last entry wins.
            if (i >= 0 && i < stones.size()) {
                stones.set(i, ItemStack.m_41712_(entry));
            }
        }
        // The work tag is not parsed here; the tooltip decodes it with BenchWork.load.
        return Optional.of(new Contents(frame, stones, carrier.m_128469_("Work")));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name key takes the frame stack's own name as its argument; an unreadable stack falls
        // back to the base name.
        return contents(stack)
                .map(c -> Component.m_237110_(m_5524_() + ".named", c.frame().m_41786_()))
                .orElseGet(() -> super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // This header line, and the hint added after the lambda, appear even when contents cannot
        // be read.
        lines.add(Component.m_237115_("tooltip.immersive_jewelry.unfinished").m_130940_(ChatFormatting.GRAY));
        contents(stack).ifPresent(c -> {
            BenchWork work = BenchWork.load(c.work()).orElse(null);
            // If the work tag does not load, the detail lines stop after the red "unreadable"
            // line, but the hint at the end is still added.
            if (work == null) {
                lines.add(Component.m_237115_("tooltip.immersive_jewelry.unfinished.unreadable")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            lines.add(Component.m_237115_("tooltip.immersive_jewelry.unfinished.kind." + work.kind().id())
                    .m_130940_(ChatFormatting.GOLD));
            // The count covers every non-empty stone, but only the first non-empty one names the
            // gem. If it gives no CutGemItem data, an empty component is shown instead. For
            // example, three stones whose first is not a cut gem show a count of 3 with a blank
            // name.
            long stones = c.stones().stream().filter(s -> !s.m_41619_()).count();
            if (stones > 0) {
                GemData gem = c.stones().stream().filter(s -> !s.m_41619_()).findFirst()
                        .flatMap(CutGemItem::data).orElse(null);
                Component name = gem != null
                        ? JewelryNames.gem(JewelryDefinitions.current(), gem.gem())
                        : Component.m_237119_();
                lines.add(Component.m_237110_("tooltip.immersive_jewelry.unfinished.stones", stones, name)
                        .m_130940_(ChatFormatting.BLUE));
            }
            // The secured count is left out for REMOVE work, even when a setting exists.
            if (work.setting() != null && work.kind() != BenchWork.Kind.REMOVE) {
                int secured = 0;
                // The setting's own socket count is both the loop bound and the shown total, so 2
                // secured out of 4 prints 2 and 4.
                for (int s = 0; s < work.setting().params().sockets(); s++) {
                    if (work.setting().secured(s)) {
                        secured++;
                    }
                }
                lines.add(Component.m_237110_("tooltip.immersive_jewelry.unfinished.secured",
                                secured, work.setting().params().sockets())
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
            if (work.surface() != null) {
                // Progress is scaled by 100 and rounded, so 0.456 shows as 46.
                lines.add(Component.m_237110_("tooltip.immersive_jewelry.unfinished.surface",
                                Math.round(work.surface().progress() * 100.0F))
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
        });
        lines.add(Component.m_237115_("tooltip.immersive_jewelry.unfinished.hint")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }
}
