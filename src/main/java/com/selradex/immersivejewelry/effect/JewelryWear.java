/*
 * Wears down equipped jewelry when its wearer takes a hit that counts as severe. onDamage tests
 * the hit against configured thresholds and, for each worn piece that is not broken, asks wear for
 * the next state, writes it back to the stack and marks the wearer for a rebuild. wear divides the
 * wear by a resistance built from metal, finish, form and design protection, and below 0.3
 * integrity may make one randomly chosen gem one step worse.
 */
package com.selradex.immersivejewelry.effect;

import com.selradex.immersivejewelry.api.event.JewelryBrokenEvent;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.util.Feedback;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

/**
 * Wear simulation: severe hits lower the integrity of the pieces the wearer has
 * on, and once integrity is low a set gem may be damaged further.
 */
public final class JewelryWear {
    /**
     * Only static methods; never instantiated.
     */
    private JewelryWear() {
    }

    /** Applies wear to every worn, unbroken piece when the hit counts as severe. */
    public static void onDamage(ServerPlayer player, float amount) {
        if (!ServerConfig.get(ServerConfig.ENABLE_WEAR)) {
            return;
        }
        // With m_21233_() at 20 and a fraction of 0.25, hits under 5 cause no wear.
        if (amount < player.m_21233_() * ServerConfig.get(ServerConfig.SEVERE_HIT_FRACTION)) {
            return;
        }
        float wear = (float) ServerConfig.get(ServerConfig.WEAR_PER_SEVERE_HIT);
        if (wear <= 0.0F) {
            return;
        }
        boolean changed = false;
        for (ItemStack stack : JewelryEquipment.worn(player).values()) {
            JewelryData data = JewelryData.get(stack).orElse(null);
            if (data == null || data.isBroken()) {
                continue;
            }
            // Scales wear by the hit size against 35% of m_21233_(), at most doubled: at 20 a
            // 10-point hit gives 10/7, about 1.43 times; a 21-point hit is capped at 2.
            JewelryData worn = wear(player, data, wear * Math.min(2.0F, amount / Math.max(1.0F, player.m_21233_() * 0.35F)));
            // Writes the new state into the stack; changed is set even if integrity did not move.
            worn.apply(stack);
            changed = true;
            if (worn.isBroken()) {
                Feedback.info(player, "jewelry_broken", stack.m_41786_());
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 0.6F, 1.4F);
                // Listeners are handed the stack's m_41777_() result.
                MinecraftForge.EVENT_BUS.post(new JewelryBrokenEvent(player, stack.m_41777_()));
            }
        }
        // A rebuild on the next tick lets broken pieces drop out of the active set.
        if (changed) {
            JewelryWearers.markDirty(player);
        }
    }

    /** Computes the state of a piece after taking the given amount of wear. */
    static JewelryData wear(ServerPlayer player, JewelryData data, float wear) {
        JewelryDefinitions defs = JewelryDefinitions.server();
        FormDefinition form = defs.form(data.form());
        FinishDefinition finish = defs.finish(data.finish());
        float resistance = defs.metal(data.metal()).integrity()
                * (finish != null ? finish.integrity() : 1.0F)
                * (form != null ? form.baseIntegrity() : 1.0F)
                * protection(player, data);
        // Resistance is floored at 0.1 and integrity at 0: integrity 0.5, wear 0.1 and resistance
        // 0.5 give 0.3.
        float integrity = Math.max(0.0F, data.integrity() - wear / Math.max(0.1F, resistance));
        JewelryData next = data.withIntegrity(integrity);
        // Gem damage needs the config flag, integrity under 0.3 and at least one gem; the test
        // uses the new integrity.
        if (ServerConfig.get(ServerConfig.ENABLE_GEM_DAMAGE) && integrity < 0.3F && !data.gems().isEmpty()) {
            // Works on a copy so the gem list of the given data is left as it was.
            List<GemData> gems = new ArrayList<>(data.gems());
            int i = player.m_217043_().m_188503_(gems.size());
            GemData stone = gems.get(i);
            GemDefinition gem = defs.gemOrGeneric(stone.gem());
            // At integrity 0.1 with brittleness 0.1 and protection 1, chance is 0.2 × 2 × 0.5 =
            // 0.2, a 20% roll; higher protection lowers it.
            float chance = (0.3F - integrity) * 2.0F * (0.4F + gem.brittleness()) / protection(player, data);
            if (player.m_217043_().m_188501_() < chance) {
                gems.set(i, stone.withDamage(stone.damage().worse()));
                next = next.withGems(gems);
            }
        }
        return next;
    }

    /** Protection multiplier of the piece's design recipe, 1.0 when there is none. */
    private static float protection(ServerPlayer player, JewelryData data) {
        // Pieces without a design get a neutral 1.0.
        if (data.design() == null) {
            return 1.0F;
        }
        // Looks the design up through the level's m_7465_() lookup; a missing entry or one that is
        // not a JewelryDesignRecipe also gives 1.0.
        return player.m_9236_().m_7465_()
                .m_44043_(data.design())
                .filter(r -> r instanceof JewelryDesignRecipe)
                .map(r -> ((JewelryDesignRecipe) r).protection())
                .orElse(1.0F);
    }
}
