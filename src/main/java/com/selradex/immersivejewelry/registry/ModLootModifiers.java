/*
 * Registers the codec that global loot modifier JSON uses to read TreasureGemsModifier entries
 * under the treasure_gems name.
 */
package com.selradex.immersivejewelry.registry;

import com.mojang.serialization.Codec;
import com.selradex.immersivejewelry.loot.TreasureGemsModifier;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModLootModifiers {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "immersive_jewelry");

    /**
     * The supplier hands back the existing static CODEC, so no new codec is built at registration.
     */
    public static final RegistryObject<Codec<TreasureGemsModifier>> TREASURE_GEMS =
            LOOT_MODIFIERS.register("treasure_gems", () -> TreasureGemsModifier.CODEC);

    private ModLootModifiers() {}
}
