/*
 * Reads a condition from JSON into a type string plus one int and one float, rejects unknown types
 * while parsing, and later evaluates it against a player. Callers pass their own sprint counter to
 * test, since the record holds no state between calls.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivejewelry.data.Json;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.Level;

/** A situation checked each tick before a conditional effect is granted. */
record Condition(String type, int value, float fraction) {

    static Condition parse(JsonObject root, String key) {
        // A missing key yields an always-true condition.
        if (!root.has(key)) return new Condition("always", 0, 0.0F);
        JsonObject o;
        // A bare string is shorthand: "sneaking" becomes {"type": "sneaking"}.
        if (root.get(key).isJsonPrimitive()) {
            o = new JsonObject();
            o.addProperty("type", GsonHelper.m_13906_(root, key));
        } else {
            o = GsonHelper.m_13930_(root, key);
        }
        String type = GsonHelper.m_13906_(o, "type");
        int value = switch (type) {
            case "in_darkness" -> Json.integer(o, "max_light", 4, 0, 15);
            case "sprinting" -> Json.integer(o, "min_ticks", 40, 0, 72_000);
            default -> 0;
        };
        // below is read for every type but only low_health uses it; value holds max_light for
        // in_darkness, min_ticks for sprinting, and 0 otherwise.
        return check(new Condition(type, value, Json.num(o, "below", 0.5F, 0.01F, 1.0F)));
    }

    private static Condition check(Condition c) {
        return switch (c.type) {
            case "always", "in_darkness", "submerged", "in_water", "sprinting",
                "low_health", "sunlight", "in_nether", "underground", "raining", "sneaking" -> c;
            // Unknown types fail here, so test only meets types from this list.
            default -> throw new JsonParseException("Unknown condition " + c.type);
        };
    }

    boolean test(ServerPlayer player, int sprintTicks) {
        Level level = player.m_9236_();
        BlockPos eyes = BlockPos.m_274446_(player.m_146892_());
        return switch (type) {
            case "always" -> true;
            case "in_darkness" -> level.m_46803_(eyes) <= value;
            case "submerged" -> player.m_204029_(FluidTags.f_13131_);
            case "in_water" -> player.m_20069_();
            case "sneaking" -> player.m_6144_();
            case "sprinting" -> player.m_20142_() && sprintTicks >= value;
            // With below 0.5 and m_21233_() of 20, this holds at 10 or less.
            case "low_health" -> player.m_21223_() <= player.m_21233_() * fraction;
            case "sunlight" -> level.m_46461_() && !level.m_46471_() && level.m_45527_(eyes);
            case "in_nether" -> level.m_46472_() == Level.f_46429_;
            // Also needs the eye block's y to sit more than 8 below m_5736_().
            case "underground" -> !level.m_45527_(eyes) && eyes.m_123342_() < level.m_5736_() - 8;
            case "raining" -> level.m_46758_(eyes);
            default -> true;
        };
    }

    Component describe() {
        return Component.m_237115_("effect.immersive_jewelry.condition." + type);
    }
}
