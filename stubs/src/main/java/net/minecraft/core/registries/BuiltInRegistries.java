// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.20.1): plain working replacement.
// One MappedRegistry per vanilla registry; Forge's registries are views over the same instances.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    private static final List<MappedRegistry<?>> ALL = new ArrayList<>();
    /**
     * Each registry here is a plain MappedRegistry that starts empty, unlike Minecraft, whose
     * built-in registries are filled during bootstrap and whose item, block, fluid and entity-type
     * registries are defaulted, answering unknown ids with a fallback entry.
     */
    private static <T> MappedRegistry<T> make(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> r = new MappedRegistry<>(key);
        ALL.add(r);
        return r;
    }

    public static final MappedRegistry<Item> f_257033_ = make(Registries.f_256913_);
    public static final MappedRegistry<Block> f_256975_ = make(Registries.f_256747_);
    public static final MappedRegistry<Fluid> f_257020_ = make(Registries.f_256808_);
    public static final MappedRegistry<BlockEntityType<?>> f_257049_ = make(Registries.f_256922_);
    public static final MappedRegistry<EntityType<?>> f_256780_ = make(Registries.f_256939_);
    public static final MappedRegistry<MenuType<?>> f_256818_ = make(Registries.f_256798_);
    public static final MappedRegistry<SoundEvent> f_256894_ = make(Registries.f_256840_);
    public static final MappedRegistry<ParticleType<?>> f_257034_ = make(Registries.f_256890_);
    public static final MappedRegistry<RecipeType<?>> f_256990_ = make(Registries.f_256954_);
    public static final MappedRegistry<RecipeSerializer<?>> f_256769_ = make(Registries.f_256764_);
    public static final MappedRegistry<Attribute> f_256951_ = make(Registries.f_256728_);
    public static final MappedRegistry<MobEffect> f_256974_ = make(Registries.f_256929_);
    public static final MappedRegistry<Enchantment> f_256876_ = make(Registries.f_256762_);
    public static final MappedRegistry<PoiType> f_256941_ = make(Registries.f_256805_);
    public static final MappedRegistry<VillagerProfession> f_256749_ = make(Registries.f_256749_);
    public static final MappedRegistry<CreativeModeTab> f_279662_ = make(Registries.f_279569_);

    /** Every built-in registry, for a RegistryAccess over them. */
    public static List<MappedRegistry<?>> all() { return Collections.unmodifiableList(ALL); }
}
