// Stand-in for net.minecraftforge.common.crafting.conditions.TrueCondition (Forge 1.20.1): "forge:true".
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public final class TrueCondition implements ICondition {
    public static final TrueCondition INSTANCE = new TrueCondition();
    private static final ResourceLocation NAME = new ResourceLocation("forge", "true");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return true;
    }

    public static class Serializer implements IConditionSerializer<TrueCondition> {
        public static final Serializer INSTANCE = new Serializer();

        public void write(JsonObject json, TrueCondition value) {
        }

        public TrueCondition read(JsonObject json) {
            return TrueCondition.INSTANCE;
        }

        public ResourceLocation getID() {
            return NAME;
        }
    }
}
