// Stand-in for JEI's recipe layout (JEI 15, Forge 1.20.1): records the slots a category's setRecipe adds.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** Records the slots (role, position, stacks, name, background, tooltip callbacks) a category lays out. */
public class RecordingLayoutBuilder implements IRecipeLayoutBuilder, IRecipeSlotsView {
    private final List<Slot> slots = new ArrayList<>();

    /** Lays out one recipe of the category with no focus and returns the recorded layout. */
    public static <T> RecordingLayoutBuilder layout(IRecipeCategory<T> category, T recipe) {
        RecordingLayoutBuilder builder = new RecordingLayoutBuilder();
        // The focus group is always empty here, whereas JEI passes the focuses the player picked,
        // so a category that lays out differently under a focus is only ever seen in its unfocused
        // form.
        category.setRecipe(builder, recipe, IFocusGroup.EMPTY);
        return builder;
    }

    @Override
    public Slot addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    public List<Slot> slots() {
        return slots;
    }

    public List<Slot> slots(RecipeIngredientRole role) {
        return slots.stream().filter(s -> s.role == role).toList();
    }

    @Override
    public List<IRecipeSlotView> getSlotViews() {
        return List.copyOf(slots);
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private final List<IRecipeSlotTooltipCallback> tooltipCallbacks = new ArrayList<>();
        @Nullable private String name;
        @Nullable private IDrawable background;
        private int backgroundX;
        private int backgroundY;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public Slot addItemStack(ItemStack itemStack) {
            stacks.add(itemStack);
            return this;
        }

        @Override
        public Slot addItemStacks(List<ItemStack> itemStacks) {
            stacks.addAll(itemStacks);
            return this;
        }

        @Override
        public Slot setSlotName(String slotName) {
            this.name = slotName;
            return this;
        }

        @Override
        public Slot addTooltipCallback(IRecipeSlotTooltipCallback tooltipCallback) {
            tooltipCallbacks.add(tooltipCallback);
            return this;
        }

        @Override
        public Slot setBackground(IDrawable background, int xOffset, int yOffset) {
            this.background = background;
            this.backgroundX = xOffset;
            this.backgroundY = yOffset;
            return this;
        }

        /** Runs the tooltip callbacks over an empty list and returns the lines they added. */
        public List<Component> tooltip() {
            // The list starts empty here, whereas JEI hands callbacks a list already holding the
            // ingredient's own tooltip lines, so a callback that reads or inserts by index sees
            // other contents.
            List<Component> lines = new ArrayList<>();
            for (IRecipeSlotTooltipCallback callback : tooltipCallbacks) callback.onTooltip(this, lines);
            return lines;
        }

        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }

        @Override
        public Optional<String> getSlotName() {
            return Optional.ofNullable(name);
        }

        @Override
        public List<ItemStack> getItemStacks() {
            return List.copyOf(stacks);
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        @Nullable
        public IDrawable background() {
            return background;
        }

        public int backgroundX() {
            return backgroundX;
        }

        public int backgroundY() {
            return backgroundY;
        }
    }
}
