// Stand-in for top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    String getIdentifier();

    int getSlots();

    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();
}
