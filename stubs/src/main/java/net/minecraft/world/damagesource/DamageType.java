// Stand-in for net.minecraft.world.damagesource.DamageType (Minecraft 1.20.1): plain working replacement (message id and exhaustion).
package net.minecraft.world.damagesource;

/**
 * Minecraft's record also holds scaling, effects and a death-message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
