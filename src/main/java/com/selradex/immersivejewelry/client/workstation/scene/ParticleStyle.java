/*
 * An immutable particle look, built through Builder and stored by id in a static registry. The
 * compact constructor rejects an empty sprite list and keeps an unmodifiable copy, so a style
 * built with no sprites fails at build(). register and get only read and write the map.
 */
package com.selradex.immersivejewelry.client.workstation.scene;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A look, not a behaviour: the sprites, colour, size, lifetime and motion of a particle,
 * registered by id.
 */
public record ParticleStyle(java.util.List<ResourceLocation> sprites, int color, float minSize,
							float maxSize, float minLife, float maxLife, float gravity,
							float drag, float wobble, boolean stretch, boolean emissive, boolean fade) {

	/**
	 * A plain HashMap; registering an id again replaces the earlier style.
	 */
	private static final Map<ResourceLocation, ParticleStyle> STYLES = new HashMap<>();

	public ParticleStyle {
		if (sprites.isEmpty()) {
			throw new IllegalArgumentException("a particle style needs at least one sprite");
		}
		// List.copyOf makes an unmodifiable copy and throws on null elements.
		sprites = java.util.List.copyOf(sprites);
	}

	public static void register(ResourceLocation id, ParticleStyle style) {
		STYLES.put(id, style);
	}

	public static ParticleStyle get(ResourceLocation id) {
		// Returns null for an id that was never registered.
		return STYLES.get(id);
	}

	public static Builder builder(ResourceLocation... sprites) {
		// List.of throws on a null sprite; an empty call passes here but fails in build().
		return new Builder(java.util.List.of(sprites));
	}

	public static final class Builder {
		private final java.util.List<ResourceLocation> sprites;
		/**
		 * Defaults: opaque white, size 0.4 to 0.6, life 0.5 to 1, no gravity, drag 0.5, no wobble,
		 * fading on.
		 */
		private int color = 0xFFFFFFFF;
		private float minSize = 0.4f;
		private float maxSize = 0.6f;
		private float minLife = 0.5f;
		private float maxLife = 1f;
		private float gravity = 0f;
		private float drag = 0.5f;
		private float wobble = 0f;
		private boolean stretch = false;
		private boolean emissive = false;
		private boolean fade = true;

		private Builder(java.util.List<ResourceLocation> sprites) {
			this.sprites = sprites;
		}

		public Builder color(int argb) {
			this.color = argb;
			return this;
		}
		/**
		 * Neither size nor life checks that min is at most max; the values pass through as given.
		 */
		public Builder size(float min, float max) {
			this.minSize = min;
			this.maxSize = max;
			return this;
		}
		public Builder life(float min, float max) {
			this.minLife = min;
			this.maxLife = max;
			return this;
		}
		/** Pixels per second, squared. */
		public Builder gravity(float pixelsPerSecondSquared) {
			this.gravity = pixelsPerSecondSquared;
			return this;
		}
		public Builder drag(float value) {
			this.drag = value;
			return this;
		}
		/** Sideways wander, in pixels. */
		public Builder wobble(float pixels) {
			this.wobble = pixels;
			return this;
		}
		/** Turns on stretching. */
		public Builder stretch() {
			// stretch, emissive and pop are one-way switches; the builder cannot turn them back.
			this.stretch = true;
			return this;
		}
		public Builder emissive() {
			this.emissive = true;
			return this;
		}
		/** Pop instead of fading. */
		public Builder pop() {
			this.fade = false;
			return this;
		}
		public ParticleStyle build() {
			return new ParticleStyle(sprites, color, minSize, maxSize, minLife, maxLife, gravity, drag, wobble, stretch, emissive, fade);
		}
	}
}
