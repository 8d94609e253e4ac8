package com.selradex.immersivejewelry.api.effect;

/**
 * Vocabulary of profile keys an effect may contribute via
 * {@link JewelryEffect#contributeProfile}.
 */
public final class JewelryProfile {
  /**
   * Effects pass these strings as keys to the contributeProfile consumer, so the value, not the
   * field name, is the key.
   */
  public static final String MINING_SPEED = "mining_speed";
  public static final String MINING_SPEED_CORRECT_TOOL = "mining_speed_correct_tool";
  public static final String UNDERWATER_MINING = "underwater_mining";
  public static final String JUMP_BOOST = "jump_boost";
  public static final String QUICKDRAW = "quickdraw";

  private JewelryProfile() {}
}
