/*
 * Draws the loupe lines as a wrapped panel in the top-right corner, between a title and a closing
 * hint, and runs the given callback when closed.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.client.workstation.scene.ScreenOverlay;
import com.selradex.immersivejewelry.config.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The loupe readout, shown on the bench until it is closed. */
final class InspectionOverlay implements ScreenOverlay {

    private final List<Component> lines;
    private final Runnable onClosed;

    InspectionOverlay(List<Component> lines, Runnable onClosed) {
        this.lines = lines;
        this.onClosed = onClosed;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;
        int screenW = graphics.m_280182_();
        // The panel is at most 200 wide, or a third of the screen if that is less; a 480-wide
        // screen gives 160.
        int width = Math.min(200, screenW / 3);
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        wrapped.addAll(font.m_92923_(Component.m_237115_("workstation.immersive_jewelry.loupe.title"), width));
        for (Component line : lines) wrapped.addAll(font.m_92923_(line, width));
        wrapped.addAll(font.m_92923_(Component.m_237115_("workstation.immersive_jewelry.loupe.close"), width));

        boolean contrast = ClientConfig.get(ClientConfig.HIGH_CONTRAST_MINIGAMES);
        // Right-aligned, with a margin of 12 from the screen's right edge and top.
        int x = screenW - width - 12, y = 12;
        // Ten per wrapped line plus 8, so five lines give 58.
        int height = wrapped.size() * 10 + 8;
        graphics.m_280509_(x - 6, y - 6, x + width + 6, y + height,
                contrast ? 0xF0000000 : 0xC0101216);
        graphics.m_280637_(x - 6, y - 6, width + 12, height + 6,
                contrast ? 0xFFFFFFFF : 0x80E8C46A);

        for (int i = 0; i < wrapped.size(); i++) {
            // Only the first and last wrapped lines take the title and hint colours, so if the
            // title wraps, its second line gets the body colour.
            int color = i == 0 ? 0xFFE8C46A : i == wrapped.size() - 1 ? 0xFF9A9A9A : contrast ? 0xFFFFFFFF : 0xFFE6E6E6;
            graphics.m_280649_(font, wrapped.get(i), x, y + i * 10, color, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are never taken, so they all reach the scene behind.
        return false;
    }

    @Override
    public void onClosed() {
        onClosed.run();
    }
}
