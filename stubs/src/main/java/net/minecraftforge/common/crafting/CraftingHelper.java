// Stand-in for net.minecraftforge.common.crafting.CraftingHelper (Forge 1.20.1): the condition part.
// Condition serializers are kept by id; forge:true, forge:false, forge:not and forge:mod_loaded are built in.
package net.minecraftforge.common.crafting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.FalseCondition;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;
import net.minecraftforge.common.crafting.conditions.ModLoadedCondition;
import net.minecraftforge.common.crafting.conditions.NotCondition;
import net.minecraftforge.common.crafting.conditions.TrueCondition;

public class CraftingHelper {
    private static final Map<ResourceLocation, IConditionSerializer<?>> conditions = new ConcurrentHashMap<>();

    static {
        // Only these four exist here, so forge:and, forge:or, forge:item_exists and
        // forge:tag_empty conditions, which Forge also registers, fail here as unknown condition
        // types.
        register(TrueCondition.Serializer.INSTANCE);
        register(FalseCondition.Serializer.INSTANCE);
        register(NotCondition.Serializer.INSTANCE);
        register(ModLoadedCondition.Serializer.INSTANCE);
    }

    public static IConditionSerializer<?> register(IConditionSerializer<?> serializer) {
        ResourceLocation key = serializer.getID();
        if (conditions.containsKey(key)) throw new IllegalStateException("Duplicate recipe condition serializer: " + key);
        conditions.put(key, serializer);
        return serializer;
    }

    /** True when {@code json} has no {@code memberName} array, or when every condition in it holds. */
    public static boolean processConditions(JsonObject json, String memberName, ICondition.IContext context) {
        if (!json.has(memberName)) return true;
        JsonElement member = json.get(memberName);
        if (!member.isJsonArray()) throw new JsonSyntaxException("Expected " + memberName + " to be a JsonArray, was " + member);
        return processConditions(member.getAsJsonArray(), context);
    }

    public static boolean processConditions(JsonArray conditions, ICondition.IContext context) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).isJsonObject()) throw new JsonSyntaxException("Conditions must be an array of JsonObjects");
            if (!getCondition(conditions.get(i).getAsJsonObject()).test(context)) return false;
        }
        return true;
    }

    public static ICondition getCondition(JsonObject json) {
        if (!json.has("type") || !json.get("type").isJsonPrimitive()) throw new JsonSyntaxException("Missing type, expected to find a string");
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        IConditionSerializer<?> serializer = conditions.get(type);
        if (serializer == null) throw new JsonSyntaxException("Unknown condition type: " + type);
        return serializer.read(json);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static JsonObject serialize(ICondition condition) {
        IConditionSerializer serializer = conditions.get(condition.getID());
        if (serializer == null) throw new JsonSyntaxException("Unknown condition type: " + condition.getID());
        return serializer.getJson(condition);
    }
}
