/*
 * Tags each effect with one of five categories, each with a lowercase string id.
 */
package com.selradex.immersivejewelry.api.effect;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Functional category of an effect.
 */
public enum EffectCategory {
  OFFENSE,
  DEFENSE,
  MOBILITY,
  UTILITY,
  MAGIC;

  public String id() {
    return name().toLowerCase(Locale.ROOT);
  }

  @Nullable
  public static EffectCategory byId(String id) {
    // Linear scan over the constants; an id that does not match exactly, such as "Offense",
    // returns null.
    for (EffectCategory c : values()) {
      if (c.id().equals(id)) return c;
    }
    return null;
  }
}
