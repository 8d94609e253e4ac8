package com.selradex.immersivejewelry.client;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.client.screen.JewelryGui;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.item.UnfinishedJewelryItem;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.util.Inventories;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Colors from data, not from paint.
 *
 * Every piece draws the same outline; the color is what tells metals and gems apart. Metals
 * carry their colors, gems either name theirs or have one sampled from their ingredient item's
 * texture.
 *
 * Sampled colors are computed once per gem and cached.
 */
public final class JewelryColors {

    /** When an id is nowhere to be found, drawing grey serves better than drawing nothing. */
    private static final int FALLBACK_METAL = 0xB8BCC0;

    /** Sampled gem colors by gem id; cleared when models are rebaked. */
    private static final Map<ResourceLocation, Integer> SAMPLED = new HashMap<>();

    /**
     * Colors for the item currently being drawn, read by the tint callbacks below
     * (see {@link RenderColors}).
     */
    private static RenderColors rendering;

    /**
     * Caches one item's resolved colors while it is drawn.
     *
     * Must be closed: closing restores the previously cached colors, since calls can nest, and
     * a stale cache would tint the next item with this one's colors.
     */
    public static RenderColors cacheForRender(ItemStack stack) {
        // Pushes onto a stack held in `rendering`; callers should close it in try-with-resources
        // so a throw cannot leave it in place.
        RenderColors colors = new RenderColors(stack, rendering);
        rendering = colors;
        return colors;
    }

    /** @see #cacheForRender */
    public static final class RenderColors implements AutoCloseable {
        private final ItemStack stack;
        private final RenderColors previous;
        private final int[] colors;

        private RenderColors(ItemStack stack, RenderColors previous) {
            this.stack = stack;
            this.previous = previous;
            // Layers 0 to 4 are metal, recess, highlight, gem body and sparkle, resolved once so
            // each tint call does not read the stack data again.
            if (stack.m_41720_() instanceof JewelryItem) {
                JewelryData data = JewelryData.get(stack).orElse(null);
                this.colors = new int[5];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = JewelryColors.jewelry(data, i);
                }
            } else if (stack.m_41720_() instanceof JewelryBlankItem) {
                MetalRef metal = BlankData.get(stack).map(BlankData::metal).orElse(null);
                int color = metal == null ? FALLBACK_METAL
                        : JewelryColors.metalColor(JewelryDefinitions.client(), metal);
                // These two values must match what blank() computes for layers 0 and 1.
                this.colors = new int[] { color, JewelryGui.mix(color, 0xFFFFFF, 0.45F) };
            } else if (stack.m_41720_() instanceof RoughGemItem || stack.m_41720_() instanceof CutGemItem) {
                GemData data = GemData.load(JewelryNbt.root(stack)).orElse(null);
                // Layer 0 is the gem body and layer 1 the sparkle, as in stone().
                this.colors = new int[] { JewelryColors.stone(data, 0), JewelryColors.stone(data, 1) };
            } else {
                // Other items cache nothing and are colored by the plain calculation.
                this.colors = new int[0];
            }
        }

