// Stand-in for Jade's tooltip implementation (Jade 11, Forge 1.20.1): collects the lines added.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Lines of components; add starts a line, append extends the last one. */
public class RecordingTooltip implements ITooltip {
    private final List<List<Component>> lines = new ArrayList<>();

    @Override
    public void add(Component component) {
        List<Component> line = new ArrayList<>();
        line.add(component);
        lines.add(line);
    }

    @Override
    public void append(Component component) {
        if (lines.isEmpty()) add(component);
        else lines.get(lines.size() - 1).add(component);
    }

    @Override
    public int size() {
        return lines.size();
    }

    @Override
    public void clear() {
        lines.clear();
    }

    public List<List<Component>> lines() {
        return lines;
    }

    /** Each line as its plain text (the components' strings joined). */
    public List<String> strings() {
        List<String> out = new ArrayList<>();
        for (List<Component> line : lines) {
            StringBuilder sb = new StringBuilder();
            for (Component c : line) sb.append(c.getString());
            out.add(sb.toString());
        }
        return out;
    }
}
