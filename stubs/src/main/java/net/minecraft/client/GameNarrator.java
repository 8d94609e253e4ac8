// Stand-in for net.minecraft.client.GameNarrator (Minecraft 1.20.1): no speech; keeps what it was asked to say.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    private final List<String> said = new ArrayList<>();

    /** sayNow. */
    public void sayNow(Component message) {
        // Only records the text; vanilla speaks it when narration is enabled.
        said.add(message.getString());
    }

    public List<String> said() {
        return said;
    }
}
