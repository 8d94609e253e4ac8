// Stand-in for net.minecraft.world.entity.ExperienceOrb (Minecraft 1.20.1, with Forge's pickup event): plain working replacement.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

/** An experience orb: it drifts to the nearest player within 8 blocks and gives its value on touch. */
public class ExperienceOrb extends Entity {
    public int f_20770_;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.f_20770_ = value;
    }


    /** award: splits the amount into orbs (as vanilla) and adds them to the level. */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int v = m_20782_(amount);
            amount -= v;
            // Vanilla first tries to merge each piece into a nearby orb; here every piece always
            // becomes a new orb.
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, v));
        }
    }

    public static int m_20782_(int value) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int s : sizes) if (value >= s) return s;
        return 1;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (++age >= 6000) { m_146870_(); return; }
        Player nearest = null;
        double best = 64.0;
        for (Player p : m_9236_().m_6907_()) {
            if (!p.m_6084_() || p.m_5833_()) continue;
            double d = m_20280_(p);
            if (d < best) { best = d; nearest = p; }
        }
        if (nearest == null) return;
        Vec3 to = new Vec3(nearest.m_20185_() - m_20185_(), nearest.m_20188_() / 2.0 + nearest.m_20186_() / 2.0 - m_20186_(), nearest.m_20189_() - m_20189_());
        double len = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82480_ * to.f_82480_ + to.f_82481_ * to.f_82481_);
        if (len > 1.5) {
            double step = Math.min(len - 1.0, 1.0) / len;
            m_6034_(m_20185_() + to.f_82479_ * step, m_20186_() + to.f_82480_ * step, m_20189_() + to.f_82481_ * step);
        } else {
            m_6123_(nearest);
        }
    }

    /** playerTouch: Forge's PlayerXpEvent.PickupXp may cancel; otherwise the player gets the orb's value. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || m_213877_() || player.f_36101_ > 0) return;
        if (MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this))) return;
        player.f_36101_ = 2;
        // Vanilla spends the value on Mending repairs first and counts merged orbs; here the
        // player gets all of it and the orb always goes.
        if (f_20770_ > 0) player.m_6756_(f_20770_);
        m_146870_();
    }
}
