// Stand-in for Patchouli's book screen as a render context (Patchouli 1.20.1): neutral values, records what is asked.
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

/** Records widgets added per page, item stacks rendered and the hover tooltip set; no drawing. */
public class RecordingComponentRenderContext implements IComponentRenderContext {
    public record Widget(AbstractWidget widget, int page) {}

    public record RenderedStack(ItemStack stack, int x, int y) {}

    private final List<Widget> widgets = new ArrayList<>();
    private final List<RenderedStack> renderedStacks = new ArrayList<>();
    private List<Component> hoverTooltip = List.of();
    private int textColor = 0xFF000000;
    private int headerColor = 0xFF333333;

    @Override
    public Style getFont() {
        return Style.f_131099_;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getHeaderColor() {
        return headerColor;
    }


    /**
     * Only records the stack and its position; Patchouli's book screen draws the item and shows
     * its tooltip when the mouse is over it, but nothing here checks the mouse position or changes
     * hoverTooltip.
     */
    @Override
    public void renderItemStack(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, ItemStack stack) {
        renderedStacks.add(new RenderedStack(stack, x, y));
    }

    @Override
    public boolean isAreaHovered(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    @Override
    public void setHoverTooltipComponents(List<Component> tooltip) {
        hoverTooltip = List.copyOf(tooltip);
    }

    @Override
    public void addWidget(AbstractWidget widget, int pageNum) {
        widgets.add(new Widget(widget, pageNum));
    }

    public List<Widget> widgets() {
        return widgets;
    }

    public List<RenderedStack> renderedStacks() {
        return renderedStacks;
    }

    public List<Component> hoverTooltip() {
        return hoverTooltip;
    }
}
