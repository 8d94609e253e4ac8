// Stand-in for JEI's internal drawables (JEI 15, Forge 1.20.1): plain sized drawable; drawing does nothing.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A drawable of a fixed size; {@code kind} names what it shows ("blank", "slot", "arrow", "item"). */
public record PlainDrawable(String kind, int width, int height, @Nullable ItemStack stack) implements IDrawable {
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Draws nothing; JEI's drawables render their texture or item at the offset.
     */
    @Override
    public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
    }
}
