// Stand-in for JEI's registration implementations (JEI 15, Forge 1.20.1): records what a plugin registers.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.RecordingLayoutBuilder;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.helpers.PlainJeiHelpers;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * One object serving all four registration phases; keeps subtype interpreters, categories, recipes per
 * type, item descriptions and catalysts in registration order so they can be read back.
 */
public class RecordingRegistration implements ISubtypeRegistration, IRecipeCategoryRegistration,
        IRecipeRegistration, IRecipeCatalystRegistration {
    public record ItemInfo(ItemStack stack, List<Component> lines) {}

    private final IJeiHelpers helpers;
    private final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> interpreters = new LinkedHashMap<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final List<ItemInfo> itemInfo = new ArrayList<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    public RecordingRegistration() {
        this(new PlainJeiHelpers());
    }

    public RecordingRegistration(IJeiHelpers helpers) {
        this.helpers = helpers;
    }

    /** Runs a plugin's registration phases in JEI's order and returns what it registered. */
    public static RecordingRegistration register(IModPlugin plugin) {
        RecordingRegistration registration = new RecordingRegistration();
        // Only these four phases run here; JEI also calls a plugin's other registration methods,
        // such as registerIngredients and registerGuiHandlers, in between, and later calls
        // onRuntimeAvailable, none of which this method calls.
        plugin.registerItemSubtypes(registration);
        plugin.registerCategories(registration);
        plugin.registerRecipes(registration);
        plugin.registerRecipeCatalysts(registration);
        return registration;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    @Override
    public void registerSubtypeInterpreter(Item item, IIngredientSubtypeInterpreter<ItemStack> interpreter) {
        if (interpreters.containsKey(item)) {
            throw new IllegalArgumentException("An interpreter is already registered for this item: " + item);
        }
        interpreters.put(item, interpreter);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            RecipeType<?> type = category.getRecipeType();
            if (categories.containsKey(type)) {
                throw new IllegalArgumentException("A category is already registered for " + type);
            }
            categories.put(type, category);
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addItemStackInfo(ItemStack ingredient, Component... descriptionComponents) {
        itemInfo.add(new ItemInfo(ingredient, List.of(descriptionComponents)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
        }
    }

    // ---- read back ----


    /** The subtype id JEI would give the stack: the interpreter's answer, or "" when its item has none. */
    public String subtypeId(ItemStack stack, UidContext context) {
        IIngredientSubtypeInterpreter<ItemStack> interpreter = interpreters.get(stack.m_41720_());
        return interpreter == null ? IIngredientSubtypeInterpreter.NONE : interpreter.apply(stack, context);
    }

    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories.values());
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }


    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) List.copyOf(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemInfo> itemInfo() {
        return itemInfo;
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return List.copyOf(catalysts.getOrDefault(type, List.of()));
    }

    /** Lays out one recipe through its registered category and returns the recorded slots. */
    public <T> RecordingLayoutBuilder layout(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = category(type);
        if (category == null) throw new IllegalArgumentException("No category registered for " + type);
        return RecordingLayoutBuilder.layout(category, recipe);
    }
}
