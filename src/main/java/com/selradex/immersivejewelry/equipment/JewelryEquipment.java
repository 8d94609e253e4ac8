package com.selradex.immersivejewelry.equipment;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.integration.IJewelryEquipmentProvider;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.equipment.builtin.BuiltinSlots;
import com.selradex.immersivejewelry.integration.Integrations;
import com.selradex.immersivejewelry.item.JewelryItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Decides which jewelry equipment system is live: the built-in slots, Curios, or neither.
 * Worn jewelry is queried through {@link #worn} across all registered equipment providers.
 */
public final class JewelryEquipment {

    private static boolean builtin;
    private static boolean curios;

    /**
     * The flags read elsewhere stay false until this runs. For example, a player attached before
     * it gets no built-in slots.
     */
    public static void init() {
        CommonConfig.EquipmentSystem system = CommonConfig.equipmentSystem();
        boolean curiosLoaded = ModList.get().isLoaded("curios");

        // Curios is used whenever it is loaded, unless the config forces BUILTIN, so AUTO prefers
        // Curios.
        curios = curiosLoaded && system != CommonConfig.EquipmentSystem.BUILTIN;
        // Built-in slots are used when forced, or under AUTO when Curios is absent. The two flags
        // are never both true. With CURIOS set but not loaded, both stay false.
        builtin = system == CommonConfig.EquipmentSystem.BUILTIN
                || (system == CommonConfig.EquipmentSystem.AUTO && !curiosLoaded);

        if (builtin) {
            ImmersiveJewelryAPI.registerEquipmentProvider(BuiltinSlots.PROVIDER);
        }
        if (curios) {
            Integrations.enableCurios();
        }

        if (system == CommonConfig.EquipmentSystem.CURIOS && !curiosLoaded) {
            ImmersiveJewelry.LOGGER.warn("equipmentSystem is CURIOS but Curios is not installed: jewelry cannot be worn");
        }
        ImmersiveJewelry.LOGGER.info("Jewelry is worn in {}", curios ? "Curios slots" : builtin ? "the built-in jewelry slots" : "no slots");
    }

    public static boolean builtinActive() {
        return builtin;
    }

    public static boolean curiosActive() {
        return curios;
    }

    /**
     * Every jewelry item the player is wearing, keyed by slot, across all registered providers.
     * Only the first jewelry item reported for a given slot key is kept.
     */
    public static Map<String, ItemStack> worn(Player player) {
        // When two providers report the same key, the one registered earlier wins, and insertion
        // order is kept.
        Map<String, ItemStack> out = new LinkedHashMap<>();
        for (IJewelryEquipmentProvider provider : ImmersiveJewelryAPI.equipmentProviders()) {
            provider.collect(player, (key, stack) -> {
                if (!stack.m_41619_() && stack.m_41720_() instanceof JewelryItem) {
                    out.putIfAbsent(key, stack);
                }
            });
        }
        return out;
    }

    /**
     * Equips the held item into a built-in slot; only possible while the built-in system is active.
     */
    public static boolean equipFromUse(Player player, InteractionHand hand) {
        // BuiltinSlots is not consulted at all while the built-in system is inactive.
        return builtin && BuiltinSlots.equipFromUse(player, hand);
    }

    private JewelryEquipment() {
    }
}
