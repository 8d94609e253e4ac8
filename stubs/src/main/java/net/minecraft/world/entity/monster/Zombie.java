// Stand-in for net.minecraft.world.entity.monster.Zombie (Minecraft 1.20.1): a plain undead hostile mob (no AI).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
}
