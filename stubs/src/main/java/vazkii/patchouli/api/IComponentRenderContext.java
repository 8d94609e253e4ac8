// Stand-in for vazkii.patchouli.api.IComponentRenderContext (Patchouli 1.20.1): plain working replacement.
package vazkii.patchouli.api;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

/**
 * Patchouli's context also offers getGui and getTicksInBook, which this interface lacks.
 */
public interface IComponentRenderContext {
    /** The book's text style (its font). */
    Style getFont();

    int getTextColor();

    int getHeaderColor();

    void renderItemStack(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, ItemStack stack);

    boolean isAreaHovered(int mouseX, int mouseY, int x, int y, int w, int h);

    void setHoverTooltipComponents(List<Component> tooltip);

    void addWidget(AbstractWidget widget, int pageNum);
}
