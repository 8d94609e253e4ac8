// Stand-in for net.createmod.ponder.foundation.ui.PonderUI (Ponder): plain replacement; plays scenes, draws nothing.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The screen that plays an item's scenes: it compiles them when made, starts the first (or, opened
 * from a tag, the first filed under that tag), and ticks the active one with the screen.
 */
public class PonderUI extends AbstractPonderScreen {
    private final ItemStack stack;
    @Nullable
    private final PonderTag referredTag;
    private final List<PonderScene> scenes;
    private int index;
    private boolean started;

    protected PonderUI(ItemStack stack, @Nullable PonderTag referredTag, List<PonderScene> scenes) {
        this.stack = stack;
        this.referredTag = referredTag;
        this.scenes = List.copyOf(scenes);
        // Opened from a tag, the first of the item's scenes filed under that tag is shown.
        for (int i = 0; referredTag != null && i < this.scenes.size(); i++) {
            if (this.scenes.get(i).getTags().contains(referredTag.getId())) {
                index = i;
                break;
            }
        }
    }

    public static PonderUI of(ItemStack item) {
        return of(item, null);
    }

    /** The scenes of the item, opened from the tag. */
    public static PonderUI of(ItemStack item, @Nullable PonderTag tag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item.m_41720_());
        List<PonderScene> scenes = id == null ? List.of() : PonderIndex.getSceneAccess().compile(id);
        return new PonderUI(item, tag, scenes);
    }

    /** The partial tick of the frame being drawn. */
    public static float getPartialTicks() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null ? 0 : minecraft.m_91296_();
    }

    public ItemStack getStack() { return stack; }
    @Nullable public PonderTag getReferredTag() { return referredTag; }

    @Nullable
    public PonderScene getActiveScene() {
        return scenes.isEmpty() ? null : scenes.get(index);
    }

    /** Switches to another scene and starts it. */
    public void setIndex(int index) {
        if (index < 0 || index >= scenes.size()) return;
        this.index = index;
        scenes.get(index).begin();
        started = true;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        PonderScene scene = getActiveScene();
        if (scene == null) return;
        if (!started) {
            scene.begin();
            started = true;
        }
        scene.tick();
    }
}
