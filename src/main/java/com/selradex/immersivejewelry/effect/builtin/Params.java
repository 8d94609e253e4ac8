/*
 * Shared helpers that turn JSON into resolved status-effect grants, apply them to an entity, and
 * build description text for them. grants and effects both resolve each id through effect, which
 * looks it up in the Forge effect registry and throws JsonParseException on a miss, so a bad entry
 * fails while parsing rather than when the effect fires. grant applies a list at run time with
 * durations passed through the context, while grantList, effectList and effectName render the same
 * data for describe methods.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.data.Json;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared JSON-to-grant helpers for the effect factories. Every grant or status-effect list
 * resolves its effect id eagerly: a bad resource must fail loading, not trigger.
 */
final class Params
{
    /** Status effect plus its resolved shape, ready to apply. */
    record Grant(MobEffect effect, int amplifier, int duration) {}

    /**
     * An id without a colon gets "minecraft:" prefixed, so "regeneration" and
     * "minecraft:regeneration" resolve alike; field only labels the error messages.
     */
    static MobEffect effect(String id, String field)
    {
        ResourceLocation rl = Json.parseId(id.contains(":") ? id : "minecraft:" + id, field);
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(rl);
        if (effect == null)
            throw new JsonParseException("Unknown status effect " + rl + " in '" + field + "'");
        return effect;
    }

    /** "effects": [ { "effect", "amplifier", "duration" } ]. Absent is an empty list. */
    static List<Grant> grants(JsonObject o, String key)
    {
        List<Grant> out = new ArrayList<>();
        // When the key is absent, the method returns an empty list early, so callers grant nothing
        // and describe an empty list.
        if (!o.has(key)) return out;
        for (JsonElement e : GsonHelper.m_13933_(o, key))
        {
            // Each element must be an object with a required "effect"; amplifier takes default 0
            // with bounds 0 to 4, and duration takes default 100 with bounds 1 to 12000.
            JsonObject g = GsonHelper.m_13918_(e, key);
            out.add(new Grant(
                    effect(GsonHelper.m_13906_(g, "effect"), key),
                    Json.integer(g, "amplifier", 0, 0, 4),
                    Json.integer(g, "duration", 100, 1, 12000)));
        }
        // List.copyOf returns an unmodifiable list, so the parsed grants cannot be changed after
        // loading.
        return List.copyOf(out);
    }

    /** "effects": [ "minecraft:fire_resistance", ... ]. Absent is an empty list. */
    static List<MobEffect> effects(JsonObject o, String key)
    {
        List<MobEffect> out = new ArrayList<>();
        if (!o.has(key)) return out;
        // Each element is read with m_13805_ and resolved the same way as a grant's id, with the
        // list key used as the error field.
        for (JsonElement e : GsonHelper.m_13933_(o, key))
            out.add(effect(GsonHelper.m_13805_(e, key), key));
        return List.copyOf(out);
    }

    /**
     * Each grant's duration goes through ctx.duration before it is applied, so the configured
     * value is a base; the amplifier is used as given, and the three boolean flags are the same
     * for every grant.
     */
    static void grant(JewelryContext ctx, LivingEntity target, List<Grant> grants)
    {
        for (Grant g : grants)
            target.m_7292_(new MobEffectInstance(g.effect(), ctx.duration(g.duration()), g.amplifier(), false, true, true));
    }

    private static final String[] ROMAN = { "I", "II", "III", "IV", "V" };

    /** "Regeneration III" - the effect name with a numeral above level I. */
    static Component effectName(MobEffect effect, int amplifier)
    {
        MutableComponent name = effect.m_19482_().m_6881_();
        // Amplifier 0 adds nothing, and amplifier 2 appends " III"; anything above 4 is clamped to
        // the last entry, V.
        if (amplifier > 0) name.m_130946_(" " + ROMAN[Math.min(amplifier, ROMAN.length - 1)]);
        return name;
    }

    /** "Regeneration II (5s), Fire Resistance (5s)" from resolved grants. */
    static Component grantList(EffectDescription out, List<Grant> grants)
    {
        // Starts from the component returned by Component.m_237119_ and appends each grant to it;
        // an empty list returns that component unchanged.
        MutableComponent c = Component.m_237119_();
        for (int i = 0; i < grants.size(); i++)
        {
            Grant g = grants.get(i);
            // Adds a separator before every entry except the first.
            if (i > 0) c.m_130946_(", ");
            // Each entry is the effect name, then its duration in parentheses after passing
            // through out.duration and out.seconds.
            c.m_7220_(effectName(g.effect(), g.amplifier()))
                    .m_130946_(" (").m_7220_(out.seconds(out.duration(g.duration()))).m_130946_(")");
        }
        return c;
    }

    /** "Fire Resistance, Water Breathing". */
    static Component effectList(List<MobEffect> effects)
    {
        MutableComponent c = Component.m_237119_();
        for (int i = 0; i < effects.size(); i++)
        {
            if (i > 0) c.m_130946_(", ");
            c.m_7220_(effects.get(i).m_19482_());
        }
        return c;
    }

    /**
     * Builds a dotted key; for example, key("on_hit", "desc") gives
     * "effect.immersive_jewelry.on_hit.desc".
     */
    static String key(String effect, String line)
    {
        return "effect.immersive_jewelry." + effect + "." + line;
    }

    private Params() {}
}
