/*
 * Reads design recipes from JSON, filling each field with a default and passing bounds, and moves
 * them over the network. The buffer reader and writer handle the fields in the same order, and the
 * recipe id is passed in by the caller rather than stored in the buffer.
 */
package com.selradex.immersivejewelry.recipe;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.data.Json;
import com.selradex.immersivejewelry.workstation.sim.SettingParams;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.jetbrains.annotations.Nullable;

/** JSON and network serializer for {@link JewelryDesignRecipe}. */
public final class JewelryDesignSerializer implements RecipeSerializer<JewelryDesignRecipe> {

    @Override
    public JewelryDesignRecipe m_6729_(ResourceLocation id, JsonObject o) {
        // A missing "setting" object becomes an empty one, so every setting field takes its
        // default.
        JsonObject setting = o.has("setting") ? GsonHelper.m_13930_(o, "setting") : new JsonObject();
        SettingStyle style = SettingStyle.byId(Json.string(setting, "style", "prong"));

        // A "gem_slots" value, or 1 when it is absent, is only the default for "stones", so
        // "stones" wins when both are present.
        int stones = Json.integer(o, "stones", Json.integer(o, "gem_slots", 1, 1, SettingParams.MAX_SOCKETS), 1, SettingParams.MAX_SOCKETS);
        // A bezel defaults to 6 points per stone and 1.3 protection; every other style defaults to
        // 4 and 1.0. Explicit JSON values override these defaults.
        int defaultPointsPerStone = style == SettingStyle.BEZEL ? 6 : 4;
        int points = Json.integer(setting, "points", defaultPointsPerStone, 2, SettingParams.MAX_POINTS);
        float defaultProtection = style == SettingStyle.BEZEL ? 1.3F : 1.0F;

        // For the id immersive_jewelry:designs/rings/band, the path becomes "designs.rings.band",
        // and dropping "designs." gives the key "immersive_jewelry.rings.band". The default name
        // key is then "design.immersive_jewelry.rings.band". The replace removes every occurrence
        // of "designs.", not only a leading one.
        String keyBase = id.m_135827_() + "." + id.m_135815_().replace('/', '.').replace("designs.", "");

        // "allowed_gems" is read only when it is a JSON array; otherwise it is an empty list,
        // which the recipe treats as any gem.
        return new JewelryDesignRecipe(
                id,
                Json.id(o, "form"),
                stones,
                style,
                points,
                Json.num(setting, "tightness", 1.0F, 0.25F, 4.0F),
                Json.num(o, "protection", defaultProtection, 0.10F, 5.0F),
                List.copyOf(Json.ids(o, "allowed_cuts")),
                o.has("allowed_gems") && o.get("allowed_gems").isJsonArray() ? List.copyOf(Json.ids(o, "allowed_gems")) : List.of(),
                List.copyOf(Json.ids(o, "allowed_finishes")),
                Json.bool(o, "sketch", false),
                Json.integer(o, "sort_order", 100, -1000, 1000),
                Json.name(o, "name", "design." + keyBase, Json.titleCase(id)),
                Json.optionalId(o, "work_profile"));
    }

    @Override
    public @Nullable JewelryDesignRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
        // Fields must be read in exactly the order m_6178_ writes them, so a change to one side
        // has to be mirrored on the other. Values are not re-bounded here.
        return new JewelryDesignRecipe(
                id,
                buf.m_130281_(),
                buf.m_130242_(),
                buf.m_130066_(SettingStyle.class),
                buf.m_130242_(),
                buf.readFloat(),
                buf.readFloat(),
                buf.m_236845_(FriendlyByteBuf::m_130281_),
                buf.m_236845_(FriendlyByteBuf::m_130281_),
                buf.m_236845_(FriendlyByteBuf::m_130281_),
                buf.readBoolean(),
                buf.m_130242_(),
                buf.m_130238_(),
                buf.m_236868_(FriendlyByteBuf::m_130281_));
    }

    @Override
    public void m_6178_(FriendlyByteBuf buf, JewelryDesignRecipe r) {
        // The order here must match the reader field for field. The id is not written because the
        // reader receives it separately.
        buf.m_130085_(r.form());
        buf.m_130130_(r.stones());
        buf.m_130068_(r.style());
        buf.m_130130_(r.pointsPerStone());
        buf.writeFloat(r.tightness());
        buf.writeFloat(r.protection());
        buf.m_236828_(r.allowedCuts(), FriendlyByteBuf::m_130085_);
        buf.m_236828_(r.allowedGems(), FriendlyByteBuf::m_130085_);
        buf.m_236828_(r.allowedFinishes(), FriendlyByteBuf::m_130085_);
        buf.writeBoolean(r.sketch());
        buf.m_130130_(r.sortOrder());
        buf.m_130083_(r.name());
        // The nullable work profile is written with this helper, which pairs with the reader's
        // m_236868_ call.
        buf.m_236821_(r.workProfile(), FriendlyByteBuf::m_130085_);
    }
}
