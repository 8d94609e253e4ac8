// Stand-in for net.minecraftforge.common.crafting.conditions.ModLoadedCondition (Forge 1.20.1): "forge:mod_loaded" with "modid".
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public class ModLoadedCondition implements ICondition {
    private static final ResourceLocation NAME = new ResourceLocation("forge", "mod_loaded");
    private final String modid;

    public ModLoadedCondition(String modid) {
        this.modid = modid;
    }

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return ModList.get().isLoaded(modid);
    }

    public static class Serializer implements IConditionSerializer<ModLoadedCondition> {
        public static final Serializer INSTANCE = new Serializer();

        public void write(JsonObject json, ModLoadedCondition value) {
            json.addProperty("modid", value.modid);
        }

        public ModLoadedCondition read(JsonObject json) {
            // A missing modid throws NullPointerException here; Forge reads it with GsonHelper,
            // which throws JsonSyntaxException.
            return new ModLoadedCondition(json.get("modid").getAsString());
        }

        public ResourceLocation getID() {
            return NAME;
        }
    }
}
