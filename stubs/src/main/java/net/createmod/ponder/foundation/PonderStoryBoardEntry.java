// Stand-in for net.createmod.ponder.foundation.PonderStoryBoardEntry (Ponder): plain data holder.
package net.createmod.ponder.foundation;

import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

/** A registered storyboard: which component shows it, its structure, its tags and the registering namespace. */
public class PonderStoryBoardEntry {
    private final PonderStoryBoard board;
    private final String namespace;
    private final ResourceLocation schematicLocation;
    private final ResourceLocation component;
    private final List<ResourceLocation> tags;

    public PonderStoryBoardEntry(PonderStoryBoard board, String namespace, ResourceLocation schematicLocation,
                                 ResourceLocation component, List<ResourceLocation> tags) {
        this.board = board;
        this.namespace = namespace;
        this.schematicLocation = schematicLocation;
        this.component = component;
        this.tags = List.copyOf(tags);
    }

    public PonderStoryBoard getBoard() { return board; }
    public String getNamespace() { return namespace; }
    public ResourceLocation getSchematicLocation() { return schematicLocation; }
    public ResourceLocation getComponent() { return component; }
    public List<ResourceLocation> getTags() { return tags; }

    @Override
    public String toString() {
        return "PonderStoryBoardEntry[" + component + " on " + schematicLocation + " tags " + tags + "]";
    }
}
