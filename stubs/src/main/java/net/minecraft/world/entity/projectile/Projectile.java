// Stand-in for net.minecraft.world.entity.projectile.Projectile (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        // Looks up only server players by UUID, where vanilla searches the ServerLevel for any
        // entity.
        if (ownerUUID != null && m_20194_() != null) {
            Entity player = m_20194_().m_6846_().m_11259_(ownerUUID);
            if (player != null) cachedOwner = player;
        }
        return cachedOwner;
    }

    public UUID ownerUUID() { return ownerUUID; }

}
