/*
 * Carries an integer colour and a float scale for a particle, in three encodings that must agree:
 * command text (a space, the colour, a space, the scale), a network buffer (int then float), and a
 * codec with "color" and "scale" fields. type() builds a particle type that uses the shared
 * deserializer and a codec bound to that same type instance. This means every decoded options
 * object points back at the type that produced it.
 */
package com.selradex.immersivejewelry.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

/** Gem particle options, parameterized by a display colour and a size multiplier. */
public record GemParticleOptions(ParticleType<GemParticleOptions> type, int color, float scale)
        implements ParticleOptions {

    /**
     * One deserializer serves every type made by type(). It receives the type as an argument on
     * each call instead of holding one.
     */
    private static final Deserializer<GemParticleOptions> DESERIALIZER = new Deserializer<>() {
        @Override
        public GemParticleOptions m_5739_(ParticleType<GemParticleOptions> type, StringReader reader)
                throws CommandSyntaxException {
            // Each value must be preceded by a space, as in " 16711680 1.5". A missing space or a
            // malformed number makes the reader throw CommandSyntaxException.
            reader.expect(' ');
            int color = reader.readInt();
            reader.expect(' ');
            float scale = reader.readFloat();
            return new GemParticleOptions(type, color, scale);
        }

        @Override
        public GemParticleOptions m_6507_(ParticleType<GemParticleOptions> type, FriendlyByteBuf buf) {
            // Reads the int, then the float, in the order m_7711_ writes them. Java evaluates
            // arguments left to right, so this order holds.
            return new GemParticleOptions(type, buf.readInt(), buf.readFloat());
        }
    };

    public static ParticleType<GemParticleOptions> type(boolean overrideLimiter) {
        return new ParticleType<>(overrideLimiter, DESERIALIZER) {
            @Override
            public Codec<GemParticleOptions> m_7652_() {
                return makeCodec(this);
            }
        };
    }

    /**
     * The type is not a serialized field, so the constructor lambda captures it to rebuild
     * complete options from only colour and scale.
     */
    private static Codec<GemParticleOptions> makeCodec(ParticleType<GemParticleOptions> type) {
        return RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT.fieldOf("color").forGetter(GemParticleOptions::color),
                Codec.FLOAT.fieldOf("scale").forGetter(GemParticleOptions::scale)
        ).apply(inst, (c, s) -> new GemParticleOptions(type, c, s)));
    }

    @Override
    public ParticleType<?> m_6012_() {
        return type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeInt(color);
        buf.writeFloat(scale);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps '.' as the decimal point. The scale is rounded to two places, so a
        // scale of 1.234 prints as 1.23.
        return String.format(Locale.ROOT, "%s %d %.2f", BuiltInRegistries.f_257034_.m_7981_(type), color, scale);
    }
}
