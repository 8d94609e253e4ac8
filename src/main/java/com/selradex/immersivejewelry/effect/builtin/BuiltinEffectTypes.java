/*
 * Fills the effect-type registry with the built-in mechanics, pairing each short name with a
 * factory that turns a JSON object into a JewelryEffect. register() makes thirty-two add calls,
 * and add() namespaces each name through ImmersiveJewelry.id before handing it to
 * ImmersiveJewelryAPI.registerEffectType, so entries are keyed by full resource ids rather than
 * bare strings.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.effect.JewelryEffectType;

/** Registers the mechanic catalog. Every type is data-addressable by id. */
public final class BuiltinEffectTypes {

    public static void register() {
        add("attribute", AttributeEffect::parse);
        add("momentum", MomentumEffect::parse);
        add("critical_edge", CriticalEdgeEffect::parse);
        add("focused_strike", FocusedStrikeEffect::parse);
        add("mark_target", MarkTargetEffect::parse);
        add("projectile_focus", ProjectileFocusEffect::parse);
        add("trophy_experience", TrophyExperienceEffect::parse);
        add("looting_bonus", LootingBonusEffect::parse);
        add("bonemeal_boost", BonemealBoostEffect::parse);
        add("emergency_ward", EmergencyWardEffect::parse);
        add("absorption_shell", AbsorptionShellEffect::parse);
        add("regeneration_pulse", RegenerationPulseEffect::parse);
        add("damage_reduction", DamageReductionEffect::parse);
        add("cleanse", CleanseEffect::parse);
        add("effect_immunity", EffectImmunityEffect::parse);
        add("conditional_effect", ConditionalEffect::parse);
        add("charge_strike", ChargeStrikeEffect::parse);
        add("mining_focus", MiningFocusEffect::parse);
        add("harvest_restore", HarvestRestoreEffect::parse);
        add("restore_food", RestoreFoodEffect::parse);
        add("experience_boost", ExperienceBoostEffect::parse);
        add("muffle_vibrations", MuffleVibrationsEffect::parse);
        add("sense_hostiles", SenseHostilesEffect::parse);
        add("stealth", StealthEffect::parse);
        // Two ids share TriggeredSelfEffect: on_hurt and on_kill each point at their own static
        // factory on it instead of a common parse method, so the trigger is fixed by which id the
        // data names.
        add("on_hurt", TriggeredSelfEffect::onHurt);
        add("on_kill", TriggeredSelfEffect::onKill);
        add("on_hit", OnHitEffect::parse);
        add("siphon", SiphonEffect::parse);
        add("fall_cushion", FallCushionEffect::parse);
        add("quickdraw", QuickdrawEffect::parse);
        add("amplify_jewelry", AmplifyJewelryEffect::parse);
        add("adaptive_ward", AdaptiveWardEffect::parse);
    }

    /**
     * The parse references above fit JewelryEffectType, so it accepts factories of the shape
     * parse(JsonObject) returning JewelryEffect.
     */
    private static void add(String name, JewelryEffectType type) {
        ImmersiveJewelryAPI.registerEffectType(ImmersiveJewelry.id(name), type);
    }

    private BuiltinEffectTypes() {}
}
