/*
 * Registers every sound event of the mod through one helper, grouped by source: the lapidary
 * wheel, the jeweler's bench, items, jewelry effects, the interface and the villager workstation.
 * Each field is a RegistryObject, so a caller can read the event with get() only after the
 * register has fired. The dotted names are the keys that a sounds definition file must use.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.ImmersiveJewelry;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Declared before the entries on purpose: static fields initialise top to bottom and
     * register() reads SOUNDS, so moving it below them would leave it null when the first entry
     * runs.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "immersive_jewelry");

    /**
     * Wheel sounds share the block.lapidary_wheel prefix and bench sounds share
     * block.jewelers_bench. The helper adds no prefix, so the full path is written here.
     */
    public static final RegistryObject<SoundEvent> WHEEL_MOUNT = register("block.lapidary_wheel.mount");
    public static final RegistryObject<SoundEvent> WHEEL_SPIN = register("block.lapidary_wheel.spin");
    public static final RegistryObject<SoundEvent> WHEEL_GRIND = register("block.lapidary_wheel.grind");
    public static final RegistryObject<SoundEvent> WHEEL_CHIP = register("block.lapidary_wheel.chip");
    public static final RegistryObject<SoundEvent> WHEEL_FACET = register("block.lapidary_wheel.facet");
    public static final RegistryObject<SoundEvent> WHEEL_FINISH = register("block.lapidary_wheel.finish");
    public static final RegistryObject<SoundEvent> WHEEL_LAP = register("block.lapidary_wheel.lap");
    public static final RegistryObject<SoundEvent> WHEEL_HUM = register("block.lapidary_wheel.hum");
    public static final RegistryObject<SoundEvent> WHEEL_DIP = register("block.lapidary_wheel.dip");
    public static final RegistryObject<SoundEvent> BENCH_PLACE = register("block.jewelers_bench.place");
    public static final RegistryObject<SoundEvent> BENCH_PRONG = register("block.jewelers_bench.prong");
    public static final RegistryObject<SoundEvent> BENCH_SEAT = register("block.jewelers_bench.seat");
    public static final RegistryObject<SoundEvent> BENCH_BEND = register("block.jewelers_bench.bend");
    public static final RegistryObject<SoundEvent> BENCH_POLISH = register("block.jewelers_bench.polish");
    public static final RegistryObject<SoundEvent> BENCH_FINISH = register("block.jewelers_bench.finish");
    public static final RegistryObject<SoundEvent> BENCH_REPAIR = register("block.jewelers_bench.repair");
    public static final RegistryObject<SoundEvent> BENCH_CLOTH = register("block.jewelers_bench.cloth");
    public static final RegistryObject<SoundEvent> BENCH_BURNISH = register("block.jewelers_bench.burnish");
    public static final RegistryObject<SoundEvent> BENCH_BRUSH = register("block.jewelers_bench.brush");
    public static final RegistryObject<SoundEvent> BENCH_SQUEEZE = register("block.jewelers_bench.squeeze");
    public static final RegistryObject<SoundEvent> JEWELRY_EQUIP = register("item.jewelry.equip");
    public static final RegistryObject<SoundEvent> SKETCH_LEARN = register("item.design_sketch.learn");
    public static final RegistryObject<SoundEvent> EFFECT_TRIGGER = register("jewelry.effect.trigger");
    public static final RegistryObject<SoundEvent> EFFECT_WARD = register("jewelry.effect.ward");
    public static final RegistryObject<SoundEvent> EFFECT_SENSE = register("jewelry.effect.sense");
    public static final RegistryObject<SoundEvent> UI_CUE = register("ui.cue");
    public static final RegistryObject<SoundEvent> ACTION_FAIL = register("ui.fail");
    public static final RegistryObject<SoundEvent> VILLAGER_WORK_JEWELER = register("entity.villager.work_jeweler");

    /**
     * Uses the name twice, as the registry path and inside the id passed to the SoundEvent
     * factory, so an event's own location and its registry name stay the same. For example,
     * "ui.cue" becomes the entry ui.cue, with an id built by ImmersiveJewelry.id("ui.cue").
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(ImmersiveJewelry.id(name)));
    }

    private ModSounds() {}
}
