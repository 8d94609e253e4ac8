package com.selradex.immersivejewelry.api.jewelry;

import com.selradex.immersivejewelry.api.gem.GemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The logical content of a finished piece of jewelry: its form, the metal, up to
 * {@value #MAX_GEMS} gems, an optional design and finish, quality values and history.
 *
 * <p>Quality: {@link #smithingQuality} is how well the piece was forged,
 * {@link #cutQuality()} is the average of the gems' cut qualities, {@link #settingQuality} /
 * {@link #workmanship} cover the assembly.
 *
 * <p>Immutable; derive changes with the {@code with...} methods.
 *
 * @param form form id.
 * @param metal the band.
 * @param gems 0-{@value #MAX_GEMS} gems; index 0 is the principal.
 * @param design optional design id; null = none.
 * @param finish optional finish id; null = none.
 * @param smithingQuality 0..1, from the forge.
 * @param settingQuality 0..1, quality of the setting.
 * @param workmanship 0..1, assembly care.
 * @param integrity 0..1 structural health; at 0 the piece is broken.
 * @param reworks how often the piece was reworked.
 * @param defects setting defects.
 * @param maker player name when attributed, capped at 64 characters.
 * @param legacyConverted true when the piece was converted from legacy data.
 * @param smithing optional smithing data tag.
 */
public record JewelryData(
		ResourceLocation form,
		MetalRef metal,
		List<GemData> gems,
		@Nullable ResourceLocation design,
		@Nullable ResourceLocation finish,
		float smithingQuality,
		float settingQuality,
		float workmanship,
		float integrity,
		int reworks,
		Set<SettingDefect> defects,
		@Nullable String maker,
		boolean legacyConverted,
		@Nullable CompoundTag smithing) {

	/** Hard cap on gems per piece; extra gems are dropped. */
	public static final int MAX_GEMS = 8;

	/**
	 * Gems past MAX_GEMS are cut from the end, so the principal at index 0 always survives.
	 * List.copyOf throws on a null element.
	 */
	public JewelryData {
		if (metal == null) metal = MetalRef.UNKNOWN;
		gems = gems == null ? List.of()
				: List.copyOf(gems.size() > MAX_GEMS ? gems.subList(0, MAX_GEMS) : gems);
		smithingQuality = clamp01(smithingQuality);
		settingQuality = clamp01(settingQuality);
		workmanship = clamp01(workmanship);
		// Unlike BlankData, a non-finite integrity here becomes 0, so such a piece reads as
		// broken.
		integrity = clamp01(integrity);
		reworks = Mth.m_14045_(reworks, 0, 1000);
		// The empty case is handled on its own because EnumSet.copyOf throws on an empty
		// collection that is not itself an EnumSet.
		defects = defects == null || defects.isEmpty() ? Set.of()
				: Collections.unmodifiableSet(EnumSet.copyOf(defects));
		if (maker != null && maker.length() > 64) maker = maker.substring(0, 64);
	}

	/** True when at least one gem is fitted. */
	public boolean hasGem() {
		return !gems.isEmpty();
	}

	/** The principal gem (index 0); null when no gem is fitted. */
	public @Nullable GemData principal() {
		return gems.isEmpty() ? null : gems.get(0);
	}

	/** Average cut quality across the fitted gems; 0 without gems. */
	public float cutQuality() {
		if (gems.isEmpty()) return 0f;
		float sum = 0f;
		for (GemData gem : gems) sum += gem.cutQuality();
		return sum / gems.size();
	}

	/** True when the integrity has dropped to zero. */
	public boolean isBroken() {
		return integrity <= 0f;
	}

	/** Returns a copy with the given integrity. */
	public JewelryData withIntegrity(float value) {
		return new JewelryData(form, metal, gems, design, finish, smithingQuality, settingQuality,
				workmanship, value, reworks, defects, maker, legacyConverted, smithing);
	}

	/** Returns a copy with the given finish. */
	public JewelryData withFinish(@Nullable ResourceLocation value) {
		return new JewelryData(form, metal, gems, design, value, smithingQuality, settingQuality,
				workmanship, integrity, reworks, defects, maker, legacyConverted, smithing);
	}

	/** Returns a copy with the given gems. */
	public JewelryData withGems(List<GemData> value) {
		return new JewelryData(form, metal, value, design, finish, smithingQuality, settingQuality,
				workmanship, integrity, reworks, defects, maker, legacyConverted, smithing);
	}

	/** Returns a copy with the setting results of a fitting. */
	public JewelryData withSetting(float setting, float newWorkmanship, Set<SettingDefect> newDefects) {
		return new JewelryData(form, metal, gems, design, finish, smithingQuality, setting,
				newWorkmanship, integrity, reworks, newDefects, maker, legacyConverted, smithing);
	}

	/**
	 * The blank this piece turns back into on rework: same metal, smithing quality and smithing
	 * data, integrity reduced by {@code integrityCost}, reworks+1.
	 */
	public BlankData toBlank(float integrityCost) {
		// The BlankData constructor bounds the results. Integrity 0.3 with cost 0.5 gives -0.2,
		// stored as 0. A piece already at 1000 reworks stays at 1000.
		return new BlankData(metal, smithingQuality, integrity - integrityCost, reworks + 1,
				false, smithing);
	}

	// --- NBT (root tag JewelryNbt.ROOT) ---

	public static Optional<JewelryData> get(ItemStack stack) {
		CompoundTag root = JewelryNbt.root(stack);
		// Form marks a finished piece. Without a string Form, the stack is not read as jewelry.
		if (root == null || !root.m_128425_("Form", 8)) return Optional.empty();
		return load(root);
	}

	public static Optional<JewelryData> load(CompoundTag root) {
		ResourceLocation form = ResourceLocation.m_135820_(root.m_128461_("Form"));
		// A form that comes back null rejects the whole entry. Design and finish ids in the same
		// state just stay null.
		if (form == null) return Optional.empty();
		List<GemData> gems = new ArrayList<>();
		// Gem entries that fail to load and unknown defect ids are skipped, so one bad entry never
		// voids the piece.
		for (Tag tag : root.m_128437_("Gems", 10))
			GemData.load((CompoundTag) tag).ifPresent(gems::add);
		EnumSet<SettingDefect> defects = EnumSet.noneOf(SettingDefect.class);
		for (Tag tag : root.m_128437_("Defects", 8)) {
			SettingDefect d = SettingDefect.byId(tag.m_7916_());
			if (d != null) defects.add(d);
		}
		// A missing Integrity loads as 1, the documented default, so old or partial data does not
		// read as broken.
		return Optional.of(new JewelryData(
				form,
				MetalRef.load(root),
				gems,
				optionalId(root, "Design"),
				optionalId(root, "Finish"),
				root.m_128457_("SmithingQuality"),
				root.m_128457_("SettingQuality"),
				root.m_128457_("Workmanship"),
				root.m_128441_("Integrity") ? root.m_128457_("Integrity") : 1f,
				root.m_128451_("Reworks"),
				defects,
				root.m_128425_("Maker", 8) ? root.m_128461_("Maker") : null,
				root.m_128471_("LegacyConverted"),
				root.m_128425_("Smithing", 10) ? root.m_128469_("Smithing").m_6426_() : null));
	}

	public CompoundTag save() {
		CompoundTag root = new CompoundTag();
		root.m_128359_("Form", form.toString());
		metal.save(root);
		ListTag gemList = new ListTag();
		for (GemData gem : gems) gemList.add(gem.save());
		root.m_128365_("Gems", gemList);
		if (design != null) root.m_128359_("Design", design.toString());
		if (finish != null) root.m_128359_("Finish", finish.toString());
		root.m_128350_("SmithingQuality", smithingQuality);
		// CutQuality is derived. Load ignores it and cutQuality() recomputes it from Gems, so
		// editing it in the tag has no effect.
		root.m_128350_("CutQuality", cutQuality());
		root.m_128350_("SettingQuality", settingQuality);
		root.m_128350_("Workmanship", workmanship);
		// Integrity is always written here, whereas BlankData omits it at 1.
		root.m_128350_("Integrity", integrity);
		if (reworks > 0) root.m_128405_("Reworks", reworks);
		if (!defects.isEmpty()) {
			ListTag list = new ListTag();
			for (SettingDefect defect : defects) list.add(StringTag.m_129297_(defect.id()));
			root.m_128365_("Defects", list);
		}
		if (maker != null) root.m_128359_("Maker", maker);
		if (legacyConverted) root.m_128379_("LegacyConverted", true);
		if (smithing != null) root.m_128365_("Smithing", smithing.m_6426_());
		return root;
	}

	/** Writes this data into the stack, keeping an existing "Legacy" compound. */
	public void apply(ItemStack stack) {
		CompoundTag previous = JewelryNbt.root(stack);
		CompoundTag root = save();
		// save() builds a fresh compound and write replaces the whole root. Without this
		// copy-over, any Legacy compound on the stack would be lost on every apply.
		if (previous != null && previous.m_128425_("Legacy", 10))
			root.m_128365_("Legacy", previous.m_128469_("Legacy"));
		JewelryNbt.write(stack, root);
	}

	private static @Nullable ResourceLocation optionalId(CompoundTag tag, String key) {
		return tag.m_128425_(key, 8) ? ResourceLocation.m_135820_(tag.m_128461_(key)) : null;
	}

	private static float clamp01(float value) {
		// NaN and infinities map to 0, not to a midpoint default.
		return Float.isFinite(value) ? Mth.m_14036_(value, 0f, 1f) : 0f;
	}

	public @Nullable ResourceLocation design() {
		return design;
	}

	public @Nullable ResourceLocation finish() {
		return finish;
	}

	public @Nullable String maker() {
		return maker;
	}

	/** The attached smithing data, or null when none. */
	public @Nullable CompoundTag smithing() {
		return smithing;
	}
}
