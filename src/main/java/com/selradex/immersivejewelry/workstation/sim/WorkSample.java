package com.selradex.immersivejewelry.workstation.sim;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One sampler tick's worth of operator input, quantized on construction.
 *
 * <p>Wire layout is 8 bytes: a, b and c packed as 12 bits each into 5 bytes,
 * then target, aux and flags one byte each.
 */
public record WorkSample(int a, int b, int c, int target, int aux, int flags) {

    public static final int FLAG_CONTACT = 1;
    public static final int FLAG_DIP = 1 << 1;
    public static final int FLAG_PRY = 1 << 2;
    public static final int TRIM_BIAS = 1 << 3;

    public static final int BYTES = 8;
    public static final WorkSample NEUTRAL = new WorkSample(2048, 4095, 0, 0, TRIM_BIAS, 0);

    public WorkSample {
        // Clamping here keeps a, b and c within 12 bits, so the packing in write cannot overlap
        // fields.
        a = SimIO.clamp(a, 0, 4095);
        b = SimIO.clamp(b, 0, 4095);
        c = SimIO.clamp(c, 0, 4095);
        target = SimIO.clamp(target, 0, 255);
        aux = SimIO.clamp(aux, 0, 31);
        flags = flags & 0x7;
    }

    /** Linearly interpolated sample; target, aux and flags come from {@code to}. */
    public static WorkSample between(WorkSample from, WorkSample to, float t) {
        // t is not clamped; the constructor bounds the result. Example: a from 0 to 4095 at t 0.5
        // gives 2048.
        return new WorkSample(
                Math.round(from.a + (to.a - from.a) * t),
                Math.round(from.b + (to.b - from.b) * t),
                Math.round(from.c + (to.c - from.c) * t),
                to.target, to.aux, to.flags);
    }

    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public void write(FriendlyByteBuf buf) {
        // a sits at bits 24 to 35, b at 12 to 23 and c at 0 to 11, and the top 4 bits of a go in
        // the leading byte. Example: a 4095, b 0, c 0 sends 0x0F then 0xFF000000.
        long packed = ((long) a << 24) | ((long) b << 12) | c;
        buf.writeByte((int) (packed >>> 32));
        buf.writeInt((int) packed);
        buf.writeByte(target);
        buf.writeByte(aux);
        buf.writeByte(flags);
    }

    public static WorkSample read(FriendlyByteBuf buf) {
        long high = buf.readUnsignedByte();
        // The mask keeps the int unsigned so it does not sign-extend over the high byte.
        long low = buf.readInt() & 0xFFFFFFFFL;
        long packed = (high << 32) | low;
        return new WorkSample(
                (int) ((packed >>> 24) & 0xFFF), (int) ((packed >>> 12) & 0xFFF), (int) (packed & 0xFFF),
                buf.readUnsignedByte(), buf.readUnsignedByte(), buf.readUnsignedByte());
    }
}
