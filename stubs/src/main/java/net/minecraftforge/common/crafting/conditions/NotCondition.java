// Stand-in for net.minecraftforge.common.crafting.conditions.NotCondition (Forge 1.20.1): "forge:not" with "value".
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.CraftingHelper;

public class NotCondition implements ICondition {
    private static final ResourceLocation NAME = new ResourceLocation("forge", "not");
    private final ICondition child;

    public NotCondition(ICondition child) {
        this.child = child;
    }

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return !child.test(context);
    }

    public static class Serializer implements IConditionSerializer<NotCondition> {
        public static final Serializer INSTANCE = new Serializer();

        public void write(JsonObject json, NotCondition value) {
            json.add("value", CraftingHelper.serialize(value.child));
        }

        public NotCondition read(JsonObject json) {
            // Missing value gives NullPointerException here, non-object ClassCastException;
            // Forge's GsonHelper read throws JsonSyntaxException.
            return new NotCondition(CraftingHelper.getCondition(json.getAsJsonObject("value")));
        }

        public ResourceLocation getID() {
            return NAME;
        }
    }
}
