// Stand-in for net.minecraft.world.item.crafting.Ingredient (Minecraft 1.20.1): plain working replacement.
// Values are an item or an item tag; tag contents are read from the item registry on each use.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(Stream.empty());

    private final Value[] values;

    protected Ingredient(Stream<? extends Value> values) {
        this.values = values.toArray(Value[]::new);
    }

    /** getItems: every matching stack (an empty tag shows as a named barrier placeholder). */
    public ItemStack[] m_43908_() {
        // This array is rebuilt on every call, and an item reached through several tags is listed
        // once; Minecraft builds the array once and caches it.
        List<ItemStack> out = new ArrayList<>();
        Set<Item> seen = new LinkedHashSet<>();
        for (Value v : values) {
            for (ItemStack s : v.getItems()) {
                if (v instanceof ItemValue || seen.add(s.m_41720_())) out.add(s);
            }
        }
        return out.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (Value v : values) {
            // A tag value is tested by tag membership, so the barrier placeholder of an empty tag
            // never matches; Minecraft tests against the getItems stacks, where that placeholder
            // would match a barrier.
            if (v instanceof TagValue t ? stack.m_204117_(t.tag) : v.getItems().stream().anyMatch(s -> stack.m_150930_(s.m_41720_()))) {
                return true;
            }
        }
        return false;
    }

    /** isEmpty */
    public boolean m_43947_() { return values.length == 0; }

    /** toNetwork: the resolved stacks */
    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] items = m_43908_();
        buf.m_130130_(items.length);
        for (ItemStack s : items) buf.m_130055_(s);
    }
    /** fromNetwork */
    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Value> vals = new ArrayList<>();
        for (int i = 0; i < n; i++) vals.add(new ItemValue(buf.m_130267_()));
        return m_43938_(vals.stream());
    }


    /** fromValues */
    public static Ingredient m_43938_(Stream<? extends Value> values) {
        Ingredient in = new Ingredient(values);
        return in.m_43947_() ? f_43901_ : in;
    }
    /** of(items) */
    public static Ingredient m_43929_(ItemLike... items) {
        return m_43921_(Arrays.stream(items).map(ItemStack::new));
    }
    /** of(stacks) */
    public static Ingredient m_43927_(ItemStack... stacks) { return m_43921_(Arrays.stream(stacks)); }
    /** of(stream of stacks) */
    public static Ingredient m_43921_(Stream<ItemStack> stacks) {
        return m_43938_(stacks.filter(s -> !s.m_41619_()).map(ItemValue::new));
    }
    /** of(tag) */
    public static Ingredient m_204132_(TagKey<Item> tag) { return m_43938_(Stream.of(new TagValue(tag))); }


    /** fromJson(json, allowEmpty): {"item": id}, {"tag": id}, or an array of those. */
    public static Ingredient m_288218_(@Nullable JsonElement json, boolean allowEmpty) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        if (json.isJsonObject()) return m_43938_(Stream.of(m_43919_(json.getAsJsonObject())));
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty() && !allowEmpty) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            List<Value> vals = new ArrayList<>();
            for (JsonElement e : array) {
                if (!e.isJsonObject()) throw new JsonSyntaxException("Expected item to be object");
                vals.add(m_43919_(e.getAsJsonObject()));
            }
            return m_43938_(vals.stream());
        }
        throw new JsonSyntaxException("Expected item to be object or array of objects");
    }

    /** valueFromJson */
    public static Value m_43919_(JsonObject json) {
        if (json.has("item") && json.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) {
            Item air = Items.f_41852_; // vanilla items are registered before the lookup
            ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
            Item item = BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id) : null;
            if (item == null || item == air) throw new JsonSyntaxException("Unknown item '" + id + "'");
            return new ItemValue(new ItemStack(item));
        }
        if (json.has("tag")) {
            ResourceLocation id = new ResourceLocation(json.get("tag").getAsString());
            return new TagValue(TagKey.m_203882_(Registries.f_256913_, id));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    public interface Value {
        List<ItemStack> getItems();
        JsonObject serialize();
    }

    public static class ItemValue implements Value {
        private final ItemStack item;

        public ItemValue(ItemStack item) { this.item = item; }

        @Override public List<ItemStack> getItems() { return List.of(item.m_41777_()); }
        @Override public JsonObject serialize() {
            JsonObject o = new JsonObject();
            o.addProperty("item", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(item.m_41720_())));
            return o;
        }
    }

    public static class TagValue implements Value {
        private final TagKey<Item> tag;

        public TagValue(TagKey<Item> tag) { this.tag = tag; }

        @Override public List<ItemStack> getItems() {
            List<ItemStack> out = new ArrayList<>();
            BuiltInRegistries.f_257033_.m_203431_(tag)
                    .ifPresent(set -> set.m_203614_().forEach(h -> out.add(new ItemStack(h.m_203334_()))));
            if (out.isEmpty()) {
                out.add(new ItemStack(Items.f_42127_).m_41714_(Component.m_237113_("Empty Tag: " + tag.f_203868_())));
            }
            return out;
        }
        @Override public JsonObject serialize() {
            JsonObject o = new JsonObject();
            o.addProperty("tag", tag.f_203868_().toString());
            return o;
        }
    }
}
