package com.selradex.immersivejewelry.effect;

import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.jewelry.ResolvedJewelry;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.util.StationEffects;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * One equipped circuit for one player, fully resolved and ready to tick.
 *
 * The resolved expressions and their objects live together so a tick never looks anything up, and so the per-effect
 * state travels with the piece when the resolution is rebuilt. Keeping state outside the effect is what lets a single
 * registered effect serve every player and every stack.
 */
final class ActivePiece {

    final String slot;
    final int key;
    /** The item this piece was resolved from. */
    final ItemStack snapshot;
    final JewelryData data;
    final ResolvedJewelry resolved;
    final List<Active> effects = new ArrayList<>();
    final EnumSet<JewelryHook> hooks = EnumSet.noneOf(JewelryHook.class);
    /**
     * A value of 0.25 scales an own expression of power 2 to 2.5. Contributed expressions stay at
     * 2.
     */
    float amplification;

    ActivePiece(String slot, int key, ItemStack snapshot, JewelryData data,
            ResolvedJewelry resolved, List<ResolvedJewelry.Expression> contributed) {
        this.slot = slot;
        this.key = key;
        this.snapshot = snapshot;
        this.data = data;
        this.resolved = resolved;
        // The index runs on from the piece's own expressions into the contributed ones. This keeps
        // slot() ids distinct within the piece and gives inherit one shared ordering.
        int index = 0;
        for (ResolvedJewelry.Expression e : resolved.expressions()) {
            add(new Active(this, e, index++, false));
        }
        for (ResolvedJewelry.Expression e : contributed) {
            add(new Active(this, e, index++, true));
        }
    }

    private void add(Active a) {
        effects.add(a);
        // The piece's hooks are the union of the hooks of all its effects.
        hooks.addAll(a.effect.hooks());
    }

    /** Current intensity of every effect. */
    float[] powers() {
        float[] out = new float[effects.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = effects.get(i).power();
        }
        return out;
    }

    /**
     * Moves per-effect state and remaining cooldowns from the piece this one replaces, matching by position and
     * concrete class so an unchanged effect survives a rebuild.
     */
    void inherit(ActivePiece previous) {
        // Only positions present in both pieces are matched. Extra new effects start empty, and
        // state at dropped positions is discarded.
        for (int i = 0; i < effects.size() && i < previous.effects.size(); i++) {
            Active now = effects.get(i);
            Active before = previous.effects.get(i);
            // Matching is by class alone, so a different expression of the same effect class at
            // that position still takes over the old state.
            if (now.effect.getClass() == before.effect.getClass()) {
                now.cooldowns.putAll(before.cooldowns);
                // The state object is handed over by reference, not copied.
                now.state = before.state;
            }
        }
    }

    /** One resolved effect instance bound to the player and its mutable state. */
    static final class Active implements JewelryContext {

        final ActivePiece piece;
        final ResolvedJewelry.Expression expression;
        final JewelryEffect effect;
        final int index;
        final boolean contributed;
        final Map<String, Long> cooldowns = new HashMap<>();

        Object state;
        /**
         * Not set by the constructor. It must be assigned before gameTime, cooldowns or announce
         * are used.
         */
        ServerPlayer player;

        Active(ActivePiece piece, ResolvedJewelry.Expression expression, int index, boolean contributed) {
            this.piece = piece;
            this.expression = expression;
            this.effect = expression.definition().effect();
            this.index = index;
            this.contributed = contributed;
        }

        @Override
        public ServerPlayer player() {
            return player;
        }

        @Override
        public JewelryData data() {
            return piece.data;
        }

        @Override
        public ResourceLocation form() {
            return piece.data.form();
        }

        @Override
        public String slot() {
            // For example, slot "ring" and index 2 give "ring/2".
            return piece.slot + "/" + index;
        }

        @Override
        public float power() {
            // The piece amplification applies only to the piece's own expressions, not to contributed ones.
            return contributed ? expression.power() : expression.power() * (1.0f + piece.amplification);
        }

        @Override
        public float stability() {
            return piece.resolved.stability();
        }

        @Override
        public float responsiveness() {
            return piece.resolved.responsiveness();
        }

        @Override
        public long gameTime() {
            return player.m_9236_().m_46467_();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T state(Supplier<T> factory) {
            // Created on first use and then kept. A factory that returns null is asked again on
            // the next call.
            if (state == null) {
                state = factory.get();
            }
            return (T) state;
        }

        @Override
        public boolean ready(String key) {
            Long until = cooldowns.get(key);
            // A key with no cooldown is ready. Otherwise it becomes ready on the tick the cooldown
            // ends.
            return until == null || gameTime() >= until;
        }

        @Override
        public void startCooldown(String key, int baseTicks) {
            // Stores the absolute end tick. At game time 1000 with a computed cooldown of 40, the
            // key is ready again at 1040.
            cooldowns.put(key, gameTime() + cooldown(baseTicks));
        }

        @Override
        public void announce() {
            // A piece without a gem sparkles white.
            int color = piece.resolved.gem() != null ? piece.resolved.gem().color() : 0xFFFFFF;
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.EFFECT_TRIGGER.get(), SoundSource.PLAYERS,
                    0.45f, 0.9f + player.m_217043_().m_188501_() * 0.2f);
            StationEffects.sparkleAt(player.m_284548_(), player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), color, 4);
        }
    }
}
