package com.selradex.immersivejewelry.api.jewelry;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A smithed, unset jewelry part: its metal plus how well it was forged, how much structural
 * integrity is left and how often it was reworked.
 *
 * <p>{@link #smithingQuality} is the forging result; {@link #integrity} is the remaining
 * structural health.
 */
public record BlankData(MetalRef metal, float smithingQuality, float integrity, int reworks,
		boolean fallback, @Nullable CompoundTag smithing) {

	/**
	 * Non-finite inputs are not clamped. Quality falls back to 0.5 and integrity to 1, the same
	 * defaults load uses for missing keys. Reworks is bounded to 0..1000.
	 */
	public BlankData {
		if (metal == null) metal = MetalRef.UNKNOWN;
		smithingQuality = Float.isFinite(smithingQuality)
				? Mth.m_14036_(smithingQuality, 0f, 1f) : 0.5f;
		integrity = Float.isFinite(integrity) ? Mth.m_14036_(integrity, 0f, 1f) : 1f;
		reworks = Mth.m_14045_(reworks, 0, 1000);
	}

	/** A fresh, undamaged blank with no smithing data. */
	public static BlankData of(MetalRef metal, float smithingQuality) {
		return new BlankData(metal, smithingQuality, 1f, 0, false, null);
	}

	public static Optional<BlankData> get(ItemStack stack) {
		CompoundTag root = JewelryNbt.root(stack);
		// Any root with a string Metal key is read as a blank. Its other keys fall back to
		// defaults when absent.
		if (root != null && root.m_128425_("Metal", 8)) return Optional.of(load(root));
		return Optional.empty();
	}

	public static BlankData load(CompoundTag root) {
		return new BlankData(
				MetalRef.load(root),
				root.m_128441_("SmithingQuality") ? root.m_128457_("SmithingQuality") : 0.5f,
				root.m_128441_("Integrity") ? root.m_128457_("Integrity") : 1f,
				root.m_128451_("Reworks"),
				root.m_128471_("Fallback"),
				root.m_128425_("Smithing", 10) ? root.m_128469_("Smithing").m_6426_() : null);
	}

	public CompoundTag save() {
		CompoundTag root = new CompoundTag();
		metal.save(root);
		root.m_128350_("SmithingQuality", smithingQuality);
		// Integrity and reworks are written only when they differ from the defaults load assumes,
		// so an untouched blank keeps a short tag.
		if (integrity < 1f) root.m_128350_("Integrity", integrity);
		if (reworks > 0) root.m_128405_("Reworks", reworks);
		if (fallback) root.m_128379_("Fallback", true);
		if (smithing != null) root.m_128365_("Smithing", smithing.m_6426_());
		return root;
	}

	public void apply(ItemStack stack) {
		JewelryNbt.write(stack, save());
	}

	/** Returns a copy with the given metal, quality and smithing data attached; clears the
	 *  fallback flag. */
	public BlankData withSmithing(MetalRef newMetal, float quality, @Nullable CompoundTag smithingTag) {
		return new BlankData(newMetal, quality, integrity, reworks, false, smithingTag);
	}

	/** The attached smithing data, or null when none. */
	public @Nullable CompoundTag smithing() {
		return smithing;
	}
}
