// Stand-in for net.minecraftforge.client.gui.overlay.NamedGuiOverlay (Forge 1.20.1): plain working replacement.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
