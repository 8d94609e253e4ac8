// Stand-in for net.createmod.ponder.foundation.element.InputWindowElement (Ponder): plain data holder; not drawn.
package net.createmod.ponder.foundation.element;

import net.createmod.catnip.math.Pointing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A control hint of a scene: where it points, which action ("right_click", ...) and the item shown. */
public class InputWindowElement extends PonderElementBase {
    private final Vec3 position;
    private final Pointing direction;
    private final int duration;
    @Nullable private String action;
    @Nullable private ItemStack item;
    private int shownAt = -1;

    public InputWindowElement(Vec3 position, Pointing direction, int duration) {
        this.position = position;
        this.direction = direction;
        this.duration = duration;
    }

    public void setAction(String action) { this.action = action; }
    public void setItem(ItemStack item) { this.item = item; }
    public void setShownAt(int time) { this.shownAt = time; }

    public Vec3 getPosition() { return position; }
    public Pointing getDirection() { return direction; }
    public int getDuration() { return duration; }
    @Nullable public String getAction() { return action; }
    @Nullable public ItemStack getItem() { return item; }
    public int getShownAt() { return shownAt; }

    @Override
    public String toString() {
        return "Input[" + action + (item == null ? "" : " with " + item) + "]";
    }
}
