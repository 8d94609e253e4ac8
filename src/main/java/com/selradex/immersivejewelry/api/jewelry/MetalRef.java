package com.selradex.immersivejewelry.api.jewelry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Identity of a band metal plus an optional stored name and color. Immutable; value semantics.
 *
 * @param id material id.
 * @param nameJson serialized Component JSON; null = none stored.
 * @param color RGB tint; -1 = none stored.
 */
public record MetalRef(ResourceLocation id, @Nullable String nameJson, int color) {

	/** Fallback for data with no resolvable metal reference. */
	public static final MetalRef UNKNOWN = new MetalRef(new ResourceLocation("minecraft", "iron"), null, -1);

	public static MetalRef of(ResourceLocation id) {
		return new MetalRef(id, null, -1);
	}

	public static MetalRef of(ResourceLocation id, @Nullable Component name, int color) {
		return new MetalRef(id, name == null ? null : Component.Serializer.m_130703_(name), color);
	}

	/** The preserved display name, reparsed; null when none was stored or the JSON is unreadable. */
	public @Nullable Component storedName() {
		if (nameJson == null) return null;
		try {
			return Component.Serializer.m_130701_(nameJson);
		} catch (RuntimeException e) {
			return null;
		}
	}

	void save(CompoundTag tag) {
		tag.m_128359_("Metal", id.toString());
		if (nameJson != null) tag.m_128359_("MetalName", nameJson);
		// Negative colors mean none stored and are left out of the tag.
		if (color >= 0) tag.m_128405_("MetalColor", color);
	}

	static MetalRef load(CompoundTag tag) {
		ResourceLocation id = tag.m_128425_("Metal", 8)
				? ResourceLocation.m_135820_(tag.m_128461_("Metal")) : null;
		// A Metal key that is absent or yields no id gives UNKNOWN, and any stored name and color
		// are ignored.
		if (id == null) return UNKNOWN;
		String name = tag.m_128425_("MetalName", 8) ? tag.m_128461_("MetalName") : null;
		// Overlong names are dropped; the JSON itself is only parsed in storedName().
		if (name != null && name.length() > 4096) name = null;
		// Masking to 24 bits keeps a stored color non-negative, so it never collides with the -1
		// none value. For example, 0xFF112233 becomes 0x112233.
		int color = tag.m_128425_("MetalColor", 3) ? tag.m_128451_("MetalColor") & 0xFFFFFF : -1;
		return new MetalRef(id, name, color);
	}

	public void write(FriendlyByteBuf buf) {
		// read must consume the fields in this same order: id, optional name, color.
		buf.m_130085_(id);
		buf.m_236821_(nameJson, (b, s) -> b.m_130072_(s, 4096));
		buf.writeInt(color);
	}

	public static MetalRef read(FriendlyByteBuf buf) {
		ResourceLocation id = buf.m_130281_();
		String name = buf.m_236868_(b -> b.m_130136_(4096));
		int color = buf.readInt();
		return new MetalRef(id, name, color);
	}
}
