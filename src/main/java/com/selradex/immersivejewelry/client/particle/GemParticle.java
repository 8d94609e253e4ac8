/*
 * Creates client particles in three variants, built by Provider with the colour and scale from
 * GemParticleOptions or by SparkProvider with fixed values. The constructor unpacks the colour and
 * sets four per-kind numeric fields, some of them randomised. Each tick, m_5989_ refreshes the
 * sprite and recomputes f_107230_ from the ratio of f_107224_ to f_107225_. Kind also decides
 * whether world light is used.
 */
package com.selradex.immersivejewelry.client.particle;

import com.selradex.immersivejewelry.particle.GemParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Texture-sheet particle used for gem dust, gem sparkles and grindstone sparks. All variants share
 * the translucent particle sheet.
 */
public class GemParticle extends TextureSheetParticle {
    /**
     * Kind selects the constructor branch, the f_107230_ curve in m_5989_, and whether m_6355_
     * defers to world light.
     */
    public enum Kind { DUST, SPARKLE, SPARK }

    private final SpriteSet sprites;
    private final Kind kind;

    protected GemParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                          int color, float quality, SpriteSet sprites, Kind kind) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.kind = kind;
        // These are reassigned after super so the fields hold vx, vy and vz exactly as given.
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        // Unpacks 0xRRGGBB into channels in 0..1 and ignores any bits above 24. For 0xFFE0A0 this
        // gives 255/255 = 1.0, 224/255 ≈ 0.878 and 160/255 ≈ 0.627.
        this.f_107227_ = ((color >> 16) & 0xFF) / 255f;
        this.f_107228_ = ((color >> 8) & 0xFF) / 255f;
        this.f_107229_ = (color & 0xFF) / 255f;
        switch (kind) {
            case DUST -> {
                // f_107663_ scales with quality times a factor of 0.7 plus 0.6 times m_188501_.
                // For example, quality 2 with m_188501_ at 0.5 gives 0.035 × 2 × 1.0 = 0.07.
                this.f_107663_ = 0.035f * quality * (0.7f + this.f_107223_.m_188501_() * 0.6f);
                this.f_107225_ = 14 + this.f_107223_.m_188503_(12);
                this.f_107226_ = 0.35f;
                this.f_172258_ = 0.90f;
            }
            case SPARKLE -> {
                this.f_107663_ = 0.070f * quality * (0.8f + this.f_107223_.m_188501_() * 0.4f);
                this.f_107225_ = 12 + this.f_107223_.m_188503_(10);
                this.f_107226_ = -0.010f;
                this.f_172258_ = 0.85f;
            }
            case SPARK -> {
                this.f_107663_ = 0.025f * quality;
                this.f_107225_ = 6 + this.f_107223_.m_188503_(6);
                this.f_107226_ = 0.8f;
                this.f_172258_ = 0.94f;
                // Sparks ignore the given colour: warm white to gold.
                this.f_107227_ = 1.0f;
                this.f_107228_ = 0.85f + this.f_107223_.m_188501_() * 0.15f;
                this.f_107229_ = 0.5f + this.f_107223_.m_188501_() * 0.2f;
            }
        }
        // The sprite is picked from the set here and again after every super tick in m_5989_.
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(this.sprites);
        // The float cast avoids integer division, so t is the fraction of f_107225_ (set in the
        // constructor) that f_107224_ has reached.
        float t = (float) this.f_107224_ / this.f_107225_;
        // Sparkles fade in and out over their life; everything else just fades out towards the end.
        if (this.kind == Kind.SPARKLE) {
            this.f_107230_ = Mth.m_14031_(t * (float) Math.PI);
        } else {
            // Quadratic fade: t = 0.5 gives 0.75 and t = 1 gives 0.
            this.f_107230_ = 1.0f - t * t;
        }
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Only dust picks up world light; sparkles and sparks are full bright.
        return this.kind == Kind.DUST ? super.m_6355_(partialTick) : 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Translucent sheet shared by every variant.
        return ParticleRenderType.f_107431_;
    }

    /**
     * One Provider is used per Kind. The options supply the colour and the scale, and the scale
     * enters the size formulas as quality.
     */
    public record Provider(SpriteSet sprites, Kind kind) implements ParticleProvider<GemParticleOptions> {
        @Override
        public Particle m_6966_(GemParticleOptions type, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            return new GemParticle(level, x, y, z, vx, vy, vz, type.color(), type.scale(), this.sprites, this.kind);
        }
    }

    public record SparkProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            // The SPARK branch overwrites this colour, and quality 1.0 makes f_107663_ exactly
            // 0.025.
            return new GemParticle(level, x, y, z, vx, vy, vz, 0xFFE0A0, 1.0f, this.sprites, Kind.SPARK);
        }
    }
}
