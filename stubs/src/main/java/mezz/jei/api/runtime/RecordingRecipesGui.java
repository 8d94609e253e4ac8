// Stand-in for JEI's recipes screen (JEI 15, Forge 1.20.1): records what it is asked to show and opens as a screen.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Each show request is recorded (focuses or recipe types), then the screen is opened on the client. */
public class RecordingRecipesGui extends Screen implements IRecipesGui {
    public record Request(List<IFocus<?>> focuses, List<RecipeType<?>> recipeTypes) {}

    private final List<Request> requests = new ArrayList<>();

    public RecordingRecipesGui() {
        super(Component.m_237113_("Recipes"));
    }

    @Override
    public <V> void show(IFocus<V> focus) {
        show(List.of(focus));
    }

    @Override
    public void show(List<IFocus<?>> focuses) {
        // JEI opens its recipes screen only when the focus has something to show, but here every
        // request is recorded and opens the screen.
        requests.add(new Request(List.copyOf(focuses), List.of()));
        open();
    }

    @Override
    public void showTypes(List<RecipeType<?>> recipeTypes) {
        requests.add(new Request(List.of(), List.copyOf(recipeTypes)));
        open();
    }

    private void open() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) mc.m_91152_(this);
    }

    public List<Request> requests() {
        return requests;
    }

    public Request lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }
}
