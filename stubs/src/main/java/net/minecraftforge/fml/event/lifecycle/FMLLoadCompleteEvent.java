// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent (Forge 1.20.1): plain working replacement (mod bus).
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent() {
    }
}
