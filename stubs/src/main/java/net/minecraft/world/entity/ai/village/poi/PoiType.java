// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiType (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

/** A point-of-interest type: the block states that count as it, how many villagers may claim one, and the search range. */
public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
    public PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
        this.matchingStates = Set.copyOf(matchingStates);
        this.maxTickets = maxTickets;
        this.validRange = validRange;
    }

    /** is(state) */
    public boolean m_148692_(BlockState state) { return matchingStates.contains(state); }
}
