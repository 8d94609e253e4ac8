// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/** The attributes (with base values) an entity type starts with. */
public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    private AttributeInstance getAttributeInstance(Attribute attribute) {
        AttributeInstance inst = instances.get(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return inst;
    }

    public double m_22245_(Attribute attribute) { return getAttributeInstance(attribute).m_22135_(); }
    public boolean m_22258_(Attribute attribute) { return instances.containsKey(attribute); }

    public AttributeInstance m_22250_(Consumer<AttributeInstance> onDirty, Attribute attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null) return null;
        AttributeInstance inst = new AttributeInstance(attribute, onDirty);
        inst.m_22102_(template);
        return inst;
    }

    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder() {}
        public Builder(AttributeSupplier from) { builder.putAll(from.instances); }

        /**
         * Instances made here and in the next method get a no-op change callback, so later changes
         * to them go through; Minecraft's builder gives a callback that throws
         * UnsupportedOperationException once build has run.
         */
        public Builder m_22268_(Attribute attribute) { builder.put(attribute, new AttributeInstance(attribute, i -> {})); return this; }
        public Builder m_22266_(Attribute attribute, double value) {
            AttributeInstance inst = new AttributeInstance(attribute, i -> {});
            inst.m_22100_(value);
            builder.put(attribute, inst);
            return this;
        }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(builder); }
    }
}
