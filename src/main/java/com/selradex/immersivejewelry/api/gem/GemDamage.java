package com.selradex.immersivejewelry.api.gem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Damage a stone can take. Damage multiplies into quality.
 */
public enum GemDamage {
  /**
   * Potency scales quality: a CHIPPED stone with quality 0.8 ends at 0.8 × 0.75 = 0.6.
   */
  NONE("none", 1.0F, ChatFormatting.GRAY),
  SCRATCHED("scratched", 0.92F, ChatFormatting.YELLOW),
  CHIPPED("chipped", 0.75F, ChatFormatting.GOLD),
  FRACTURED("fractured", 0.45F, ChatFormatting.RED);

  private final String name;
  private final float potency;
  private final ChatFormatting color;

  GemDamage(String name, float potency, ChatFormatting color) {
    this.name = name;
    this.potency = potency;
    this.color = color;
  }

  public String id() {
    return name;
  }

  /** Multiplier applied to final quality. */
  public float potency() {
    return potency;
  }

  /** The next step down the ladder, sticking at {@link #FRACTURED}. */
  public GemDamage worse() {
    // Relies on declaration order running from best to worst. Reordering also changes the ordinals
    // that GemData sends over the network.
    return this == FRACTURED ? FRACTURED : values()[ordinal() + 1];
  }

  /** The damage as it is described in a tooltip. */
  public MutableComponent displayName() {
    return Component.translatable("gem_damage.immersive_jewelry." + name)
        .withStyle(color);
  }

  public static GemDamage byId(String id) {
    for (GemDamage d : values()) {
      if (d.name.equals(id)) {
        return d;
      }
    }

    // Unknown ids fall back to NONE. GemData.load relies on this, because save leaves out the
    // Damage tag for NONE.
    return NONE;
  }
}
