package com.selradex.immersivejewelry.api.jewelry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The NBT layout for jewelry items. Everything the mod knows about a piece lives under one
 * namespaced compound on the item stack.
 *
 * <pre>
 * root: immersive_jewelry            (compound)
 *   Version: int                      — schema version
 *   Form: string                      — form id
 *   Metal: string                     — MetalRef id
 *   MetalName: string (opt)           — serialized Component JSON
 *   MetalColor: int (opt)             — RGB color
 *   Gems: list&lt;compound&gt;          — 0..8 GemData entries, index 0 = principal
 *   Design: string (opt)              — design ref
 *   Finish: string (opt)              — finish ref
 *   SmithingQuality: float            — forge quality, 0..1
 *   CutQuality: float                 — average gem cut quality, 0..1
 *   SettingQuality: float             — setting results, 0..1
 *   Workmanship: float                — assembly results, 0..1
 *   Integrity: float (default 1)      — structural health 0..1; a piece at 0 is broken
 *   Reworks: int (opt)                — how often this was reworked
 *   Defects: list&lt;string&gt; (opt)   — setting defects
 *   Maker: string (opt)               — player name attribution, length-capped
 *   LegacyConverted: boolean (opt)    — true when converted from legacy data
 *   Smithing: compound (opt)          — smithing data
 * </pre>
 */
public final class JewelryNbt {
	/** Root compound key on the item stack. */
	public static final String ROOT = "immersive_jewelry";
	/** Schema version written by this build. */
	public static final int VERSION = 1;

	/** The root compound if present and of the right type; null otherwise. Does not create it. */
	public static @Nullable CompoundTag root(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		// A root key holding another tag type reads as absent, the same as having no root at all.
		return tag != null && tag.m_128425_(ROOT, 10) ? tag.m_128469_(ROOT) : null;
	}

	/** Stamps the schema version and installs the supplied root on the stack. */
	public static void write(ItemStack stack, CompoundTag data) {
		// This mutates the compound passed in. Version is stamped on every write, and none of the
		// load methods here read it.
		data.m_128405_("Version", VERSION);
		// The new root replaces any previous one entirely, so keys the caller did not include are
		// gone afterwards.
		stack.m_41784_().m_128365_(ROOT, data);
	}

	/** Removes any jewelry data. */
	public static void clear(ItemStack stack) {
		stack.m_41749_(ROOT);
	}

	private JewelryNbt() {}
}
