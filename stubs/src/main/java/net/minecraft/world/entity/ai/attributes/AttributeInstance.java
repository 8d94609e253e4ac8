// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Base value plus modifiers by UUID; the value applies ADDITION, then MULTIPLY_BASE, then MULTIPLY_TOTAL. */
public class AttributeInstance {
    /**
     * Unlike vanilla, there is no save or load of the base value and modifiers to NBT.
     */
    private final Attribute attribute;
    private final Map<AttributeModifier.Operation, Map<UUID, AttributeModifier>> byOperation = new EnumMap<>(AttributeModifier.Operation.class);
    private final Map<UUID, AttributeModifier> byId = new LinkedHashMap<>();
    private final Set<AttributeModifier> permanent = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
        for (AttributeModifier.Operation op : AttributeModifier.Operation.values()) byOperation.put(op, new LinkedHashMap<>());
    }

    public Attribute m_22099_() { return attribute; }
    public void m_22100_(double value) {
        if (value != baseValue) { baseValue = value; setDirty(); }
    }

    /**
     * Vanilla's getModifiers returns a copied set; this is a read-only live view that changes as
     * modifiers are added or removed.
     */
    public Collection<AttributeModifier> modifiers() { return Collections.unmodifiableCollection(byId.values()); }

    private void addModifier(AttributeModifier modifier) {
        if (byId.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        byOperation.get(modifier.m_22217_()).put(modifier.m_22209_(), modifier);
        setDirty();
    }

    public void m_22118_(AttributeModifier modifier) { addModifier(modifier); }
    public void m_22125_(AttributeModifier modifier) { addModifier(modifier); permanent.add(modifier); }

    public void m_22130_(AttributeModifier modifier) {
        byOperation.get(modifier.m_22217_()).remove(modifier.m_22209_());
        byId.remove(modifier.m_22209_());
        permanent.remove(modifier);
        setDirty();
    }

    public void m_22120_(UUID id) {
        AttributeModifier m = byId.get(id);
        if (m != null) m_22130_(m);
    }



    public double m_22135_() {
        if (dirty) { cachedValue = calculateValue(); dirty = false; }
        return cachedValue;
    }

    private double calculateValue() {
        double base = baseValue;
        for (AttributeModifier m : byOperation.get(AttributeModifier.Operation.ADDITION).values()) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : byOperation.get(AttributeModifier.Operation.MULTIPLY_BASE).values()) value += base * m.m_22218_();
        for (AttributeModifier m : byOperation.get(AttributeModifier.Operation.MULTIPLY_TOTAL).values()) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    protected void setDirty() {
        dirty = true;
        if (onDirty != null) onDirty.accept(this);
    }

    /** replaceFrom: copies base value and permanent modifiers. */
    public void m_22102_(AttributeInstance other) {
        this.baseValue = other.baseValue;
        byId.clear();
        permanent.clear();
        for (Map<UUID, AttributeModifier> m : byOperation.values()) m.clear();
        for (AttributeModifier m : other.byId.values()) { byId.put(m.m_22209_(), m); byOperation.get(m.m_22217_()).put(m.m_22209_(), m); }
        permanent.addAll(other.permanent);
        setDirty();
    }
}
