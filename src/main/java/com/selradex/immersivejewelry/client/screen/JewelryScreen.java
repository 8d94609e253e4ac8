package com.selradex.immersivejewelry.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Base screen for the workstation canvases: one fixed-size panel painted in pixels,
 * centred, drawn at full size when it fits and shrunk to fit (down to a floor) on small
 * windows. Subclasses paint and hit-test in panel-local pixels; this class maps the mouse
 * in and draws collected tooltips at the unscaled mouse position so they stay legible at
 * any panel scale.
 */
public abstract class JewelryScreen extends Screen {

    private final int panelWidth;
    private final int panelHeight;

    /**
     * Always 0: subclasses draw in panel-local pixels and the pose carries the real offset.
     */
    protected final int left = 0;
    protected final int top = 0;

    private float scale = 1.0F;
    private float originX;
    private float originY;

    private ItemStack pendingItemTooltip = ItemStack.f_41583_;
    private List<FormattedCharSequence> pendingTooltip;

    protected JewelryScreen(Component title, int panelWidth, int panelHeight) {
        super(title);
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
    }

    @Override
    protected final void m_7856_() {
        // Shrink to fit with a 6-pixel margin on each side, never enlarge.
        float fit = Math.min(1.0F,
                Math.min((f_96543_ - 12.0F) / panelWidth, (f_96544_ - 12.0F) / panelHeight));
        // The 0.1 floor keeps the mouse division in localX/localY away from zero. A 300-wide
        // window with a 400-wide panel gives (300 - 12) / 400 = 0.72.
        scale = Math.max(0.1F, fit);
        originX = (f_96543_ - panelWidth * scale) / 2.0F;
        originY = (f_96544_ - panelHeight * scale) / 2.0F;
        // Runs after scale and origin are set, so widgets are built against the current fit.
        initPanel();
    }

    /** Rebuild the panel widgets, in panel-local coordinates. */
    protected abstract void initPanel();

    // The panel pass is sealed so every widget paints in one scaled pose; tooltips are
    // collected while painting and drawn once, at the mouse, outside that pose.
    @Override
    public final void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before the pose is pushed, so it covers the whole window
        // unscaled.
        m_280273_(g);
        // Cleared every frame, so a tooltip shows only while renderPanel asks for it in that
        // frame.
        pendingItemTooltip = ItemStack.f_41583_;
        pendingTooltip = null;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(originX, originY, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        // Floored rather than cast, so -0.5 maps to -1 and not 0, and a point just left of the
        // panel never hits column 0.
        renderPanel(g, (int) Math.floor(localX(mouseX)), (int) Math.floor(localY(mouseY)), partialTick);
        g.m_280168_().m_85849_();
        // Drawn after the pop, at the raw mouse position and unscaled. Each setter clears the
        // other, so only the last request of the frame remains.
        if (!pendingItemTooltip.m_41619_()) {
            g.m_280153_(f_96547_, pendingItemTooltip, mouseX, mouseY);
        } else if (pendingTooltip != null && !pendingTooltip.isEmpty()) {
            g.m_280245_(f_96547_, pendingTooltip, mouseX, mouseY);
        }
    }

    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super receives panel-local mouse coordinates and draws the widgets inside the scaled
        // pose.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draw a title clipped to {@code width}, showing the full text as a tooltip while the
     * mouse is over a clipped title.
     */
    protected void renderTitle(GuiGraphics g, Component text, int width, int mouseX, int mouseY) {
        g.m_280056_(f_96547_, VanillaGui.clipped(f_96547_, text, width), 8, 7, VanillaGui.LABEL, false);
        if (VanillaGui.isClipped(f_96547_, text, width)
                && mouseX >= 8 && mouseX < 8 + width && mouseY >= 6 && mouseY < 16) {
            tooltip(text);
        }
    }

    protected void tooltip(ItemStack stack) {
        pendingItemTooltip = stack;
        pendingTooltip = null;
    }

    protected void tooltip(List<Component> lines) {
        // Wrap width stays within 120..240; a 200-wide window gives 176.
        int wrap = Math.max(120, Math.min(240, f_96543_ - 24));
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component line : lines) {
            wrapped.addAll(f_96547_.m_92923_(line, wrap));
        }
        pendingTooltip = wrapped;
        pendingItemTooltip = ItemStack.f_41583_;
    }

    protected void tooltip(Component line) {
        tooltip(List.of(line));
    }

    private double localX(double x) {
        return (x - originX) / scale;
    }

    private double localY(double y) {
        return (y - originY) / scale;
    }

    @Override
    public final boolean m_6375_(double x, double y, int button) {
        return panelClicked(localX(x), localY(y), button);
    }

    protected boolean panelClicked(double x, double y, int button) {
        return super.m_6375_(x, y, button);
    }

    @Override
    public final boolean m_6348_(double x, double y, int button) {
        return panelReleased(localX(x), localY(y), button);
    }

    protected boolean panelReleased(double x, double y, int button) {
        return super.m_6348_(x, y, button);
    }

    @Override
    public final boolean m_6050_(double x, double y, double delta) {
        return panelScrolled(localX(x), localY(y), delta);
    }

    protected boolean panelScrolled(double x, double y, double delta) {
        return super.m_6050_(x, y, delta);
    }

    @Override
    public final boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Deltas are divided by the scale as well, so dragged content follows the mouse on screen.
        return panelDragged(localX(x), localY(y), button, dx / scale, dy / scale);
    }

    protected boolean panelDragged(double x, double y, int button, double dx, double dy) {
        return super.m_7979_(x, y, button, dx, dy);
    }

    @Override
    public void m_94757_(double x, double y) {
        super.m_94757_(localX(x), localY(y));
    }

    // The canvases do not pause the game.
    @Override
    public boolean m_7043_() {
        return false;
    }
}
