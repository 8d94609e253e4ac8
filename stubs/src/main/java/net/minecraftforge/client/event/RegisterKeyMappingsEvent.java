// Stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent (Forge 1.20.1): plain working replacement (mod bus).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Collects the key mappings to show in the controls options (read back by the host). */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;
    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        // Forge appends the key to the options' key array unchecked; this stub keeps its own list
        // and rejects repeats.
        if (mappings.contains(key)) throw new IllegalArgumentException("Key mapping registered twice: " + key.m_90860_());
        mappings.add(key);
    }


    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(mappings);
    }
}
