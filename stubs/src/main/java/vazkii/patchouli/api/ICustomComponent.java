// Stand-in for vazkii.patchouli.api.ICustomComponent (Patchouli 1.20.1): plain working replacement.
package vazkii.patchouli.api;

import java.util.function.UnaryOperator;
import net.minecraft.client.gui.GuiGraphics;

public interface ICustomComponent {
    void build(int componentX, int componentY, int pageNum);

    default void onDisplayed(IComponentRenderContext context) {}

    void render(GuiGraphics graphics, IComponentRenderContext context, float pticks, int mouseX, int mouseY);

    default boolean mouseClicked(IComponentRenderContext context, double mouseX, double mouseY, int mouseButton) {
        return false;
    }

    void onVariablesAvailable(UnaryOperator<IVariable> lookup);
}
