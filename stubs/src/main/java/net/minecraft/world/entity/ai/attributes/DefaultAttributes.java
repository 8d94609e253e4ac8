// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes (Minecraft 1.20.1): attribute suppliers per entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static AttributeSupplier livingDefault;

    /** getSupplier: the type's attributes; types without an entry get the plain living-entity set plus attack damage and follow range. */
    public static synchronized AttributeSupplier m_22297_(EntityType<?> type) {
        if (SUPPLIERS.isEmpty()) {
            SUPPLIERS.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
            SUPPLIERS.put(EntityType.f_20501_, Mob.m_21552_().m_22266_(Attributes.f_22277_, 35.0).m_22266_(Attributes.f_22279_, 0.23).m_22266_(Attributes.f_22281_, 3.0).m_22266_(Attributes.f_22284_, 2.0).m_22268_(Attributes.f_22287_).m_22265_());
            SUPPLIERS.put(EntityType.f_20510_, Mob.m_21552_().m_22266_(Attributes.f_22276_, 10.0).m_22266_(Attributes.f_22279_, 0.25).m_22265_());
        }
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        // Minecraft's lookup gives null for a type with no entry, where this stub hands out the
        // shared fallback.
        if (livingDefault == null) livingDefault = Mob.m_21552_().m_22268_(Attributes.f_22281_).m_22265_();
        return livingDefault;
    }

    /** Host/Forge hook (as EntityAttributeCreationEvent): sets the supplier of a type. */
    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        m_22297_(type);
        SUPPLIERS.put(type, supplier);
    }

}
