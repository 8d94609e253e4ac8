// Stand-in for net.minecraftforge.eventbus.api.EventPriority (Forge EventBus): plain working replacement.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
