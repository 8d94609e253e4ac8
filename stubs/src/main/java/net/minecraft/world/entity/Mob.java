// Stand-in for net.minecraft.world.entity.Mob (Minecraft 1.20.1, with Forge's target event): plain working replacement.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    protected int f_21364_;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22266_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, 16.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22282_);
    }



    /**
     * Vanilla adds a random bonus for equipped items when the reward is positive; this returns the
     * field unchanged.
     */
    @Override public int m_213860_() { return f_21364_; }
}
