/*
 * Draws the drawer's staging slots as a panel in the top-left corner and turns clicks, scrolling
 * and keys into calls on the bench behaviour. Each render rebuilds the button list from the
 * bench's current state, and mouseClicked hit-tests that list, so a click acts on the last frame
 * drawn. Scrolling, the keys and the invisible row selectors all share the selected row, and the
 * keyboard actions apply to it.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.workstation.scene.ScreenOverlay;
import com.selradex.immersivejewelry.config.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The bench drawer's staged slots as a panel of buttons, which can also be driven from
 * the keyboard. Each filled row can be moved to the work or back to the inventory.
 */
final class DrawerOverlay implements ScreenOverlay {

    /**
     * WIDTH is only a ceiling: render narrows the panel to the screen width minus 24, so a
     * 200-wide screen gives 176.
     */
    private static final int WIDTH = 260;
    private static final int HEIGHT = 128;

    private final BenchBehavior bench;
    private final Runnable onClosed;
    /**
     * Index of the highlighted row, starting at 0; scrolling and the raise and lower keys keep it
     * within 0 to STAGING - 1.
     */
    private int selected;

    private final List<Button> buttons = new ArrayList<>();

    private record Button(int x, int y, int w, int h, Component label, Runnable action, boolean enabled) {
        boolean over(double mx, double my) {
            // The bounds are half-open, so a point on the right or bottom edge falls outside this
            // button.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    DrawerOverlay(BenchBehavior bench, Runnable onClosed) {
        this.bench = bench;
        this.onClosed = onClosed;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        JewelersBenchBlockEntity be = bench.bench();
        Font font = Minecraft.m_91087_().f_91062_;
        boolean contrast = ClientConfig.get(ClientConfig.HIGH_CONTRAST_MINIGAMES);

        int w = Math.min(WIDTH, g.m_280182_() - 24);
        int x0 = 10, y0 = 10, h = HEIGHT;

        g.m_280509_(x0, y0, x0 + w, y0 + h, contrast ? 0xF0000000 : 0xE6201810);
        g.m_280637_(x0, y0, w, h, contrast ? 0xFFFFFFFF : 0xFFB08A50);

        // Cleared before the null check so that, with no bench, no button from an earlier frame
        // can still be clicked.
        buttons.clear();
        if (be == null) return;

        g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.drawer.title"),
                x0 + 6, y0 + 6, 0xFFE8C46A, false);
        Component state = Component.m_237115_(be.drawerOpen()
                ? "workstation.immersive_jewelry.drawer.open"
                : "workstation.immersive_jewelry.drawer.shut");
        buttons.add(new Button(x0 + w - 86, y0 + 4, 80, 13, Component.m_237115_(
                be.drawerOpen() ? "workstation.immersive_jewelry.drawer.shut_it"
                        : "workstation.immersive_jewelry.drawer.open_it"), bench::toggleDrawer, true));
        g.m_280614_(font, state, x0 + 6, y0 + 17, 0xFFB0A898, false);

        // The tray, slot by slot, each filled row able to move forward or back.
        int row = y0 + 30;
        // Rows start 30 below the panel top and are 18 apart, so row i sits at y0 + 30 + 18i; the
        // third row (i = 2) is at 76.
        for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) {
            ItemStack stack = be.staged(i);
            if (i == selected) {
                g.m_280509_(x0 + 4, row - 2, x0 + w - 4, row + 15,
                        contrast ? 0xFF404000 : 0x60E8C46A);
            }
            g.m_280614_(font, Component.m_237113_((i + 1) + "."), x0 + 8, row + 3, 0xFFB0A898, false);

            if (stack.m_41619_()) {
                g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.drawer.empty"),
                        x0 + 40, row + 3, 0xFF8A8070, false);
            } else {
                g.m_280480_(stack, x0 + 20, row - 1);
                g.m_280370_(font, stack, x0 + 20, row - 1);
                // The name is clipped to w - 170 pixels: on a 260-wide panel that is 90, which
                // fits the 98 between the name at x0 + 40 and the first move button at x0 + 138.
                String name = font.m_92834_(stack.m_41786_().getString(), w - 170);
                g.m_280056_(font, name, x0 + 40, row + 3, contrast ? 0xFFFFFFFF : 0xFFF0E6D0, false);

                int index = i;
                buttons.add(new Button(x0 + w - 122, row, 58, 13,
                        Component.m_237115_("workstation.immersive_jewelry.drawer.to_work"),
                        () -> bench.moveStaged(index, true), true));
                buttons.add(new Button(x0 + w - 62, row, 56, 13,
                        Component.m_237115_("workstation.immersive_jewelry.drawer.to_inventory"),
                        () -> bench.moveStaged(index, false), true));
            }

