/*
 * Runs and draws a bounded pool of station particles: spawn appends bursts, update ages them,
 * applies gravity, drag and wobble and moves them, and render draws each survivor as a
 * camera-facing or velocity-stretched quad. All three methods share one list ordered oldest first.
 * Coordinates are station-local, so render needs the camera axes already turned into that space.
 */
package com.selradex.immersivejewelry.client.workstation.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Client-side particle simulation for the station, in station-local model units.
 *
 * <p>Bounded: at most {@link #MAX} particles live at once, and spawning beyond
 * that drops the oldest. No collisions.</p>
 */
final class SceneParticles {
    private static final int MAX = 400;

    /**
     * Insertion order is age order, which lets spawn evict the oldest by removing index 0.
     */
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();

    private static final RenderType TYPE = RenderType.m_110473_(TextureAtlas.f_118260_);

    boolean isEmpty() {
        return particles.isEmpty();
    }

    void clear() {
        particles.clear();
    }

    /**
     * Spawn a burst: {@code count} particles around {@code at} with the lead
     * velocity {@code velocity}. {@code spread} randomizes the origin in model
     * units; velocity is jittered proportionally to its length.
     */
    void spawn(ParticleStyle style, Vector3fc at, Vector3fc velocity, float spread, int count, int color) {
        for (int i = 0; i < count; i++) {
            // Eviction happens per particle, so a burst larger than MAX keeps only its last MAX
            // particles.
            if (particles.size() >= MAX) {
                particles.remove(0);
            }
            Vector3f pos = new Vector3f(at).add(
                    gauss() * spread, gauss() * spread, gauss() * spread);
            // Jitter grows with speed but never drops below 0.3: a velocity of length 4 gives 1.0,
            // while a still burst still scatters by 0.3.
            float jitter = Math.max(0.3f, velocity.length() * 0.25f);
            Vector3f vel = new Vector3f(velocity).add(
                    gauss() * jitter, gauss() * jitter, gauss() * jitter);
            float life = Mth.m_14179_(random.m_188501_(), style.minLife(), style.maxLife());
            float size = Mth.m_14179_(random.m_188501_(), style.minSize(), style.maxSize());
            // Life is floored at 0.05 so render's age divided by life stays finite.
            particles.add(new Particle(style, pos, vel, Math.max(0.05f, life), size,
                    color != 0 ? color : style.color(), random.m_188501_() * 100.0f));
        }
    }

    private float gauss() {
        return (float) random.m_188583_() * 0.5f;
    }

    void update(float dt) {
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            // Age advances before the expiry check, so a particle never integrates past its life.
            p.age += dt;
            if (p.age >= p.life) {
                it.remove();
                continue;
            }
            ParticleStyle s = p.style;
            p.vel.y += s.gravity() * dt;
            // Drag is applied as a power of dt so it does not depend on frame rate: with drag 0.5,
            // one step of 1 second halves speed, and two steps of 0.5 do the same. Capping drag at
            // 0.999 keeps the base above zero.
            p.vel.mul((float) Math.pow(1.0f - Mth.m_14036_(s.drag(), 0.0f, 0.999f), dt));
            if (s.wobble() > 0.0f) {
                // The per-particle seed shifts the phase so particles sway independently.
                float t = p.age * 6.0f + p.seed;
                p.vel.x += Mth.m_14031_(t) * s.wobble() * dt * 6.0f;
                p.vel.z += Mth.m_14089_(t * 1.3f) * s.wobble() * dt * 6.0f;
            }
            // Moves the position by velocity times dt, after the velocity changes above.
            p.pos.fma(dt, p.vel);
        }
    }

    void render(PoseStack pose, MultiBufferSource buffers,
                Vector3fc right, Vector3fc up, Vector3fc view, int light) {
        if (particles.isEmpty()) {
            return;
        }
        // If the block atlas is not a TextureAtlas, the frame draws nothing rather than failing.
        if (!(Minecraft.m_91087_().m_91097_().m_118506_(TextureAtlas.f_118260_)
                instanceof TextureAtlas atlas)) {
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(TYPE);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        for (Particle p : particles) {
            ParticleStyle s = p.style;
            float t = p.age / p.life;
            // Sprites play once over the particle's life: with 4 sprites and t of 0.6 the frame is
            // 2, and the cap keeps t near 1 on the last frame.
            int frame = Math.min(s.sprites().size() - 1, (int) (t * s.sprites().size()));
            TextureAtlasSprite sprite = atlas.m_118316_(s.sprites().get(frame));
            float half = p.size / 2.0f;
            // Fading uses 1 minus t squared, so a particle halfway through its life keeps 0.75 of
            // its base alpha.
            float alpha = ((p.color >>> 24) / 255.0f) * (s.fade() ? (1.0f - t * t) : 1.0f);

            // Stretching needs a speed above 0.1, because normalising a near-zero velocity gives
            // no usable direction.
            if (s.stretch() && p.vel.lengthSquared() > 0.01f) {
                // Velocity-aligned ribbon: a is along travel (with length boost),
                // b is perpendicular in the view plane.
                Vector3f along = new Vector3f(p.vel).normalize();
                // Faster particles draw longer: at speed 10 the half-length is 1.6 times half the
                // size.
                a.set(along).mul(half * (1.0f + p.vel.length() * 0.06f));
                // The width axis is perpendicular to both travel and the view direction, so the
                // ribbon faces the camera.
                b.set(along).cross(view).normalize().mul(half * 0.5f);
            } else {
                a.set(up).mul(half);
                b.set(right).mul(half);
            }
            // Emissive styles ignore the scene light and use a fixed packed value.
            int packed = s.emissive() ? 15728880 : light;
            Vector3f c = p.pos;
            // The four corners go around the quad in order, each paired with the matching sprite
            // corner's UV.
            corner(consumer, matrix, c.x - b.x - a.x, c.y - b.y - a.y, c.z - b.z - a.z,
                    sprite.m_118410_(), sprite.m_118412_(), p.color, alpha, packed);
            corner(consumer, matrix, c.x - b.x + a.x, c.y - b.y + a.y, c.z - b.z + a.z,
                    sprite.m_118410_(), sprite.m_118411_(), p.color, alpha, packed);
            corner(consumer, matrix, c.x + b.x + a.x, c.y + b.y + a.y, c.z + b.z + a.z,
                    sprite.m_118409_(), sprite.m_118411_(), p.color, alpha, packed);
            corner(consumer, matrix, c.x + b.x - a.x, c.y + b.y - a.y, c.z + b.z - a.z,
                    sprite.m_118409_(), sprite.m_118412_(), p.color, alpha, packed);
        }
    }

    private static void corner(VertexConsumer consumer, Matrix4f matrix,
                               float x, float y, float z, float u, float v,
                               int color, float alpha, int light) {
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_((color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f,
                        (color & 0xFF) / 255.0f, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    /**
     * Every field except age is fixed at spawn; the position and velocity vectors are changed in
     * place by update.
     */
    private static final class Particle {
        final ParticleStyle style;
        final Vector3f pos;
        final Vector3f vel;
        final float life;
        final float size;
        final float seed;
        final int color;
        float age;

        Particle(ParticleStyle style, Vector3f pos, Vector3f vel, float life,
                 float size, int color, float seed) {
            this.style = style;
            this.pos = pos;
            this.vel = vel;
            this.life = life;
            this.size = size;
            this.color = color;
            this.seed = seed;
        }
    }
}
