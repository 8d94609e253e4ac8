// Stand-in for net.minecraft.world.item.crafting.ShapedRecipe (Minecraft 1.20.1): plain working replacement.
// Pattern + key + result from JSON; matches a crafting grid (also mirrored); the result keeps its nbt.
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    /**
     * Minecraft's constructor also takes a crafting book category and a show-notification flag;
     * this stub keeps neither.
     */
    public ShapedRecipe(ResourceLocation id, String group, int width, int height, NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.group = group;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44076_; }
    @Override public String m_6076_() { return group; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return recipeItems; }
    @Override public boolean m_8004_(int w, int h) { return w >= width && h >= height; }
    /** getWidth / getHeight */
    public int m_44220_() { return width; }

    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        for (int x = 0; x <= grid.m_39347_() - width; x++) {
            for (int y = 0; y <= grid.m_39346_() - height; y++) {
                if (matches(grid, x, y, true) || matches(grid, x, y, false)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer grid, int ox, int oy, boolean mirrored) {
        for (int i = 0; i < grid.m_39347_(); i++) {
            for (int j = 0; j < grid.m_39346_(); j++) {
                int k = i - ox, l = j - oy;
                Ingredient ing = Ingredient.f_43901_;
                if (k >= 0 && l >= 0 && k < width && l < height) {
                    ing = recipeItems.get(mirrored ? width - k - 1 + l * width : k + l * width);
                }
                if (!ing.test(grid.m_8020_(i + j * grid.m_39347_()))) return false;
            }
        }
        return true;
    }

    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) { return result.m_41777_(); }

    private static final Gson GSON = new Gson();

    /** itemStackFromJson: {"item", "count", "nbt" (SNBT string or object)} */
    public static ItemStack m_151274_(JsonObject json) {
        Item item = m_151278_(json);
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        CompoundTag tag = null;
        if (json.has("nbt")) {
            JsonElement nbt = json.get("nbt");
            String text = nbt.isJsonPrimitive() ? nbt.getAsString() : GSON.toJson(nbt);
            try {
                tag = TagParser.m_129359_(text);
            } catch (Exception e) {
                throw new JsonSyntaxException("Invalid NBT Entry: " + e.getMessage());
            }
        }
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag);
        return stack;
    }
    /** itemFromJson */
    public static Item m_151278_(JsonObject json) {
        if (!json.has("item")) throw new JsonSyntaxException("Missing item, expected to find a string or object");
        Item air = Items.f_41852_; // vanilla items are registered before the lookup
        ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
        Item item = BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id) : null;
        if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
        if (item == air) throw new JsonSyntaxException("Invalid item: " + id);
        return item;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /**
         * The "category" and "show_notification" fields are ignored in this stub, while
         * Minecraft's serializer reads both.
         */
        @Override public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            Map<String, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
                if (e.getKey().length() != 1) throw new JsonSyntaxException("Invalid key entry: '" + e.getKey() + "' is an invalid symbol (must be 1 character only).");
                if (" ".equals(e.getKey())) throw new JsonSyntaxException("Invalid key entry: ' ' is a reserved symbol.");
                key.put(e.getKey(), Ingredient.m_288218_(e.getValue(), false));
            }
            key.put(" ", Ingredient.f_43901_);
            String[] pattern = shrink(patternFromJson(json.getAsJsonArray("pattern")));
            int w = pattern[0].length(), h = pattern.length;
            NonNullList<Ingredient> items = NonNullList.m_122779_();
            Set<String> unused = new HashSet<>(key.keySet());
            unused.remove(" ");
            for (String row : pattern) {
                for (int i = 0; i < w; i++) {
                    String s = row.substring(i, i + 1);
                    Ingredient ing = key.get(s);
                    if (ing == null) throw new JsonSyntaxException("Pattern references symbol '" + s + "' but it's not defined in the key");
                    unused.remove(s);
                    items.add(ing);
                }
            }
            if (!unused.isEmpty()) throw new JsonSyntaxException("Key defines symbols that aren't used in pattern: " + unused);
            return new ShapedRecipe(id, group, w, h, items, m_151274_(json.getAsJsonObject("result")));
        }

        private static String[] patternFromJson(JsonArray array) {
            if (array == null || array.isEmpty()) throw new JsonSyntaxException("Invalid pattern: empty pattern not allowed");
            if (array.size() > 3) throw new JsonSyntaxException("Invalid pattern: too many rows, 3 is maximum");
            String[] rows = new String[array.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = array.get(i).getAsString();
                if (rows[i].length() > 3) throw new JsonSyntaxException("Invalid pattern: too many columns, 3 is maximum");
                if (i > 0 && rows[0].length() != rows[i].length()) throw new JsonSyntaxException("Invalid pattern: each row must be the same width");
            }
            return rows;
        }

        /** Drops empty outer rows and columns. */
        private static String[] shrink(String[] rows) {
            int left = Integer.MAX_VALUE, right = -1, top = -1, bottom = -1;
            for (int r = 0; r < rows.length; r++) {
                String row = rows[r];
                int first = -1, last = -1;
                for (int c = 0; c < row.length(); c++) {
                    if (row.charAt(c) != ' ') { if (first < 0) first = c; last = c; }
                }
                if (first >= 0) {
                    if (top < 0) top = r;
                    bottom = r;
                    left = Math.min(left, first);
                    right = Math.max(right, last);
                }
            }
            // An all-space pattern gives one empty row here, so the recipe is 0 wide with no
            // ingredients; Minecraft's shrink returns no rows for it.
            if (top < 0) return new String[] {""};
            String[] out = new String[bottom - top + 1];
            for (int r = top; r <= bottom; r++) out[r - top] = rows[r].substring(left, right + 1);
            return out;
        }

        @Override public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int w = buf.m_130242_(), h = buf.m_130242_();
            String group = buf.m_130136_(32767);
            NonNullList<Ingredient> items = NonNullList.m_122779_();
            for (int i = 0; i < w * h; i++) items.add(Ingredient.m_43940_(buf));
            return new ShapedRecipe(id, group, w, h, items, buf.m_130267_());
        }

        @Override public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe) {
            // Minecraft also writes the category after the group and the notification flag after
            // the result, so this stub's packet layout differs from it.
            buf.m_130130_(recipe.width);
            buf.m_130130_(recipe.height);
            buf.m_130072_(recipe.group, 32767);
            for (Ingredient ing : recipe.recipeItems) ing.m_43923_(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