            // The selector covers the row's number and icon and has an empty label, so the drawing
            // loop skips it but a click still selects the row; it is added after the move buttons,
            // which mouseClicked therefore checks first.
            int index = i;
            buttons.add(new Button(x0 + 4, row - 2, 34, 17, Component.m_237119_(),
                    () -> selected = index, true));
            row += 18;
        }

        g.m_280614_(font, Component.m_237110_("workstation.immersive_jewelry.drawer.keys",
                WorkstationKeys.name(WorkstationKeys.CONFIRM),
                WorkstationKeys.name(WorkstationKeys.APPLY),
                WorkstationKeys.name(WorkstationKeys.TOOL)),
                x0 + 6, y0 + h - 12, 0xFF8A8070, false);

        for (Button b : buttons) {
            if (b.label().getString().isEmpty()) continue;
            boolean hover = b.over(mouseX, mouseY);
            g.m_280509_(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(),
                    hover ? (contrast ? 0xFF606000 : 0xC0705030) : (contrast ? 0xFF202020 : 0x90503820));
            g.m_280637_(b.x(), b.y(), b.w(), b.h(), contrast ? 0xFFFFFFFF : 0xFF8A6A40);
            // The label is centred on its measured width; with h = 13, (13 - 8) / 2 puts the text
            // 2 below the button's top.
            g.m_280614_(font, b.label(), b.x() + (b.w() - font.m_92852_(b.label())) / 2,
                    b.y() + (b.h() - 8) / 2, contrast ? 0xFFFFFFFF : 0xFFF0E6D0, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Iterates a snapshot, so the loop is unaffected if the list changes while an action runs.
        for (Button b : List.copyOf(buttons)) {
            if (b.over(mouseX, mouseY)) {
                if (b.enabled()) b.action().run();
                // A hit is consumed even when the button is disabled.
                return true;
            }
        }
        // Clicks on the window do not reach the scene behind it; those outside it do.
        Minecraft mc = Minecraft.m_91087_();
        // Uses the same width rule as render, so the area that blocks clicks matches the drawn
        // panel.
        int w = Math.min(WIDTH, mc.m_91268_().m_85445_() - 24);
        return mouseX >= 10 && mouseX < 10 + w && mouseY >= 10 && mouseY < 10 + HEIGHT;
    }

    @Override
    public void mouseScrolled(double mouseX, double mouseY, double amount) {
        // Subtracting the sign makes a positive scroll move up toward row 0, and any amount moves
        // exactly one row.
        selected = Mth.m_14045_(selected - (int) Math.signum(amount), 0, JewelersBenchBlockEntity.STAGING - 1);
    }

    /** Returns {@code true} when the key was taken. */
    boolean key(int key, int scan, boolean repeat) {
        // Raise and lower also act on key repeats, so holding either key keeps moving the
        // selection.
        if (WorkstationKeys.RAISE.m_90832_(key, scan)) { selected = Math.max(0, selected - 1); return true; }
        if (WorkstationKeys.LOWER.m_90832_(key, scan)) {
            selected = Math.min(JewelersBenchBlockEntity.STAGING - 1, selected + 1); return true;
        }
        @Nullable Runnable once = null;
        if (WorkstationKeys.CONFIRM.m_90832_(key, scan))      once = () -> bench.moveStaged(selected, true);
        else if (WorkstationKeys.APPLY.m_90832_(key, scan))   once = () -> bench.moveStaged(selected, false);
        else if (WorkstationKeys.TOOL.m_90832_(key, scan))    once = bench::toggleDrawer;
        else if (WorkstationKeys.DRAWER.m_90832_(key, scan))  once = bench::closeDrawerList;
        if (once == null) return false;
        // Repeats of an action key are taken without running the action, so holding the key moves
        // or toggles only once.
        if (!repeat) once.run();
        return true;
    }

    @Override
    public void onClosed() {
        onClosed.run();
    }
}
