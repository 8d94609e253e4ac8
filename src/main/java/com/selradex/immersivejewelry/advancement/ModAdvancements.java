package com.selradex.immersivejewelry.advancement;

import com.selradex.immersivejewelry.ImmersiveJewelry;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static IDs for the mod's advancements, plus the helper that grants them.
 */
public final class ModAdvancements {
  /**
   * Each value is passed to ImmersiveJewelry.id as the advancement path, and several differ from
   * their constant name (FIRST_CUT is "first_facet"), so data files must match the string.
   */
  public static final String FIRST_CUT = "first_facet";
  public static final String FLAWLESS = "flawless";
  public static final String FIRST_SETTING = "set_in_stone";
  public static final String FINE_JEWELRY = "fine_jewelry";
  public static final String MASTERWORK = "masterwork";
  public static final String RECOVERED = "recovered_stone";
  public static final String NEW_DESIGN = "new_design";
  public static final String REPAIRED = "good_as_new";

  private ModAdvancements() {}

  /** Grants {@code advancement} to {@code player} if they don't already have it. No-op without a server. */
  public static void award(ServerPlayer player, String advancement) {
    var server = player.m_20194_();
    if (server == null) return;
    Advancement adv = server.m_129889_().m_136041_(ImmersiveJewelry.id(advancement));
    // A null here ends the call quietly instead of failing.
    if (adv == null) return;
    AdvancementProgress progress = player.m_8960_().m_135996_(adv);
    // This early return makes repeat awards a no-op.
    if (progress.m_8193_()) return;
    // Every criterion is granted in turn, so multi-criterion advancements finish in one call.
    for (String criterion : progress.m_8219_()) {
      player.m_8960_().m_135988_(adv, criterion);
    }
  }
}
