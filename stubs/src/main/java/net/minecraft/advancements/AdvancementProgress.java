// Stand-in for net.minecraft.advancements.AdvancementProgress (Minecraft 1.20.1): plain working replacement.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress implements Comparable<AdvancementProgress> {
    /** criterion name -> time granted in ms, or null when not granted */
    private final Map<String, Long> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    /** update(criteria, requirements): adopts the advancement's criteria, keeping known progress. */
    public void m_8198_(List<String> names, String[][] requirements) {
        criteria.keySet().retainAll(names);
        for (String n : names) criteria.putIfAbsent(n, null);
        this.requirements = requirements;
    }

    /** isDone */
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) if (criteria.get(c) != null) { any = true; break; }
            if (!any) return false;
        }
        return true;
    }
    /** grantProgress: false when unknown or already granted */
    public boolean m_8196_(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion) != null) return false;
        criteria.put(criterion, System.currentTimeMillis());
        return true;
    }
    /** getRemainingCriteria */
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        criteria.forEach((k, v) -> { if (v == null) out.add(k); });
        return out;
    }
    /** getPercent */
    public float m_8213_() {
        if (criteria.isEmpty()) return 0.0F;
        int done = 0;
        for (Long t : criteria.values()) if (t != null) done++;
        // Granted criteria over all criteria; vanilla uses completed requirement groups over
        // groups, so one of two criteria in one OR group gives 0.5 here and 1.0 there.
        return (float) done / criteria.size();
    }

    /**
     * Vanilla orders by the earliest grant time instead.
     */
    @Override public int compareTo(AdvancementProgress o) { return Float.compare(m_8213_(), o.m_8213_()); }
    @Override public String toString() { return "AdvancementProgress{criteria=" + criteria + ", done=" + m_8193_() + "}"; }
}
