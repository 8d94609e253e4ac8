// Stand-in for net.minecraftforge.common.loot.IGlobalLootModifier (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import org.jetbrains.annotations.NotNull;

public interface IGlobalLootModifier {
    /**
     * The "conditions" array of a modifier: each object names its type under "condition".
     * Known here: forge:loot_table_id ("loot_table_id") and minecraft:random_chance ("chance").
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition[], T>> decode(DynamicOps<T> ops, T input) {
            JsonElement json = ops instanceof JsonOps ? (JsonElement) input : ops.convertTo(JsonOps.INSTANCE, input);
            if (!json.isJsonArray()) return DataResult.error(() -> "Loot conditions must be an array: " + json);
            List<LootItemCondition> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("condition")) return DataResult.error(() -> "Invalid loot condition: " + e);
                JsonObject o = e.getAsJsonObject();
                String type = new ResourceLocation(o.get("condition").getAsString()).toString();
                // Only forge:loot_table_id and minecraft:random_chance are decoded here and any
                // other type is an error, unlike Forge, which reads every loot condition type
                // through the game's loot condition serializers.
                switch (type) {
                    case "forge:loot_table_id" -> out.add(new LootTableIdCondition(new ResourceLocation(o.get("loot_table_id").getAsString())));
                    case "minecraft:random_chance" -> out.add(new RandomChanceCondition(o.get("chance").getAsFloat()));
                    default -> {
                        return DataResult.error(() -> "Unknown loot condition type: " + type);
                    }
                }
            }
            return DataResult.success(Pair.of(out.toArray(new LootItemCondition[0]), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(LootItemCondition[] input, DynamicOps<T> ops, T prefix) {
            JsonArray array = new JsonArray();
            // Encoding likewise fails here for any condition that is not one of these two classes.
            for (LootItemCondition c : input) {
                JsonObject o = new JsonObject();
                if (c instanceof LootTableIdCondition id) {
                    o.addProperty("condition", "forge:loot_table_id");
                    o.addProperty("loot_table_id", id.getTargetLootTableId().toString());
                } else if (c instanceof RandomChanceCondition r) {
                    o.addProperty("condition", "minecraft:random_chance");
                    o.addProperty("chance", r.chance());
                } else {
                    return DataResult.error(() -> "Cannot encode loot condition " + c);
                }
                array.add(o);
            }
            return DataResult.success(ops instanceof JsonOps ? (T) array : JsonOps.INSTANCE.convertTo(ops, array));
        }
    };

    @NotNull
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();

    /** minecraft:random_chance, as read for loot modifiers. */
    record RandomChanceCondition(float chance) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return context.m_230907_().m_188501_() < chance;
        }
    }
}
