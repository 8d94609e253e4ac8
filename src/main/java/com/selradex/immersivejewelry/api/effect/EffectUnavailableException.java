package com.selradex.immersivejewelry.api.effect;

import com.google.gson.JsonParseException;

/**
 * Thrown from a {@link JewelryEffectType} parser when its effect can't run in the current
 * environment. As a {@link JsonParseException}, it is handled like a parse error.
 */
public class EffectUnavailableException extends JsonParseException {
  /**
   * A catch for JsonParseException also takes this, so catch it first if it needs different
   * handling.
   */
  public EffectUnavailableException(String message) {
    super(message);
  }
}
