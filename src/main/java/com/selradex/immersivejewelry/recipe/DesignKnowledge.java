package com.selradex.immersivejewelry.recipe;

import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.KnownDesignsPacket;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Tracks which designs a player has learned.
 *
 * <p>Knowledge is stored in the player's {@code PlayerPersisted} persistent-data compound and mirrored to the
 * client over {@link KnownDesignsPacket}.
 */
public final class DesignKnowledge {
    private static final String KEY = "immersive_jewelry_designs";

    private DesignKnowledge() {
    }

    /** Whether the player may craft this design. Plain recipes are always known; sketches check the learned-set. */
    public static boolean knows(Player player, JewelryDesignRecipe recipe) {
        // These checks short-circuit before any persisted data is read: non-sketch designs, the
        // sketch requirement turned off, or the player's f_35937_ ability flag set.
        if (!recipe.sketch() || !ServerConfig.get(ServerConfig.REQUIRE_DESIGN_SKETCHES)
                || player.m_150110_().f_35937_) {
            return true;
        }
        // Matched by string-tag equality on the full recipe id.
        return learned(player).contains(StringTag.m_129297_(recipe.m_6423_().toString()));
    }

    /** Grants a design; returns whether it was newly learned. Syncs to the client on a change. */
    public static boolean learn(Player player, ResourceLocation recipeId) {
        ListTag list = learned(player);
        StringTag entry = StringTag.m_129297_(recipeId.toString());
        // A duplicate returns false and sends no sync.
        if (list.contains(entry)) {
            return false;
        }
        list.add(entry);
        // The list and the compound are both written back explicitly, so the change does not
        // depend on whether lookups return the stored instances.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128365_(KEY, list);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        sync(player);
        return true;
    }

    /** Revokes a single design and syncs to the client. */
    public static void forget(Player player, ResourceLocation recipeId) {
        ListTag list = learned(player);
        // Removing an id that is not present still rewrites the data and syncs.
        list.remove(StringTag.m_129297_(recipeId.toString()));
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128365_(KEY, list);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        sync(player);
    }

    /** Sends the current knowledge to the player's client; skipped for fake or unconnected players. */
    public static void sync(Player player) {
        // A ServerPlayer with a null f_8906_, or a FakePlayer, gets no packet.
        if (!(player instanceof ServerPlayer sp) || sp.f_8906_ == null
                || sp instanceof FakePlayer) {
            return;
        }
        List<ResourceLocation> ids = new ArrayList<>();
        for (Tag t : learned(player)) {
            // Entries that parse to null are dropped from the packet but left in storage.
            ResourceLocation id = ResourceLocation.m_135820_(t.m_7916_());
            if (id != null) {
                ids.add(id);
            }
        }
        // The packet also carries the sketch-requirement flag, so the client can apply the same
        // rule as knows().
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new KnownDesignsPacket(ids,
                ServerConfig.get(ServerConfig.REQUIRE_DESIGN_SKETCHES)));
    }

    /** The designs currently available to this player, in display order. */
    public static List<JewelryDesignRecipe> available(Player player, Level level) {
        List<JewelryDesignRecipe> out = new ArrayList<>();
        for (JewelryDesignRecipe r : level.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get())) {
            if (knows(player, r)) {
                out.add(r);
            }
        }
        // Ties in sortOrder fall back to the id string, so equal-order designs list in a stable
        // order.
        out.sort(Comparator.comparingInt(JewelryDesignRecipe::sortOrder).thenComparing(r -> r.m_6423_().toString()));
        return out;
    }

    private static ListTag learned(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128437_(KEY, 8);
    }
}