        @Override
        public void close() {
            rendering = previous;
        }
    }

    private static boolean cached(ItemStack stack, int layer) {
        // The cache matches by identity, so an equal but distinct stack and any layer past the
        // array are computed the plain way.
        return rendering != null && rendering.stack == stack
                && layer >= 0 && layer < rendering.colors.length;
    }

    private JewelryColors() {}

    public static void register(RegisterColorHandlersEvent.Item event) {
        event.register((stack, layer) -> jewelry(stack, layer),
                ModItems.RING.get(), ModItems.AMULET.get(), ModItems.BRACELET.get(), ModItems.CIRCLET.get());

        event.register((stack, layer) -> blank(stack, layer),
                ModItems.RING_BLANK.get(), ModItems.AMULET_FRAME.get(),
                ModItems.BRACELET_BLANK.get(), ModItems.CIRCLET_FRAME.get());

        event.register((stack, layer) -> stone(stack, layer),
                ModItems.ROUGH_GEM.get(), ModItems.CUT_GEM.get());

        // Layers from 2 up stay untinted; the lower ones take the frame's colors.
        event.register((stack, layer) -> layer >= 2 ? 0xFFFFFF
                : UnfinishedJewelryItem.contents(stack)
                        .map(c -> c.frame().m_41720_() instanceof JewelryItem
                                ? jewelry(c.frame(), layer)
                                : blank(c.frame(), layer))
                        .orElse(FALLBACK_METAL),
                ModItems.UNFINISHED_JEWELRY.get());
    }

    // Finished jewelry

    public static int jewelry(ItemStack stack, int layer) {
        if (cached(stack, layer)) {
            return rendering.colors[layer];
        }
        return jewelry(JewelryData.get(stack).orElse(null), layer);
    }

    private static int jewelry(@Nullable JewelryData data, int layer) {
        if (data == null) {
            // Without data the metal layers fall back to grey and the gem layers stay untinted.
            return layer <= 2 ? FALLBACK_METAL : 0xFFFFFF;
        }
        JewelryDefinitions defs = JewelryDefinitions.client();
        int metal = metalColor(defs, data.metal());
        FinishDefinition finish = defs.finish(data.finish());

        return switch (layer) {
            case 0 -> metal;
            case 1 -> recess(metal, finish);
            case 2 -> highlight(metal, finish);
            // Without a principal gem the gem layers stay untinted.
            case 3 -> data.principal() == null ? 0xFFFFFF : gemBody(defs, data.principal());
            case 4 -> data.principal() == null ? 0xFFFFFF
                    : sparkle(defs, data.principal(), data.cutQuality());
            default -> 0xFFFFFF;
        };
    }

    // Blanks and carriers

    public static int blank(ItemStack stack, int layer) {
        if (cached(stack, layer)) {
            return rendering.colors[layer];
        }
        MetalRef metal = BlankData.get(stack).map(BlankData::metal).orElse(null);
        int color = metal == null ? FALLBACK_METAL : metalColor(JewelryDefinitions.client(), metal);
        // Every layer above 0 gets the metal lightened toward white.
        return layer == 0 ? color : JewelryGui.mix(color, 0xFFFFFF, 0.45F);
    }

    // Gems

    public static int stone(ItemStack stack, int layer) {
        if (cached(stack, layer)) {
            return rendering.colors[layer];
        }
        return stone(GemData.load(JewelryNbt.root(stack)).orElse(null), layer);
    }

    private static int stone(@Nullable GemData data, int layer) {
        if (data == null) {
            return 0xFFFFFF;
        }
        JewelryDefinitions defs = JewelryDefinitions.client();
        return layer == 0
                ? gemBody(defs, data)
                : sparkle(defs, data, data.isCut() ? data.cutQuality() : 0.25F);
    }

    // Individual colors

    /** The metal definition's color wins; an id the client has never heard of keeps its own. */
    public static int metalColor(JewelryDefinitions defs, MetalRef ref) {
        MetalDefinition def = defs.metalDefinition(ref.id());
        if (def != null) {
            return def.color();
        }
        // A negative stored color means the reference carries none.
        return ref.color() >= 0 ? ref.color() : FALLBACK_METAL;
    }

    /** The darker shade a finish gives a metal's recessed areas. */
    public static int recess(int metal, @Nullable FinishDefinition finish) {
        if (finish != null && finish.recessColor() >= 0) {
            return JewelryGui.mix(metal, finish.recessColor(), 0.7F);
        }
        // With no finish the shade is 0.4, so the metal is scaled by 0.6.
        float shade = finish != null ? finish.shade() : 0.4F;
        // The alpha is filled in for the scaling and masked off again, so the result is plain RGB
        // like every other layer.
        return JewelryGui.scale(0xFF000000 | metal, 1.0F - shade) & 0xFFFFFF;
    }

    /** A finish either names its highlight or brightens toward white. */
    public static int highlight(int metal, @Nullable FinishDefinition finish) {
        if (finish != null && finish.highlightColor() >= 0) {
            return finish.highlightColor();
        }
        return JewelryGui.mix(metal, 0xFFFFFF, finish != null ? finish.highlightMix() : 0.5F);
    }

    public static int gemBody(JewelryDefinitions defs, GemData data) {
        int color = gemColor(defs, data.gem());
        // Chipped and fractured stones look clouded.
        if (data.damage() == GemDamage.CHIPPED || data.damage() == GemDamage.FRACTURED) {
            color = JewelryGui.mix(color, 0x9A9A9A, 0.25F);
        }
        return color;
    }

    /**
     * The sparkle grows with cut quality and the configured intensity, and is scaled by the
     * damage's potency.
     */
    public static int sparkle(JewelryDefinitions defs, GemData data, float quality) {
        GemDefinition gem = defs.gem(data.gem());
        int body = gemColor(defs, data.gem());
        int bright = gem != null ? gem.sparkleColor() : JewelryGui.mix(body, 0xFFFFFF, 0.6F);
        // With intensity 1.0 and potency 1.0, quality 0 gives 0.25 and quality 1 gives 1.0; the
        // double config value is narrowed to float.
        float intensity = (float) ClientConfig.get(ClientConfig.GEM_SPARKLE_INTENSITY)
                * (0.25F + 0.75F * quality) * data.damage().potency();
        return JewelryGui.mix(body, JewelryGui.mix(bright, 0xFFFFFF, 0.35F * quality), intensity);
    }

    public static int gemColor(JewelryDefinitions defs, ResourceLocation id) {
        GemDefinition gem = defs.gem(id);
        if (gem == null) {
            // Unknown gem ids get a fixed color, which is not cached.
            return 0xB8C4CC;
        }
        if (!gem.auto()) {
            return gem.color();
        }
        // The fallback from a failed or empty sample is cached as well, so sampling is not retried
        // until clearSamples runs.
        return SAMPLED.computeIfAbsent(id, k -> sample(gem));
    }

    /**
     * Averages the opaque texels of the gem's first ingredient item's sprite; falls back to the
     * defined color when there is nothing to sample.
     */
    private static int sample(GemDefinition gem) {
        try {
            // Only the first item matching the ingredient is sampled.
            List<ItemStack> sources = Inventories.items(gem.ingredient());
            if (sources.isEmpty()) {
                return gem.color();
            }
            ItemStack source = sources.get(0);

            // The sprite comes from the model the item renderer resolves for the stack, with no
            // level or entity.
            TextureAtlasSprite sprite = Minecraft.m_91087_().m_91291_()
                    .m_174264_(source, null, null, 0).m_6160_();
            SpriteContents image = sprite.m_245424_();

            // Long sums keep large sprites from overflowing the per-channel totals.
            long r = 0L;
            long g = 0L;
            long b = 0L;
            long n = 0L;
            for (int y = 0; y < image.m_245330_(); y++) {
                for (int x = 0; x < image.m_246492_(); x++) {
                    // Only frame 0 is read, so animated textures are averaged from their first
                    // frame.
                    if (image.m_245970_(0, x, y)) {
                        continue; // transparent texel
                    }
                    // Native image pixels are stored as ABGR.
                    int abgr = image.getOriginalImage().m_84985_(x, y);
                    r += abgr & 0xFF;
                    g += abgr >> 8 & 0xFF;
                    b += abgr >> 16 & 0xFF;
                    n++;
                }
            }
            // A fully transparent sprite leaves nothing to average.
            if (n == 0L) {
                return gem.color();
            }
            // Integer division truncates: reds of 10 and 13 average to 11. The channels are
            // repacked as 0xRRGGBB.
            return (int) (r / n << 16 | g / n << 8 | b / n);
        } catch (RuntimeException e) {
            return gem.color();
        }
    }

    /** Resource packs can change every sampled texture, so their results go too. */
    public static void clearSamples() {
        SAMPLED.clear();
    }
}
