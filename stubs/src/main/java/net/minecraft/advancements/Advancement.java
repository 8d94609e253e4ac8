// Stand-in for net.minecraft.advancements.Advancement (Minecraft 1.20.1): plain holder of an id and its criteria names.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;
    private final String[][] requirements;

    /** requirements: groups of criteria names; the advancement is done when each group has one done criterion. */
    public Advancement(ResourceLocation id, List<String> criteria, String[][] requirements) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
        this.requirements = requirements;
    }
    /** One requirement group per criterion (all criteria needed). */
    public Advancement(ResourceLocation id, List<String> criteria) { this(id, criteria, eachOwnGroup(criteria)); }

    private static String[][] eachOwnGroup(List<String> criteria) {
        String[][] r = new String[criteria.size()][];
        for (int i = 0; i < r.length; i++) r[i] = new String[]{criteria.get(i)};
        return r;
    }

    /** getId */ public ResourceLocation m_138327_() { return id; }
    /** getCriteria (names) */ public List<String> m_138325_() { return criteria; }
    /** getRequirements */ public String[][] m_138329_() { return requirements; }
    /** getMaxCriteraRequired */ public int m_138328_() { return requirements.length; }

    @Override public boolean equals(Object o) { return this == o || (o instanceof Advancement a && id.equals(a.id)); }
    @Override public int hashCode() { return Objects.hash(id); }
    @Override public String toString() { return "SimpleAdvancement{id=" + id + ", criteria=" + new ArrayList<>(criteria) + "}"; }
}
