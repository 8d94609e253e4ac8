/*
 * Holds one node's live state for a behaviour: position in scene space, enabled flag, tooltip
 * override, painter and a decaying shake. shake() arms the shake, frame(dt) counts it down, and
 * shakeOffset reads its strength. Positions are turned into world space through the owning
 * StationView.
 */
package com.selradex.immersivejewelry.client.workstation.scene;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The behaviour's hand on one node. */
public final class NodeView {

	private final StationView station;
	private final SceneDefinition.Node definition;

	/**
	 * Starts at (8, 8, 8) until moveTo sets it.
	 */
	private final Vector3f position = new Vector3f(8, 8, 8);
	private boolean enabled = true;
	@Nullable
	private Component tooltip;
	@Nullable
	private NodePainter painter;
	private float shakeAmount;
	private float shakeLeft;
	private float shakeTotal;

	NodeView(StationView station, SceneDefinition.Node definition) {
		this.station = station;
		this.definition = definition;
	}

	public String id() {
		return definition.id();
	}

	public SceneDefinition.Node definition() {
		return definition;
	}

	/** Moves the node in scene space. */
	public void moveTo(float x, float y, float z, float seconds) {
		// The move is applied instantly; {@code seconds} is not used.
		position.set(x, y, z);
	}

	/**
	 * Hands out the live vector as read-only; scenePosition returns a copy.
	 */
	public Vector3fc position() {
		return position;
	}

	public org.joml.Vector3f scenePosition() {
		return new org.joml.Vector3f(position);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTooltip(@Nullable Component text) {
		this.tooltip = text;
	}

	@Nullable
	public Component tooltip() {
		// The tooltip set here wins over the definition's key, and hasTooltip follows the same
		// order.
		if (tooltip != null) {
			return tooltip;
		}
		return definition.tooltip() == null ? null : Component.m_237115_(definition.tooltip());
	}

	boolean hasTooltip() {
		return tooltip != null || definition.tooltip() != null;
	}

	public void setPainter(@Nullable NodePainter painter) {
		this.painter = painter;
	}

	@Nullable
	NodePainter painter() {
		return painter;
	}

	/** Shakes the node for {@code seconds}, fading out as it runs. */
	public void shake(float amount, float seconds) {
		// A negative amount becomes 0, and seconds is at least 0.01, so shakeOffset never divides
		// by zero.
		this.shakeAmount = Math.max(0f, amount);
		this.shakeTotal = this.shakeLeft = Math.max(0.01f, seconds);
	}

	void frame(float dt) {
		if (shakeLeft > 0f) {
			shakeLeft = Math.max(0f, shakeLeft - dt);
		}
	}

	Vector3f shakeOffset(float age) {
		if (shakeLeft <= 0f || shakeAmount <= 0f) {
			return new Vector3f();
		}
		// Dying away, not jittering forever.
		float strength = shakeAmount * (shakeLeft / shakeTotal);
		return new Vector3f(
				Mth.m_14031_(age * 91f) * strength,
				Mth.m_14031_(age * 73f + 1.3f) * strength * 0.5f,
				Mth.m_14089_(age * 83f) * strength);
	}

	/** Where the node is, in the world, now. */
	public Vec3 worldPosition() {
		return station.toWorld(position.x, position.y, position.z);
	}

	public boolean isHovered() {
		// Compares by identity with FocusInput's hovered node.
		return FocusInput.hovered() == this;
	}
}
