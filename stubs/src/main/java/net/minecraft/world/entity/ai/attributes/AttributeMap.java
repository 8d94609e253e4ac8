// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeMap (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** An entity's attribute instances, made on demand from its type's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** getInstance: null when this entity does not have the attribute. */
    public AttributeInstance m_22146_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) {
            inst = supplier.m_22250_(i -> {}, attribute);
            if (inst != null) attributes.put(attribute, inst);
        }
        return inst;
    }


    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        // For an attribute the type lacks, this gives the attribute's default; vanilla's supplier
        // throws IllegalArgumentException instead.
        return inst != null ? inst.m_22135_() : supplier.m_22258_(attribute) ? supplier.m_22245_(attribute) : attribute.m_22082_();
    }


    public Collection<AttributeInstance> instances() { return attributes.values(); }

}
