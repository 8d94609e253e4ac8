// Stand-in for net.minecraftforge.client.event.ModelEvent (Forge 1.20.1): plain working replacement (mod bus).
// Models are not baked here; the host posts BakingCompleted after a client resource reload.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    public static class BakingCompleted extends ModelEvent implements IModBusEvent {
        /**
         * Carries no model manager, models or bakery, unlike Forge's event.
         */
        public BakingCompleted() {
        }
    }
}
