/*
 * Holds one gem's material, size, quality factors, optional cut and damage, and encodes it both as
 * NBT and for the network. The compact constructor clamps every float and defaults a null damage,
 * so rough, the with copies, load and read all produce values in range. save leaves out keys that
 * hold default values and load fills in the same defaults, while write and read must keep one
 * field order.
 */
package com.selradex.immersivejewelry.api.gem;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Everything the mod knows about one gem.
 */
public record GemData(
        ResourceLocation gem,
        float size,
        float originalSize,
        float naturalQuality,
        float inclusions,
        @Nullable ResourceLocation cut,
        float cutQuality,
        GemDamage damage,
        float qualityCap) {
    /** The smallest size a gem can have. */
    public static final float MIN_SIZE = 0.05F;

    /** The largest size a gem can have. */
    public static final float MAX_SIZE = 5.0F;

    public GemData {
        // Every component is clamped at construction, so nothing downstream
        // has to care where a GemData came from.
        size = clampSize(size);
        // originalSize is never below size, so size 2.0 with originalSize 1.5 stores 2.0 for both;
        // a size of 7 becomes 5.0.
        originalSize = Math.max(size, clampSize(originalSize));
        naturalQuality = clamp01(naturalQuality);
        inclusions = clamp01(inclusions);
        // An uncut gem always gets cutQuality 0, whatever is passed in.
        cutQuality = cut == null ? 0 : clamp01(cutQuality);
        qualityCap = clamp01(qualityCap);
        
        // Defaulting here lets save and write use damage without a null check.
        if (damage == null) damage = GemDamage.NONE;
    }

    /**
     * A rough, uncut stone.
     */
    public static GemData rough(ResourceLocation gem, float size, float naturalQuality, float inclusions) {
        return new GemData(gem, size, size, naturalQuality, inclusions, null, 0, GemDamage.NONE, 1.0F);
    }

    public boolean isCut() {
        return cut != null;
    }

    public GemData withCut(ResourceLocation cut, float quality, float size, GemDamage damage, float qualityCap) {
        // The quality is capped before construction, so quality 0.9 with cap 0.7 stores 0.7;
        // originalSize keeps its old value.
        return new GemData(gem, size, originalSize, naturalQuality, inclusions, cut, Math.min(quality, qualityCap), damage, qualityCap);
    }

    public GemData withDamage(GemDamage damage) {
        return new GemData(gem, size, originalSize, naturalQuality, inclusions, cut, cutQuality, damage, qualityCap);
    }

    public GemData withCutQuality(float quality) {
        // Only the constructor's 0–1 clamp applies here, and on an uncut gem the result stays 0.
        return new GemData(gem, size, originalSize, naturalQuality, inclusions, cut, quality, damage, qualityCap);
    }

    public GemData withSize(float size) {
        // If the new size is larger than originalSize, the constructor raises originalSize to
        // match.
        return new GemData(gem, size, originalSize, naturalQuality, inclusions, cut, cutQuality, damage, qualityCap);
    }

    public CompoundTag save() {
        final var tag = new CompoundTag();
        tag.putString("Gem", gem.toString());
        tag.putFloat("Size", size);
        tag.putFloat("OriginalSize", originalSize);
        tag.putFloat("Natural", naturalQuality);
        tag.putFloat("Inclusions", inclusions);
        // CutQuality is written only with a cut; for an uncut gem load reads the missing key as 0,
        // and the constructor forces 0 anyway.
        if (cut != null) {
            tag.putString("Cut", cut.toString());
            tag.putFloat("CutQuality", cutQuality);
        }

        // Default damage and cap are omitted; on load a missing Damage falls back to NONE in byId,
        // and a missing Cap to 1.0.
        if (damage != GemDamage.NONE) tag.putString("Damage", damage.id());
        if (qualityCap < 1) tag.putFloat("Cap", qualityCap);
        return tag;
    }

    public static Optional<GemData> load(@Nullable CompoundTag tag) {
        // A missing or unparsable gem id is the only case that yields empty; the other keys fall
        // back to defaults.
        if (tag == null || !tag.contains("Gem", Tag.TAG_STRING)) return Optional.empty();
        final var gem = ResourceLocation.tryParse(tag.getString("Gem"));
        if (gem == null) return Optional.empty();
        
        // A cut id that fails to parse leaves the gem uncut, which also drops its cut quality to
        // 0.
        final var cut = tag.contains("Cut", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("Cut")) : null;
        float size = tag.contains("Size") ? tag.getFloat("Size") : 1.0F;
        float originalSize = tag.contains("OriginalSize") ? tag.getFloat("OriginalSize") : size;
        
        return Optional.of(new GemData(
                gem,
                size,
                originalSize,
                tag.getFloat("Natural"),
                tag.getFloat("Inclusions"),
                cut,
                tag.getFloat("CutQuality"),
                GemDamage.byId(tag.getString("Damage")),
                tag.contains("Cap") ? tag.getFloat("Cap") : 1.0F));
    }

    /**
     * read must consume fields in exactly this order; the cut goes as a presence flag then the id,
     * and damage goes as its ordinal, so reordering GemDamage changes what is read.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeResourceLocation(gem);
        buf.writeFloat(size);
        buf.writeFloat(originalSize);
        buf.writeFloat(naturalQuality);
        buf.writeFloat(inclusions);
        buf.writeNullable(cut, FriendlyByteBuf::writeResourceLocation);
        buf.writeFloat(cutQuality);
        buf.writeEnum(damage);
        buf.writeFloat(qualityCap);
    }

    public static GemData read(FriendlyByteBuf buf) {
        return new GemData(
                buf.readResourceLocation(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readNullable(FriendlyByteBuf::readResourceLocation),
                buf.readFloat(),
                buf.readEnum(GemDamage.class),
                buf.readFloat());
    }

    private static float clampSize(float value) {
        // A non-finite size becomes 1; finite values clamp into 0.05–5.0, for example 0.01 becomes
        // 0.05.
        return Float.isFinite(value) ? Mth.clamp(value, MIN_SIZE, MAX_SIZE) : 1;
    }

    private static float clamp01(float value) {
        // NaN or infinity becomes 0 instead of being clamped.
        return Float.isFinite(value) ? Mth.clamp(value, 0, 1) : 0;
    }
}
