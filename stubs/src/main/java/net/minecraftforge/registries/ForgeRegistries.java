// Stand-in for net.minecraftforge.registries.ForgeRegistries (Forge 1.20.1): plain working replacement.
// Each field is a ForgeRegistry view over the matching BuiltInRegistries MappedRegistry; the
// global loot modifier serializer registry is Forge's own (a MappedRegistry made here).
package net.minecraftforge.registries;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.loot.IGlobalLootModifier;

/**
 * Only these fourteen vanilla registries and the loot modifier serializer registry get a Forge
 * view here, so RegistryManager.getRegistry gives null for other registries Forge wraps, such as
 * fluids, painting variants and stat types.
 */
public class ForgeRegistries {
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.add(new ForgeRegistry<>(Keys.BLOCKS, BuiltInRegistries.f_256975_, AIR, () -> Blocks.f_50016_));
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.add(new ForgeRegistry<>(Keys.ITEMS, BuiltInRegistries.f_257033_, AIR, () -> Items.f_41852_));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = RegistryManager.add(new ForgeRegistry<>(Keys.MOB_EFFECTS, BuiltInRegistries.f_256974_));
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.add(new ForgeRegistry<>(Keys.SOUND_EVENTS, BuiltInRegistries.f_256894_));
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = RegistryManager.add(new ForgeRegistry<>(Keys.ENCHANTMENTS, BuiltInRegistries.f_256876_));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.add(new ForgeRegistry<>(Keys.ENTITY_TYPES, BuiltInRegistries.f_256780_));
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = RegistryManager.add(new ForgeRegistry<>(Keys.BLOCK_ENTITY_TYPES, BuiltInRegistries.f_257049_));
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = RegistryManager.add(new ForgeRegistry<>(Keys.PARTICLE_TYPES, BuiltInRegistries.f_257034_));
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = RegistryManager.add(new ForgeRegistry<>(Keys.MENU_TYPES, BuiltInRegistries.f_256818_));
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = RegistryManager.add(new ForgeRegistry<>(Keys.RECIPE_TYPES, BuiltInRegistries.f_256990_));
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = RegistryManager.add(new ForgeRegistry<>(Keys.RECIPE_SERIALIZERS, BuiltInRegistries.f_256769_));
    public static final IForgeRegistry<Attribute> ATTRIBUTES = RegistryManager.add(new ForgeRegistry<>(Keys.ATTRIBUTES, BuiltInRegistries.f_256951_));
    public static final IForgeRegistry<VillagerProfession> VILLAGER_PROFESSIONS = RegistryManager.add(new ForgeRegistry<>(Keys.VILLAGER_PROFESSIONS, BuiltInRegistries.f_256749_));
    public static final IForgeRegistry<PoiType> POI_TYPES = RegistryManager.add(new ForgeRegistry<>(Keys.POI_TYPES, BuiltInRegistries.f_256941_));

    private static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            RegistryManager.add(new ForgeRegistry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, new MappedRegistry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)));
    /**
     * Here the registry exists as soon as this class loads, whereas Forge's supplier comes from a
     * DeferredRegister's makeRegistry and only holds a registry after Forge has created its new
     * registries.
     */
    public static final Supplier<IForgeRegistry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = () -> LOOT_MODIFIER_SERIALIZERS;

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = Registries.f_256747_;
        public static final ResourceKey<Registry<Item>> ITEMS = Registries.f_256913_;
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = Registries.f_256929_;
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = Registries.f_256840_;
        public static final ResourceKey<Registry<Enchantment>> ENCHANTMENTS = Registries.f_256762_;
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = Registries.f_256939_;
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = Registries.f_256922_;
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = Registries.f_256890_;
        public static final ResourceKey<Registry<MenuType<?>>> MENU_TYPES = Registries.f_256798_;
        public static final ResourceKey<Registry<RecipeType<?>>> RECIPE_TYPES = Registries.f_256954_;
        public static final ResourceKey<Registry<RecipeSerializer<?>>> RECIPE_SERIALIZERS = Registries.f_256764_;
        public static final ResourceKey<Registry<Attribute>> ATTRIBUTES = Registries.f_256728_;
        public static final ResourceKey<Registry<VillagerProfession>> VILLAGER_PROFESSIONS = Registries.f_256749_;
        public static final ResourceKey<Registry<PoiType>> POI_TYPES = Registries.f_256805_;
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));

        private Keys() {
        }
    }

    private ForgeRegistries() {
    }
}
