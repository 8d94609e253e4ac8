// Stand-in for net.createmod.ponder.foundation.registration.PonderSceneRegistry (Ponder): plain working replacement.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderStoryBoardEntry;
import net.minecraft.resources.ResourceLocation;

/** The registered storyboards by component, in registration order; compiles them into scenes. */
public class PonderSceneRegistry {
    private final Map<ResourceLocation, List<PonderStoryBoardEntry>> scenes = new LinkedHashMap<>();

    public void addStoryBoard(PonderStoryBoardEntry entry) {
        scenes.computeIfAbsent(entry.getComponent(), k -> new ArrayList<>()).add(entry);
    }

    public boolean doScenesExistForId(ResourceLocation id) {
        List<PonderStoryBoardEntry> list = scenes.get(id);
        return list != null && !list.isEmpty();
    }

    public List<PonderStoryBoardEntry> getEntries(ResourceLocation id) {
        return Collections.unmodifiableList(scenes.getOrDefault(id, List.of()));
    }


    /** The scenes of a component's storyboards, built but not started. */
    public List<PonderScene> compile(ResourceLocation id) {
        List<PonderScene> out = new ArrayList<>();
        for (PonderStoryBoardEntry entry : getEntries(id)) {
            out.add(PonderScene.compile(entry));
        }
        return out;
    }

    public void clear() {
        scenes.clear();
    }

    /** The helper a plugin registers its scenes with. */
    public PonderSceneRegistrationHelper<ResourceLocation> helper(String namespace) {
        return new PonderSceneRegistrationHelper<>() {
            @Override
            public MultiSceneBuilder forComponents(Iterable<? extends ResourceLocation> components) {
                List<ResourceLocation> list = new ArrayList<>();
                components.forEach(list::add);
                return new MultiSceneBuilder() {
                    @Override
                    public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
                        return addStoryBoard(new ResourceLocation(namespace, schematicPath), storyBoard, tags);
                    }

                    @Override
                    public MultiSceneBuilder addStoryBoard(ResourceLocation schematicLocation, PonderStoryBoard storyBoard, ResourceLocation... tags) {
                        for (ResourceLocation component : list) {
                            PonderSceneRegistry.this.addStoryBoard(new PonderStoryBoardEntry(storyBoard, namespace,
                                    schematicLocation, component, Arrays.asList(tags)));
                        }
                        return this;
                    }
                };
            }

            @Override
            public void addStoryBoard(ResourceLocation component, String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
                forComponents(List.of(component)).addStoryBoard(schematicPath, storyBoard, tags);
            }
        };
    }
}
