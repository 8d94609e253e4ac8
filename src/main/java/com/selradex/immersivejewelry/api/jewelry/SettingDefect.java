package com.selradex.immersivejewelry.api.jewelry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Defects of a fitted setting or gem, stored in the jewelry tag by id.
 */
public enum SettingDefect {
	/**
	 * These ids are persisted in item NBT and used in lang keys. Renaming one makes old data load
	 * without that defect, since byId returns null and the loader skips it.
	 */
	LOOSE("loose"),
	CROOKED("crooked"),
	BENT_PRONG("bent_prong"),
	SCRATCHED_METAL("scratched_metal"),
	CHIPPED_STONE("chipped_stone");

	private final String name;

	SettingDefect(String name) {
		this.name = name;
	}

	/** Stable lowercase id used in lang keys and NBT string lists. */
	public String id() {
		return name;
	}

	/** Gold translatable display name, keyed setting_defect.immersive_jewelry.&lt;id&gt;. */
	public MutableComponent displayName() {
		return Component.m_237115_("setting_defect.immersive_jewelry." + name).m_130940_(ChatFormatting.GOLD);
	}

	/** Maps an NBT id back to the defect, or null for unknown ids. */
	public static @Nullable SettingDefect byId(String id) {
		for (SettingDefect defect : values()) {
			if (defect.name.equals(id)) return defect;
		}
		return null;
	}
}
