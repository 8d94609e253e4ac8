// Stand-in for net.createmod.ponder.foundation.registration.PonderTagRegistry (Ponder): plain working replacement.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.ponder.api.registration.MultiTagBuilder;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.TagBuilder;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/** The registered tags, in registration order, and the components filed under each. */
public class PonderTagRegistry {
    private final Map<ResourceLocation, PonderTag> tags = new LinkedHashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> components = new LinkedHashMap<>();

    @Nullable
    public PonderTag getRegisteredTag(ResourceLocation id) {
        return tags.get(id);
    }



    /** The components filed under the tag. */
    public Set<ResourceLocation> getItems(ResourceLocation tag) {
        return Collections.unmodifiableSet(components.getOrDefault(tag, Set.of()));
    }

    /** The registered tags a component is filed under. */
    public List<PonderTag> getTags(ResourceLocation component) {
        List<PonderTag> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Set<ResourceLocation>> e : components.entrySet()) {
            PonderTag tag = tags.get(e.getKey());
            if (tag != null && e.getValue().contains(component)) out.add(tag);
        }
        return out;
    }

    public void registerTag(PonderTag tag) {
        tags.put(tag.getId(), tag);
    }

    public void addToTag(ResourceLocation tag, ResourceLocation component) {
        components.computeIfAbsent(tag, k -> new LinkedHashSet<>()).add(component);
    }

    public void clear() {
        tags.clear();
        components.clear();
    }

    /** The helper a plugin registers its tags with. */
    public PonderTagRegistrationHelper<ResourceLocation> helper(String namespace) {
        return new PonderTagRegistrationHelper<>() {
            @Override
            public TagBuilder registerTag(ResourceLocation location) {
                return new Builder(location);
            }

            @Override
            public TagBuilder registerTag(String id) {
                return registerTag(new ResourceLocation(namespace, id));
            }

            @Override
            public MultiTagBuilder.Tag<ResourceLocation> addToTag(ResourceLocation tag) {
                return new MultiTagBuilder.Tag<>() {
                    @Override
                    public MultiTagBuilder.Tag<ResourceLocation> add(ResourceLocation component) {
                        PonderTagRegistry.this.addToTag(tag, component);
                        return this;
                    }
                };
            }
        };
    }

    private final class Builder implements TagBuilder {
        private final ResourceLocation id;
        private String title = "";
        private String description = "";
        @Nullable private Item item;
        private boolean icon, main, index;

        Builder(ResourceLocation id) {
            this.id = id;
        }

        @Override public TagBuilder title(String title) { this.title = title; return this; }
        @Override public TagBuilder description(String description) { this.description = description; return this; }
        @Override public TagBuilder addToIndex() { this.index = true; return this; }

        @Override
        public TagBuilder item(Item item, boolean useAsIcon, boolean useAsMainItem) {
            this.item = item;
            this.icon = useAsIcon;
            this.main = useAsMainItem;
            return this;
        }

        @Override
        public PonderTag register() {
            PonderTag tag = new PonderTag(id, title, description, item, icon, main, index);
            registerTag(tag);
            return tag;
        }
    }
}
