// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (Forge 1.20.1): plain working replacement (mod bus).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    /**
     * Takes no container or stage, unlike Forge's constructor.
     */
    public FMLClientSetupEvent() {
    }
}
