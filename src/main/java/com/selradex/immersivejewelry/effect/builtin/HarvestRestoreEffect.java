/*
 * Restores food when the player breaks a ripe crop. ripe recognises CropBlock, NetherWartBlock and
 * SweetBerryBushBlock states. onBlockBreak checks ripeness and the "harvest" cooldown, adds food
 * and saturation scaled by power through m_36324_().m_38707_, then starts the cooldown. describe
 * shows a rounded food value halved.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;

/** Harvesting ripe crops feeds the one who did the harvesting. */
final class HarvestRestoreEffect extends JewelryEffect {
    private final int food;
    private final float saturation;
    private final int cooldown;

    private HarvestRestoreEffect(int food, float saturation, int cooldown) {
        this.food = food;
        this.saturation = saturation;
        this.cooldown = cooldown;
    }

    static JewelryEffect parse(JsonObject o) {
        return new HarvestRestoreEffect(
                Json.integer(o, "food", 1, 0, 20),
                Json.num(o, "saturation", 0.3f, 0.0f, 5.0f),
                Json.integer(o, "cooldown", 20, 0, 2400));
    }

    /**
     * Returns false for any other block. Nether wart and sweet berry bushes need their property to
     * be at least 3, and CropBlock defers to m_52307_.
     */
    static boolean ripe(BlockState state) {
        if (state.m_60734_() instanceof CropBlock crop) {
            return crop.m_52307_(state);
        }
        if (state.m_60734_() instanceof NetherWartBlock) {
            return state.m_61143_(NetherWartBlock.f_54967_) >= 3;
        }
        if (state.m_60734_() instanceof SweetBerryBushBlock) {
            return state.m_61143_(SweetBerryBushBlock.f_57244_) >= 3;
        }
        return false;
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.BLOCK_BREAK);
    }

    @Override
    public void onBlockBreak(JewelryContext ctx, BlockEvent.BreakEvent event) {
        // Ripeness is tested first, so unripe blocks never consult or start the cooldown.
        if (!ripe(event.getState()) || !ctx.ready("harvest")) return;
        float power = ctx.power();
        // Food rounds food*power but stays at least 1 when food is positive. For example, food 1
        // at power 0.4 rounds to 0 yet gives 1, while food 0 gives 0.
        ctx.player().m_36324_().m_38707_(Math.max(food > 0 ? 1 : 0, Math.round(food * power)),
                saturation * power);
        // parse allows 0 here, in which case the next ripe break is not held back.
        ctx.startCooldown("harvest", cooldown);
    }

    @Override
    public void describe(EffectDescription out) {
        // Unlike the handler, this floors at 1 even when food is 0 and then halves the value; food
        // 3 at power 1 shows 1.5.
        out.line(Params.key("harvest_restore", "desc"),
                out.number(Math.max(1, Math.round(food * out.power())) / 2.0f));
    }
}
