// Stand-in for net.minecraft.sounds.SoundEvents (Minecraft 1.20.1): plain working replacement (constants as called).
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    /** minecraft:entity.item.break (item break sound) */
    public static final SoundEvent f_12018_ = register("entity.item.break");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return BuiltInRegistries.f_256894_.register(id, SoundEvent.m_262824_(id));
    }
}
