/*
 * Draws the focus view and routes its input while a station is engaged. Each frame, m_88315_
 * updates the shared InventoryStrip, hands pointer state to FocusInput, then draws the strip, the
 * caption, then either the carried stack or a tooltip, and finally any overlay on top. The overlay
 * and its owner are static state shared by every instance, set only through showOverlay. Each of
 * the four mouse handlers returns true, so no mouse event falls through. When an overlay is up,
 * clicks, scrolls and keys go to it first, and behaviours see a key before the strip does.
 */
package com.selradex.immersivejewelry.client.workstation.scene;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The empty screen the station disappears into: no background, no pause, nothing to click on
 * but the thing being worked on.
 *
 * <p>Whatever else wants a prompt or a warning asks to appear on top of this screen, and this
 * screen draws it.
 */
public final class FocusScreen extends Screen {

	/**
	 * Static, so every screen instance shares one strip; the constructor resets it, so a new
	 * screen starts with the strip unpinned, closed and unplaced.
	 */
	private static final InventoryStrip STRIP = new InventoryStrip();

	/**
	 * At most one overlay exists at a time; while it is non-null, hover, strip input and
	 * FocusInput calls are all cut off.
	 */
	@Nullable
	private static ScreenOverlay overlay;
	/** Whoever's behaviour put {@link #overlay} up, so that it is theirs if it ever has to be taken down. */
	@Nullable
	private static StationView overlayOwner;

	FocusScreen() {
		super(Component.m_237115_("workstation.immersive_jewelry.screen"));
		STRIP.reset();
	}

	/** Put a prompt over the scene, or take the one down. */
	static void showOverlay(StationView view, @Nullable ScreenOverlay next) {
		// The previous overlay and owner are read before being replaced, so the old overlay's
		// onClosed runs through the view that put it up. Example: A was shown by view1, then
		// showOverlay(view2, B) runs A.onClosed through view1. Showing the same overlay again
		// calls nothing.
		ScreenOverlay before = overlay;
		StationView owner = overlayOwner;
		overlay = next;
		overlayOwner = next == null ? null : view;
		if (before != null && before != next && owner != null) {
			owner.run("overlay closed", before::onClosed);
		}
	}

	public static boolean covered() {
		return overlay != null;
	}

	/** What the scene's pointer is aimed at, as hover input owns it. */
	public static ItemStack hoveredStack() {
		// Unlike station(), this does not check engaged(); it instead returns the empty stack
		// unless this screen is f_91080_ and no overlay is up.
		StationView view = FocusController.get().station();
		if (view == null || !(Minecraft.m_91087_().f_91080_ instanceof FocusScreen) || overlay != null) {
			return ItemStack.f_41583_;
		}
		return FocusInput.hoveredStack(view);
	}

