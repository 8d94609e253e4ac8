package com.selradex.immersivejewelry.api.event;

import com.selradex.immersivejewelry.api.gem.GemData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Fired for a cut on the cutting wheel. Handlers may change the result:
 * <ul>
 *   <li>{@link #setAfter} swaps in a replacement {@link GemData};</li>
 *   <li>{@link #addExtraDust} adds extra dust.</li>
 * </ul>
 */
public class GemCutEvent extends PlayerEvent {

  private final GemData before;
  @Nullable
  private GemData after;
  private final BlockPos wheel;
  private int extraDust;

  public GemCutEvent(ServerPlayer player, GemData before, @Nullable GemData after, BlockPos wheel) {
    super(player);
    this.before = before;
    this.after = after;
    this.wheel = wheel;
  }

  /** The stone as it was on the wheel. */
  public GemData getBefore() {
    return before;
  }

  /** The result, or null. */
  @Nullable
  public GemData getAfter() {
    return after;
  }

  public BlockPos getWheel() {
    return wheel;
  }

  /**
   * Replaces the result. The replacement must have the same material, the
   * same (non-null) cut, and the same size and damage.
   *
   * @return whether the replacement was accepted
   */
  public boolean setAfter(GemData replacement) {
    // Without a result there is nothing to swap, and a null replacement is refused as well.
    if (after == null || replacement == null) {
      return false;
    }
    boolean sameGem = after.gem().equals(replacement.gem());
    // An uncut result has a null cut, so it refuses every replacement.
    boolean sameCut = after.cut() != null && after.cut().equals(replacement.cut());
    // Size is compared with exact float equality, so a replacement must carry the identical size
    // value.
    boolean sameShape = after.size() == replacement.size()
        && after.damage() == replacement.damage();
    if (!sameGem || !sameCut || !sameShape) {
      return false;
    }
    this.after = replacement;
    return true;
  }

  /**
   * Changes the cut quality of the result.
   *
   * @return whether there was a result and the change was accepted
   */
  public boolean setCutQuality(float quality) {
    // The constructor clamps quality into 0..1 before setAfter checks it, so 1.4 is stored as 1.0.
    return after != null && setAfter(after.withCutQuality(quality));
  }

  public int getExtraDust() {
    return extraDust;
  }

  /**
   * Adds extra dust, keeping the total between 0 and 62.
   */
  public void addExtraDust(int dust) {
    // Clamped after each call: a total of 60 plus 5 gives 62, and 10 minus 100 gives 0.
    this.extraDust = Math.max(0, Math.min(62, this.extraDust + dust));
  }
}
