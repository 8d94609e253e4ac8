// Stand-in for net.minecraft.world.item.Item (Minecraft 1.20.1, with Forge's IForgeItem hooks folded in): plain working replacement.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** Block to its item, filled by BlockItem. */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    /** byBlock: the item of a block, or AIR. */
    public static Item m_41439_(Block block) { return f_41373_.getOrDefault(block, Items.f_41852_); }

    @Override public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    /** Forge: per-stack max stack size / max damage / damageable. */
    public int getMaxStackSize(ItemStack stack) { return m_41459_(); }
    public int getMaxDamage(ItemStack stack) { return m_41462_(); }
    public boolean isDamageable(ItemStack stack) { return m_41465_(); }

    /** getDescriptionId: "item.<ns>.<path>" from the registry name. */
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
            // Vanilla's fallback for an unregistered item is item.unregistered_sadface, not
            // item.unregistered.
            descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    /** getDescription */
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    /** getName(stack): a translatable of the description id. Generic in its result so that callers
     *  expecting the MutableComponent it really is (the mod's lambdas do) compile; overrides may
     *  declare plain Component. */
    @SuppressWarnings("unchecked")
    public <T extends Component> T m_7626_(ItemStack stack) { return (T) Component.m_237115_(m_5671_(stack)); }

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Always passes with the held stack; vanilla starts eating here when the item has food
        // properties, which this stub's Properties cannot set.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
    /** useOn */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {}
    /** isFoil */
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    /** getRarity(stack): enchanted stacks move up one step. */
    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }
    /** onCraftedBy */
    public void m_7836_(ItemStack stack, Level level, Player player) {}
    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    /** verifyTagAfterLoad: called with the stack's tag when a stack is read from NBT. */
    public void m_142312_(CompoundTag tag) {}
    /** isEnchantable */
    public boolean m_8120_(ItemStack stack) { return m_41459_() == 1 && m_41465_(); }
    /** getEnchantmentValue */
    public int m_6473_() { return 0; }
    /** isValidRepairItem */
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }
    /** getUseDuration */
    public int m_8105_(ItemStack stack) { return 0; }
    /** isCorrectToolForDrops */
    public boolean m_8096_(BlockState state) { return false; }

    // Forge IForgeItem hooks
    public int getEnchantmentValue(ItemStack stack) { return m_6473_(); }
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) { return enchantment.canApplyAtEnchantingTable(stack); }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return m_8096_(state); }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? super.toString() : id.m_135815_();
    }

    /**
     * Carries only stack size, durability, rarity and fire resistance; vanilla's Properties also
     * set food, a crafting remainder and required features.
     */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties() {}
        /** stacksTo */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }
        /** durability: also makes the item unstackable */
        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        /** rarity */
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        /** fireResistant */
        public Properties m_41486_() { fireResistant = true; return this; }
    }
}
