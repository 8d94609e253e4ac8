// Stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent (Forge 1.20.1): plain working replacement (mod bus).
// Keeps the HUD overlays in drawing order; mod overlays are named <active mod id>:<id>.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> orderedOverlays;

    /** Starts with the vanilla overlays. */
    public RegisterGuiOverlaysEvent() {
        this(new LinkedHashMap<>(), new ArrayList<>());
        for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) {
            overlays.put(o.id(), o.type().overlay());
            orderedOverlays.add(o.id());
        }
    }

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) {
        this.overlays = overlays;
        this.orderedOverlays = orderedOverlays;
    }



    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        register(indexOf(other) + 1, id, overlay);
    }


    private int indexOf(ResourceLocation other) {
        int i = orderedOverlays.indexOf(other);
        // An unknown overlay throws IllegalArgumentException here, unlike Forge, which throws
        // IllegalStateException for it.
        if (i < 0) throw new IllegalArgumentException("Unknown overlay " + other);
        return i;
    }

    private void register(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        // A duplicate key throws IllegalStateException here, unlike Forge, which throws
        // IllegalArgumentException and checks this before looking up the other overlay.
        if (overlays.containsKey(key)) throw new IllegalStateException("Overlay already registered: " + key);
        overlays.put(key, overlay);
        orderedOverlays.add(index, key);
    }

    /** The overlays in drawing order (bottom first). */
    public List<NamedGuiOverlay> getOverlays() {
        List<NamedGuiOverlay> out = new ArrayList<>();
        for (ResourceLocation id : orderedOverlays) out.add(new NamedGuiOverlay(id, overlays.get(id)));
        return Collections.unmodifiableList(out);
    }
}
