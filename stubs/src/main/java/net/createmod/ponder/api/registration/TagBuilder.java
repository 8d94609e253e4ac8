// Stand-in for net.createmod.ponder.api.registration.TagBuilder (Ponder): plain working replacement.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.world.item.Item;

/** Describes a tag; {@link #register()} records it. */
public interface TagBuilder {
    TagBuilder title(String title);

    TagBuilder description(String description);

    TagBuilder addToIndex();

    TagBuilder item(Item item, boolean useAsIcon, boolean useAsMainItem);

    default TagBuilder item(Item item) {
        return item(item, true, true);
    }

    PonderTag register();
}
