// Stand-in for net.minecraft.world.item.ItemStack (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of: reads {id, Count, tag}; an unknown or missing id gives EMPTY. */
    public static ItemStack m_41712_(CompoundTag nbt) {
        try {
            Item air = Items.f_41852_; // vanilla items are registered before the lookup
            ResourceLocation id = ResourceLocation.m_135820_(nbt.m_128461_("id"));
            Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == null || item == air) return f_41583_;
            CompoundTag tag = nbt.m_128425_("tag", 10) ? nbt.m_128469_("tag").m_6426_() : null;
            ItemStack stack = new ItemStack(item, nbt.m_128445_("Count"));
            if (tag != null) stack.m_41751_(tag);
            return stack;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        nbt.m_128344_("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        return nbt;
    }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** is(Item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    /** is(TagKey): asks the item registry's tag contents. */
    public boolean m_204117_(TagKey<Item> key) {
        Item self = m_41720_();
        return BuiltInRegistries.f_257033_.m_203431_(key)
                .map(set -> set.m_203614_().anyMatch(h -> h.m_203334_() == self)).orElse(false);
    }

    /** getCount / setCount / grow / shrink */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }

    /** split: takes up to n off this stack. */
    public ItemStack m_41620_(int n) {
        int take = Math.min(n, m_41613_());
        ItemStack out = m_255036_(take);
        m_41774_(take);
        return out;
    }
    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        return new ItemStack(item, count, tag == null ? null : tag.m_6426_(), true);
    }
    /** copyWithCount */
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack out = m_41777_();
        out.m_41764_(n);
        return out;
    }
    private ItemStack(Item item, int count, CompoundTag tag, boolean raw) { this.item = item; this.count = count; this.tag = tag; }

    /** getMaxStackSize / isStackable */
    public int m_41741_() { return m_41720_().getMaxStackSize(this); }
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }

    // ---- damage (stored as tag "Damage") ----
    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && m_41720_().isDamageable(this) && (tag == null || !tag.m_128471_("Unbreakable"));
    }
    /** isDamaged */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    /** getMaxDamage */
    public int m_41776_() { return m_41720_().getMaxDamage(this); }

    // ---- tag ----
    /** getTag / getOrCreateTag / setTag / hasTag */
    @Nullable public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    /**
     * Vanilla's setTag also rewrites the Damage value for damageable items before calling
     * verifyTagAfterLoad; this stub only passes the tag on.
     */
    public void m_41751_(@Nullable CompoundTag t) {
        tag = t;
        if (tag != null && item != null) item.m_142312_(tag);
    }
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    /** removeTagKey: drops the tag entirely once it is empty. */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }
    /** getTagElement */
    @Nullable public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }
    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag sub = new CompoundTag();
        m_41784_().m_128365_(key, sub);
        return sub;
    }

    // ---- names ----
    /** getHoverName: display.Name (JSON text) if set, else the item's name for this stack. */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            try {
                MutableComponent name = Component.Serializer.m_130701_(display.m_128461_("Name"));
                // A Name that parses to null stays in the tag here; vanilla removes it in that
                // case as well as on a parse error.
                if (name != null) return name;
            } catch (RuntimeException ignored) {
                display.m_128473_("Name");
            }
        }
        return m_41720_().m_7626_(this);
    }
    /** setHoverName: null clears it. */
    public ItemStack m_41714_(@Nullable Component name) {
        // Null also drops an emptied display compound here, which vanilla's setHoverName(null)
        // leaves in place.
        if (name == null) { m_41787_(); return this; }
        m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        return this;
    }
    /** resetHoverName */
    public void m_41787_() {
        CompoundTag display = m_41737_("display");
        if (display != null) {
            display.m_128473_("Name");
            if (display.m_128456_()) m_41749_("display");
        }
    }
    /** hasCustomHoverName */
    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", 8);
    }
    /** getRarity */
    public Rarity m_41791_() { return m_41720_().m_41460_(this); }

    // ---- enchantments (tag "Enchantments": list of {id, lvl}) ----
    /** isEnchanted */
    public boolean m_41793_() { return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty(); }
    /** getEnchantmentTags */
    public net.minecraft.nbt.ListTag m_41785_() { return tag == null ? new net.minecraft.nbt.ListTag() : tag.m_128437_("Enchantments", 10); }

    // ---- dispatch to the item ----
    /** use */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    /** useOn */
    public InteractionResult m_41661_(UseOnContext context) { return m_41720_().m_6225_(context); }
    /** inventoryTick */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) { if (!m_41619_()) m_41720_().m_6883_(this, level, entity, slot, selected); }
    /** getUseDuration */
    public int m_41779_() { return m_41720_().m_8105_(this); }
    /** isCorrectToolForDrops */
    public boolean m_41735_(BlockState state) { return m_41720_().isCorrectToolForDrops(this, state); }
    /** getTooltipLines: hover name in its rarity colour, then the item's own lines, then Forge's ItemTooltipEvent. */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        // Only the name and the item's own lines come before the event; vanilla also adds lore,
        // enchantments, attribute modifiers and, with advanced tooltips, durability and the item
        // id.
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.m_237119_().m_7220_(m_41786_()).m_130940_(m_41791_().f_43022_);
        if (m_41788_()) name.m_130940_(net.minecraft.ChatFormatting.ITALIC);
        lines.add(name);
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    // ---- comparisons ----
    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }
    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return java.util.Objects.equals(a.tag, b.tag);
    }
    /** matches: same item, count and tag */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
