// Stand-in for net.minecraftforge.eventbus.api.BusBuilder (Forge EventBus): plain working replacement.
package net.minecraftforge.eventbus.api;

import net.minecraftforge.eventbus.EventBus;

public final class BusBuilder {
    private BusBuilder() {
    }

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    /**
     * Always a default bus; Forge's builder accepts options.
     */
    public IEventBus build() {
        return new EventBus();
    }
}