	@Nullable
	private static StationView station() {
		// Null unless the controller is engaged; each handler below bails out on null.
		FocusController focus = FocusController.get();
		return focus.engaged() ? focus.station() : null;
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	// No background: the world behind stays visible.
	@Override
	public void m_280273_(GuiGraphics graphics) {}

	@Override
	public void m_86600_() {
		// The f_91080_ == this check keeps this from acting once another screen has replaced it.
		FocusController focus = FocusController.get();
		if (!focus.engaged() && f_96541_ != null && f_96541_.f_91080_ == this) {
			f_96541_.m_91152_(null);
		}
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		StationView view = station();
		if (view == null) {
			return;
		}
		FocusController focus = FocusController.get();
		// Nothing behind an overlay gets hover.
		boolean covered = overlay != null;
		// With an overlay up, the pointer is moved far off-screen, so the strip, slot lookup and
		// FocusInput see nothing under it; the raw mouse coordinates still go to the overlay.
		int pointerX = covered ? -10_000 : mouseX;
		int pointerY = covered ? -10_000 : mouseY;
		// When not interactive, arrival is 0, and the strip clamps its drawn position to
		// min(shown, 0), so it stays tucked away even if it is open.
		STRIP.update(view, f_96543_, f_96544_, pointerX, pointerY, focus.interactive() ? 1f : 0f);

		// Counts the pin tab as part of the strip, so FocusInput does not treat a pointer on the
		// tab as over the scene.
		boolean overStrip = STRIP.over(pointerX, pointerY) || STRIP.onTab(pointerX, pointerY);
		int slot = STRIP.slotAt(pointerX, pointerY);
		if (!covered && focus.interactive()) {
			FocusInput.frame(view, pointerX, pointerY, overStrip, slot);
		}

		STRIP.render(g, f_96547_, slot, FocusInput.spreading(FocusInput.Target.Kind.STRIP), pointerX, pointerY);
		renderCaption(g, view);

		// The carried stack goes last; it is not part of the scene.
		ItemStack carried = f_96541_ != null && f_96541_.f_91074_ != null ? f_96541_.f_91074_.f_36096_.m_142621_() : ItemStack.f_41583_;
		if (!carried.m_41619_() && !covered) {
			g.m_280168_().m_85836_();
			// A z of 232 lifts the carried stack above the strip, which draws at 100.
			g.m_280168_().m_252880_(0, 0, 232);
			// While FocusInput has a preview, m_280480_ is skipped, but m_280370_ still runs at
			// the same spot.
			if (FocusInput.preview() == null) {
				g.m_280480_(carried, mouseX - 8, mouseY - 8);
			}
			g.m_280370_(f_96547_, carried, mouseX - 8, mouseY - 8);
			g.m_280168_().m_85849_();
		} else if (!covered && !FocusInput.busy()) {
			// No tooltip while a stack is carried or input is busy.
			renderTooltip(g, view, slot, mouseX, mouseY);
		}

		if (covered) {
			g.m_280168_().m_85836_();
			// A z of 400 puts the overlay above the strip and the carried stack.
			g.m_280168_().m_252880_(0, 0, 400);
			ScreenOverlay shown = overlay;
			// Falls back to the current view if no owner was recorded.
			StationView owner = overlayOwner != null ? overlayOwner : view;
			owner.run("overlay render", () -> shown.render(g, mouseX, mouseY, partialTick));
			g.m_280168_().m_85849_();
		}
	}

	private void renderTooltip(GuiGraphics g, StationView view, int slot, int mouseX, int mouseY) {
		// Order: the tab's label, then the stack in the hovered inventory slot (or the scene's
		// hovered stack when slot is -1), then the hovered node's tooltip wrapped at 200.
		if (STRIP.onTab(mouseX, mouseY)) {
			g.m_280557_(f_96547_, Component.m_237115_("container.inventory"), mouseX, mouseY);
			return;
		}
		ItemStack stack = slot >= 0 && f_96541_ != null && f_96541_.f_91074_ != null ? f_96541_.f_91074_.m_150109_().m_8020_(slot) : FocusInput.hoveredStack(view);
		if (!stack.m_41619_()) {
			g.m_280153_(f_96547_, stack, mouseX, mouseY);
			return;
		}
		NodeView node = FocusInput.hovered();
		net.minecraft.network.chat.Component text = node == null ? null : node.tooltip();
		if (text != null && !text.getString().isEmpty()) {
			g.m_280245_(f_96547_, f_96547_.m_92923_(text, 200), mouseX, mouseY);
		}
	}

	private void renderCaption(GuiGraphics g, StationView view) {
		Component text = view.caption();
		if (text == null) {
			return;
		}
		// Example: captionAlpha 0.02 gives round(5.1) = 5, under 8, so the caption is skipped
		// rather than drawn nearly invisible.
		int alpha = Math.round(view.captionAlpha() * 255);
		if (alpha < 8) {
			return;
		}
		SceneDefinition.Captions look = view.scene().captions();
		List<FormattedCharSequence> lines = f_96547_.m_92923_(text, Math.max(120, f_96543_ - 40));
		// The wrap width is at least 120, and the caption is cut to two lines.
		if (lines.size() > 2) {
			lines = lines.subList(0, 2);
		}
		int lineHeight = 10;
		int block = lines.size() * lineHeight;
		// Never under the strip when it sits along the bottom.
		int y = look.top() ? 10 : Math.min(f_96544_ - 10 - block, STRIP.bottomClearance(f_96544_) - 6 - block);
		int widest = 0;
		for (FormattedCharSequence line : lines) {
			widest = Math.max(widest, f_96547_.m_92724_(line));
		}
		int x = (f_96543_ - widest) / 2;
		// >>> 24 reads the top byte as 0..255 even for negative ints; 0x80 background at alpha 128
		// gives 0x80*128/255 = 64.
		int background = ((look.background() >>> 24) * alpha / 255);
		if (background > 0) {
			g.m_280509_(x - 6, y - 4, x + widest + 6, y + block + 2, (background << 24) | (look.background() & 0xffffff));
		}
		// The text's own alpha is scaled the same way; each line is then centred on its own width,
		// while the box uses the widest.
		int color = ((look.color() >>> 24) * alpha / 255 << 24) | (look.color() & 0xffffff);
		for (int i = 0; i < lines.size(); i++) {
			FormattedCharSequence line = lines.get(i);
			g.m_280649_(f_96547_, line, (f_96543_ - f_96547_.m_92724_(line)) / 2, y + i * lineHeight, color, true);
		}
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		StationView view = station();
		if (view == null) {
			return true;
		}
		if (overlay != null) {
			ScreenOverlay shown = overlay;
			StationView owner = overlayOwner != null ? overlayOwner : view;
			if (!owner.ask("overlay click", () -> shown.mouseClicked(mouseX, mouseY, button))) {
				showOverlay(view, null);
			}
			return true;
		}
		if (!FocusController.get().interactive()) {
			return true;
		}
		if (STRIP.onTab(mouseX, mouseY)) {
			STRIP.togglePin();
			return true;
		}
		FocusInput.press(view, mouseX, mouseY, button, m_96638_(), STRIP.over(mouseX, mouseY), STRIP.slotAt(mouseX, mouseY));
		return true;
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		StationView view = station();
		// Drags reach FocusInput only with no overlay and interactive focus.
		if (view != null && overlay == null && FocusController.get().interactive()) {
			FocusInput.drag(view, mouseX, mouseY, STRIP.over(mouseX, mouseY), STRIP.slotAt(mouseX, mouseY));
		}
		return true;
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		StationView view = station();
		// Releases are gated like drags, so a press made before an overlay went up gets no
		// release.
		if (view != null && overlay == null && FocusController.get().interactive()) {
			FocusInput.release(view, mouseX, mouseY, button, STRIP.over(mouseX, mouseY), STRIP.slotAt(mouseX, mouseY));
		}
		return true;
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double amount) {
		StationView view = station();
		if (view == null) {
			return true;
		}
		if (overlay != null) {
			ScreenOverlay shown = overlay;
			StationView owner = overlayOwner != null ? overlayOwner : view;
			// The overlay's scroll result is ignored; the scroll is always consumed.
			owner.run("overlay scroll", () -> shown.mouseScrolled(mouseX, mouseY, amount));
			return true;
		}
		if (FocusController.get().interactive()) {
			FocusInput.scroll(view, mouseX, mouseY, amount);
		}
		return true;
	}

	@Override
	public boolean m_7933_(int key, int scan, int modifiers) {
		StationView view = station();
		if (view == null) {
			return super.m_7933_(key, scan, modifiers);
		}
		// True when the key matches f_91066_'s f_92092_ mapping.
		boolean inventoryKey = f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(key, scan);
		if (overlay != null) {
			// An overlay swallows every key; only Escape or the inventory key takes it down.
			if (key == GLFW.GLFW_KEY_ESCAPE || inventoryKey) {
				showOverlay(view, null);
			}
			return true;
		}
		// Behaviours get the key first.
		StationBehavior behavior = view.behavior();
		// A behaviour that claims the key stops everything below, including the exit on the
		// inventory key.
		if (FocusController.get().interactive() && behavior != null && view.ask("onKey", () -> behavior.onKey(view, key, scan, modifiers))) {
			return true;
		}
		if (inventoryKey) {
			// The inventory key leaves the station.
			m_7379_();
			return true;
		}
		if (key == GLFW.GLFW_KEY_TAB) {
			STRIP.togglePin();
			return true;
		}
		// The first Escape only unpins; a second one falls through to the superclass.
		if (key == GLFW.GLFW_KEY_ESCAPE && STRIP.pinned()) {
			// Escape unpins the strip before it leaves.
			STRIP.setPinned(false);
			return true;
		}
		return super.m_7933_(key, scan, modifiers);
	}

	@Override
	public void m_7379_() {
		FocusController.get().requestExit();
	}

	@Override
	public void m_7861_() {}
}
