package com.selradex.immersivejewelry.api.effect;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Parses one effect instance from datapack JSON.
 */
@FunctionalInterface
public interface JewelryEffectType {
  /**
   * @param json the effect JSON object
   */
  JewelryEffect parse(JsonObject json) throws JsonParseException;
}
