// Stand-in for net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent (Forge 1.20.1): plain working replacement (mod bus).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public final class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public RegisterCapabilitiesEvent() {
    }

    public <T> void register(Class<T> type) {
        CapabilityManager.INSTANCE.register(type);
    }
}
