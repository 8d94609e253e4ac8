package com.selradex.immersivejewelry.client.workstation.scene;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One frame of the player's inventory at an edge of the focus GUI.
 *
 * <p>Pinned, it stays open. Unpinned, it slides out when the pointer nears its edge and tucks
 * away again after a while.
 *
 * <p>Where the frame sits, its colours, how fast it moves and how long it waits come from the
 * scene's drawer definition.
 */
final class InventoryStrip {

	private static final int PITCH = 18;
	private static final int PAD = 3;
	private static final int COLUMNS = 9;
	private static final int TAB_LENGTH = 26;
	private static final int TAB_DEPTH = 22;

	private final List<Integer> slots = new ArrayList<>();

	private float amount;
	private float resting;
	private float away;
	private boolean open;
	private boolean pinned;
	private long lastFrame = Util.m_137569_();

	/**
	 * MIN_VALUE means not laid out yet. onTab, over, render and bottomClearance all bail out until
	 * an update has run with a player present.
	 */
	private int left = Integer.MIN_VALUE;
	private int top = Integer.MIN_VALUE;
	private int width;
	private int height;

	private SceneDefinition.Drawer look = SceneDefinition.Drawer.DEFAULT;

	void reset() {
		slots.clear();
		away = 0f;
		resting = 0f;
		amount = 0f;
		pinned = false;
		open = false;
		top = left = Integer.MIN_VALUE;
	}

	boolean pinned() {
		return pinned;
	}

	void togglePin() {
		setPinned(!pinned);
	}

	void setPinned(boolean value) {
		pinned = value;
		if (value) {
			open = true;
		}
		// Restart the close countdown.
		away = 0f;
	}

	void update(StationView view, int screenWidth, int screenHeight, double mouseX, double mouseY, float arrival) {
		long now = Util.m_137569_();
		// Capped at 0.1 s, so a stall does not jump the slide or the open and close timers.
		float dt = Math.min((now - lastFrame) / 1e9f, 0.1f);
		lastFrame = now;
		look = view.scene().drawer();

		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null) {
			return;
		}
		Inventory inventory = player.m_150109_();

		boolean carrying = !player.f_36096_.m_142621_().m_41619_();
		// Slots only drop out while nothing is carried and the pointer is elsewhere, so the
		// order stays stable under the cursor.
		if (!carrying && !over(mouseX, mouseY)) {
			// Drops slots that have emptied or are no longer listed.
			slots.removeIf(s -> inventory.m_8020_(s).m_41619_() || !view.listed(inventory.m_8020_(s)));
		}
		// Appends in inventory order across slots 0..35. Slots already shown keep their place.
		for (int s = 0; s < 36; s++) {
			ItemStack stack = inventory.m_8020_(s);
			if (!stack.m_41619_() && !slots.contains(s) && view.listed(stack)) {
				slots.add(s);
			}
		}
		// While carrying, keep one empty slot shown to drop into.
		if (carrying && slots.stream().noneMatch(s -> inventory.m_8020_(s).m_41619_())) {
			for (int s = 0; s < 36; s++) {
				if (inventory.m_8020_(s).m_41619_()) {
					slots.add(s);
					break;
				}
			}
		}

		// For example, 11 slots give 2 rows, a width of 9*18+6 = 168 and a height of 2*18+6 = 42.
		int rows = (slots.size() + COLUMNS - 1) / COLUMNS;
		width = slots.isEmpty() ? 0 : Math.min(slots.size(), COLUMNS) * PITCH + PAD * 2;
		height = slots.isEmpty() ? 0 : rows * PITCH + PAD * 2;

		boolean inside = atEdge(screenWidth, screenHeight, mouseX, mouseY) || onTab(mouseX, mouseY) || over(mouseX, mouseY);
		// While pinned, both timers are frozen.
		if (pinned) {
			open = true;
		} else if (inside) {
			away = 0f;
			resting += dt;
			if (resting >= look.openDelay()) {
				open = true;
			}
		} else {
			resting = 0f;
			if (open) {
				away += dt;
				if (away >= look.closeDelay()) {
					open = false;
					away = 0f;
				}
			}
		}

		float target = open ? 1f : 0f;
		// A slideTime of zero or less snaps. The step never overshoots the target.
		float step = look.slideTime() <= 0f ? 1f : dt / look.slideTime();
		amount += Math.signum(target - amount) * Math.min(Math.abs(target - amount), step);

