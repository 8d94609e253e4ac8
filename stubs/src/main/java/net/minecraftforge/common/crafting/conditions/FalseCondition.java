// Stand-in for net.minecraftforge.common.crafting.conditions.FalseCondition (Forge 1.20.1): "forge:false".
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public final class FalseCondition implements ICondition {
    public static final FalseCondition INSTANCE = new FalseCondition();
    private static final ResourceLocation NAME = new ResourceLocation("forge", "false");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return false;
    }

    public static class Serializer implements IConditionSerializer<FalseCondition> {
        public static final Serializer INSTANCE = new Serializer();

        public void write(JsonObject json, FalseCondition value) {
        }

        public FalseCondition read(JsonObject json) {
            return FalseCondition.INSTANCE;
        }

        public ResourceLocation getID() {
            return NAME;
        }
    }
}
