// Stand-in for com.selradex.immersivesmithing.material.MaterialRegistry (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.material;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** Metal families by id, in registration order; starts with the vanilla metals. */
public class MaterialRegistry {
    private final Map<ResourceLocation, MaterialFamily> families = new LinkedHashMap<>();

    /** A registry holding iron, gold, copper and netherite (ids minecraft:iron etc.). */
    public static MaterialRegistry withVanillaMetals() {
        MaterialRegistry registry = new MaterialRegistry();
        registry.register(vanilla("iron", "Iron", 0xD8D8D8));
        registry.register(vanilla("gold", "Gold", 0xFAD64A));
        registry.register(vanilla("copper", "Copper", 0xE77C56));
        registry.register(vanilla("netherite", "Netherite", 0x4D494D));
        return registry;
    }

    private static MaterialFamily vanilla(String path, String name, int tint) {
        return new MaterialFamily(new ResourceLocation("minecraft", path), Component.m_237113_(name), tint);
    }

    public void register(MaterialFamily family) {
        families.put(family.id(), family);
    }

    public Collection<MaterialFamily> families() {
        return Collections.unmodifiableCollection(families.values());
    }

    @Nullable
    public MaterialFamily get(ResourceLocation id) {
        return families.get(id);
    }
}
