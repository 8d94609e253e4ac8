// Stand-in for net.createmod.ponder.foundation.PonderTag (Ponder): plain data holder.
package net.createmod.ponder.foundation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/** A registered tag: id, title, description, its item (as icon and/or main item) and whether it is indexed. */
public class PonderTag {
    private final ResourceLocation id;
    private final String title;
    private final String description;
    @Nullable private final Item item;
    private final boolean itemIsIcon;
    private final boolean itemIsMain;
    private final boolean inIndex;

    public PonderTag(ResourceLocation id, String title, String description, @Nullable Item item,
                     boolean itemIsIcon, boolean itemIsMain, boolean inIndex) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.item = item;
        this.itemIsIcon = itemIsIcon;
        this.itemIsMain = itemIsMain;
        this.inIndex = inIndex;
    }

    public ResourceLocation getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    @Nullable public Item getItem() { return item; }
    @Nullable public Item getIcon() { return itemIsIcon ? item : null; }
    @Nullable public Item getMainItem() { return itemIsMain ? item : null; }

    @Override
    public String toString() {
        return "PonderTag[" + id + "]";
    }
}
