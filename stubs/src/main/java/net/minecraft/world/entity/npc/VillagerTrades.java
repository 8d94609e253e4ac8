// Stand-in for net.minecraft.world.entity.npc.VillagerTrades (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Only the listing interface is here; Minecraft's class also holds the trade tables for each
 * profession.
 */
public class VillagerTrades {
    /** One trade-table entry: makes an offer for a trader (null for none). */
    public interface ItemListing {
        /** getOffer */
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