		// The strip is never further out than the arrival allows.
		float out = Math.min(shown(), arrival);
		int margin = Math.round(look.margin());
		// An align of 0 puts the panel at the start of its edge, 1 at the end.
		int acrossX = Math.round((screenWidth - width) * look.align());
		int acrossY = Math.round((screenHeight - height) * look.align());
		switch (look.side()) {
			case LEFT -> {
				// At out 0 the panel sits wholly off screen; at 1 it is margin px inside.
				left = Math.round(-width + (width + margin) * out);
				top = acrossY;
			}
			case RIGHT -> {
				left = Math.round(screenWidth - (width + margin) * out);
				top = acrossY;
			}
			case TOP -> {
				left = acrossX;
				top = Math.round(-height + (height + margin) * out);
			}
			case BOTTOM -> {
				left = acrossX;
				top = Math.round(screenHeight - (height + margin) * out);
			}
		}
	}

	/** Ease-out, so it coasts in and settles rather than snapping flat. */
	private float shown() {
		float inv = 1f - Mth.m_14036_(amount, 0f, 1f);
		// For example, amount 0.5 gives inv 0.5 and a result of 1 - 0.125 = 0.875.
		return 1f - inv * inv * inv;
	}

	private boolean atEdge(int w, int h, double x, double y) {
		float zone = look.hoverZone();
		if (zone <= 0f) {
			return false;
		}
		return switch (look.side()) {
			case LEFT -> x < zone;
			case RIGHT -> x >= w - zone;
			case TOP -> y < zone;
			case BOTTOM -> y >= h - zone;
		};
	}

	/** The pin tab, beside the panel on its screen-facing side so it is never drawn over the slots. */
	private int[] tab() {
		return switch (look.side()) {
			case LEFT -> new int[]{left + width, top + (height - TAB_LENGTH) / 2, TAB_DEPTH, TAB_LENGTH};
			case RIGHT -> new int[]{left - TAB_DEPTH, top + (height - TAB_LENGTH) / 2, TAB_DEPTH, TAB_LENGTH};
			case TOP -> new int[]{left + (width - TAB_LENGTH) / 2, top + height, TAB_LENGTH, TAB_DEPTH};
			case BOTTOM -> new int[]{left + (width - TAB_LENGTH) / 2, top - TAB_DEPTH, TAB_LENGTH, TAB_DEPTH};
		};
	}

	boolean onTab(double x, double y) {
		if (left == Integer.MIN_VALUE) {
			return false;
		}
		int[] t = tab();
		return x >= t[0] && x < t[0] + t[2] && y >= t[1] && y < t[1] + t[3];
	}

	boolean over(double x, double y) {
		// Counts as over only once more than 5% shown.
		return left != Integer.MIN_VALUE && width > 0 && shown() > 0.05f && x >= left && x < left + width && y >= top && y < top + height;
	}

	boolean ready() {
		// Slots are picked only when the strip is nearly fully out, so nothing is picked while it
		// slides.
		return shown() >= 0.98f;
	}

	private int[] centre(int index) {
		// For example, index 10 is column 1, row 1, with its centre at left+30, top+30.
		return new int[]{left + PAD + (index % COLUMNS) * PITCH + PITCH / 2, top + PAD + (index / COLUMNS) * PITCH + PITCH / 2};
	}

	/** The slot index under the cursor, or {@code -1}. */
	int slotAt(double x, double y) {
		if (!over(x, y) || !ready()) {
			return -1;
		}
		for (int i = 0; i < slots.size(); i++) {
			int[] c = centre(i);
			if (x >= c[0] - PITCH / 2 && x < c[0] + PITCH / 2 && y >= c[1] - PITCH / 2 && y < c[1] + PITCH / 2) {
				return slots.get(i);
			}
		}
		return -1;
	}

	/** @param spread the slots a held stack is being spread across */
	void render(GuiGraphics g, Font font, int hoveredSlot, List<Integer> spread, double mouseX, double mouseY) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null || left == Integer.MIN_VALUE) {
			return;
		}
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(0, 0, 100);

		if (width > 0 && shown() > 0f) {
			g.m_280509_(left, top, left + width, top + height, look.background());
			for (int i = 0; i < slots.size(); i++) {
				int[] c = centre(i);
				int slot = slots.get(i);
				g.m_280509_(c[0] - 8, c[1] - 8, c[0] + 8, c[1] + 8, look.slotColor());
				ItemStack stack = player.m_150109_().m_8020_(slot);
				if (!stack.m_41619_()) {
					g.m_280480_(stack, c[0] - 8, c[1] - 8);
					g.m_280370_(font, stack, c[0] - 8, c[1] - 8);
				}
				if (slot == hoveredSlot || spread.contains(slot)) {
					g.m_285978_(RenderType.m_286086_(), c[0] - 8, c[1] - 8, c[0] + 8, c[1] + 8, 0x80FFFFFF, 0x80FFFFFF, 0);
				}
			}
		}

		int[] t = tab();
		boolean lit = onTab(mouseX, mouseY) || pinned;
		g.m_280509_(t[0], t[1], t[0] + t[2], t[1] + t[3], look.background());
		if (lit) {
			// Highlight while hovered or pinned.
			g.m_280509_(t[0], t[1], t[0] + t[2], t[1] + t[3], 0x31FFFFFF);
		}
		g.m_280480_(new ItemStack(Items.f_151058_), t[0] + (t[2] - 16) / 2, t[1] + (t[3] - 16) / 2);
		g.m_280168_().m_85849_();
	}

	/** The y at which anything drawn along the bottom edge must stop to stay clear of the strip. */
	int bottomClearance(int screenHeight) {
		if (left == Integer.MIN_VALUE || look.side() != SceneDefinition.Edge.BOTTOM) {
			return screenHeight;
		}
		// The tab sits above a bottom panel, so clearance starts TAB_DEPTH higher.
		return Math.min(screenHeight, top - TAB_DEPTH);
	}
}
