/*
 * Defines two recipe load conditions and registers their serializers, so recipe JSON can gate
 * blank recipes on config and integration state. onRegister adds both serializers to
 * CraftingHelper when the recipe serializer registry event arrives. Recipe loading later reads a
 * condition through its serializer, which always yields the shared singleton, and then calls test.
 * The fallback condition defers to fallbackBlanksAllowed, and the smithing condition checks only
 * whether the smithing integration is loaded, so with that integration present the smithing
 * recipes apply and the fallback ones do not.
 */
package com.selradex.immersivejewelry.recipe;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.integration.Integrations;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModConditions {
    public static final ResourceLocation FALLBACK_BLANKS = ImmersiveJewelry.id("fallback_blanks");
    public static final ResourceLocation SMITHING_BLANKS = ImmersiveJewelry.id("smithing_blanks");

    public static void onRegister(RegisterEvent event) {
        // RegisterEvent fires once per registry, so this check makes the two serializers register
        // a single time rather than once for every registry.
        if (event.getRegistryKey().equals(ForgeRegistries.Keys.RECIPE_SERIALIZERS)) {
            CraftingHelper.register(FallbackBlanks.SERIALIZER);
            CraftingHelper.register(SmithingBlanks.SERIALIZER);
        }
    }

    public static final class FallbackBlanks implements ICondition {
        public static final FallbackBlanks INSTANCE = new FallbackBlanks();
        public static final IConditionSerializer<FallbackBlanks> SERIALIZER = new IConditionSerializer<FallbackBlanks>() {
            // Neither condition takes parameters, so nothing is written, and read ignores the JSON
            // and returns the singleton.
            public void write(JsonObject json, FallbackBlanks value) {}

            public FallbackBlanks read(JsonObject json) {
                return INSTANCE;
            }

            public ResourceLocation getID() {
                return FALLBACK_BLANKS;
            }
        };

        public ResourceLocation getID() {
            return FALLBACK_BLANKS;
        }

        public boolean test(IContext context) {
            return fallbackBlanksAllowed();
        }
    }

    public static final class SmithingBlanks implements ICondition {
        public static final SmithingBlanks INSTANCE = new SmithingBlanks();
        public static final IConditionSerializer<SmithingBlanks> SERIALIZER = new IConditionSerializer<SmithingBlanks>() {
            public void write(JsonObject json, SmithingBlanks value) {}

            public SmithingBlanks read(JsonObject json) {
                return INSTANCE;
            }

            public ResourceLocation getID() {
                return SMITHING_BLANKS;
            }
        };

        public ResourceLocation getID() {
            return SMITHING_BLANKS;
        }

        public boolean test(IContext context) {
            return Integrations.smithingLoaded();
        }
    }

    /**
     * True only when fallback recipes are enabled, smithing is not required and the smithing
     * integration is absent. For example, with REQUIRE_SMITHING on and no integration, both this
     * and SmithingBlanks fail, so neither set of blank recipes loads.
     */
    public static boolean fallbackBlanksAllowed() {
        return CommonConfig.get(CommonConfig.ENABLE_FALLBACK_BLANK_RECIPES)
                && !CommonConfig.get(CommonConfig.REQUIRE_SMITHING)
                && !Integrations.smithingLoaded();
    }

    private ModConditions() {}
}
