// Stand-in for net.minecraft.client.particle.Particle (Minecraft 1.20.1): position, motion, colour and age with the vanilla tick; no collision, nothing drawn.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107218_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_;
    protected float f_107204_;
    protected float f_172258_ = 0.98F;
    protected boolean f_172259_;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        m_107264_(x, y, z);
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.f_107216_ = yd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.f_107217_ = zd + (Math.random() * 2.0 - 1.0) * 0.4F;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15F;
        double length = Math.sqrt(f_107215_ * f_107215_ + f_107216_ * f_107216_ + f_107217_ * f_107217_);
        // Skips the scaling when the velocity is all zero, where vanilla divides regardless.
        if (length > 0) {
            this.f_107215_ = f_107215_ / length * speed * 0.4F;
            this.f_107216_ = f_107216_ / length * speed * 0.4F + 0.1F;
            this.f_107217_ = f_107217_ / length * speed * 0.4F;
        }
    }

    /** tick. */
    public void m_5989_() {
        f_107212_ = f_107209_;
        f_107213_ = f_107210_;
        f_107214_ = f_107211_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        if (f_172259_ && f_107210_ == f_107213_) {
            f_107215_ *= 1.1;
            f_107217_ *= 1.1;
        }
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        // Nothing in this stub sets the ground flag, since move has no collision; vanilla's move
        // sets it when downward motion is blocked, so this slow-down never runs unless a subclass
        // sets the flag.
        if (f_107218_) {
            f_107215_ *= 0.7F;
            f_107217_ *= 0.7F;
        }
    }

    /** move: straight, without block collision. */
    public void m_6257_(double dx, double dy, double dz) {
        m_107264_(f_107209_ + dx, f_107210_ + dy, f_107211_ + dz);
    }

    /** setPos. */
    public void m_107264_(double x, double y, double z) {
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
    }

    /** getRenderType. */
    public abstract ParticleRenderType m_7556_();

    /** getLightColor: full bright here (no world lighting is computed). */
    protected int m_6355_(float partialTick) {
        return 15728880;
    }

    /** remove / isAlive. */
    public void m_107274_() {
        f_107220_ = true;
    }

    public boolean m_107276_() {
        return !f_107220_;
    }




    public double x() {
        return f_107209_;
    }

    public double y() {
        return f_107210_;
    }

    public double z() {
        return f_107211_;
    }

    public int age() {
        return f_107224_;
    }

    public int lifetime() {
        return f_107225_;
    }
}
