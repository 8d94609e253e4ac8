// Stand-in for net.minecraftforge.fml.event.IModBusEvent (Forge 1.20.1): marker for mod-bus events.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
