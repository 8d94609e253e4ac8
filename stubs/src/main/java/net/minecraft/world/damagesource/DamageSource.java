// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** One hit's cause: its damage type (with the type's tags), the direct and the causing entity, and an optional position. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public Entity m_7640_() { return directEntity; }
    public Entity m_7639_() { return causingEntity; }

    public String m_19385_() { return type.m_203334_().msgId(); }
    public float m_19377_() { return type.m_203334_().exhaustion(); }

    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }


    /**
     * Minecraft also uses a ".player" key naming the victim's kill credit when neither entity is
     * set, and an ".item" key with the attacker's renamed main-hand item; this stub only ever
     * builds the plain key.
     */
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + m_19385_();
        Entity by = causingEntity == null ? directEntity : causingEntity;
        return by != null ? Component.m_237110_(key, victim.m_5446_(), by.m_5446_()) : Component.m_237110_(key, victim.m_5446_());
    }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
