package com.selradex.immersivejewelry.client.workstation.render;

import com.selradex.immersivejewelry.recipe.SettingStyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Where a design's stones sit, and which body they sit on.
 */
public record DesignLayout(Body body, List<Socket> sockets) {

    /** Which piece to draw around the sockets. */
    public enum Body { RING, PENDANT, LOCKET, HALO, CUFF, LINKS, CIRCLET, DIADEM }

    /**
     * One socket: its place on the body, the size of its stone, and how much the placement turns it.
     */
    public record Socket(float x, float y, float radius, float turn) {}

    /** The authored layout of a bundled design whose socket count matches the stones, else a generic one. */
    public static DesignLayout of(ResourceLocation form, ResourceLocation design, int stones, SettingStyle style) {
        // Only designs in this mod's namespace are looked up, by path with the "designs/" prefix
        // removed.
        DesignLayout authored = design.m_135827_().equals("immersive_jewelry")
                ? authored(design.m_135815_().replace("designs/", "")) : null;
        // An authored layout is used only when its socket count equals the stone count. A trilogy
        // ring given one stone gets the generic layout instead.
        return authored != null && authored.sockets().size() == stones ? authored : generic(form, stones, style);
    }

    /**
     * The bundled designs, by authored placement.
     */
    private static DesignLayout authored(String path) {
        return switch (path) {
            case "solitaire_ring", "bezel_ring" -> new DesignLayout(Body.RING, List.of(
                    new Socket(0F, 4.6F, 1.45F, 0F)));
            case "trilogy_ring" -> new DesignLayout(Body.RING, List.of(
                    new Socket(0F, 4.7F, 1.3F, 0F),
                    new Socket(-2.55F, 4.0F, 0.95F, -0.35F),
                    new Socket(2.55F, 4.0F, 0.95F, 0.35F)));
            case "pendant_amulet" -> new DesignLayout(Body.PENDANT, List.of(
                    new Socket(0F, -0.6F, 1.9F, 0F)));
            case "locket_amulet" -> new DesignLayout(Body.LOCKET, List.of(
                    new Socket(0F, -0.7F, 1.85F, 0F)));
            case "halo_amulet" -> new DesignLayout(Body.HALO, List.of(
                    new Socket(0F, -0.4F, 1.35F, 0F),
                    new Socket(-2.9F, -1.9F, 0.85F, -0.5F),
                    new Socket(2.9F, -1.9F, 0.85F, 0.5F)));
            case "cuff_bracelet" -> new DesignLayout(Body.CUFF, List.of(
                    new Socket(0F, -2.4F, 1.65F, 0F)));
            case "link_bracelet" -> new DesignLayout(Body.LINKS, List.of(
                    new Socket(0F, -3F, 1.15F, 0F),
                    new Socket(-3.3F, -1.7F, 1.05F, -0.6F),
                    new Socket(3.3F, -1.7F, 1.05F, 0.6F)));
            case "simple_circlet" -> new DesignLayout(Body.CIRCLET, List.of(
                    new Socket(0F, 4.3F, 1.45F, 0F)));
            case "diadem" -> new DesignLayout(Body.DIADEM, List.of(
                    new Socket(0F, 5F, 1.3F, 0F),
                    new Socket(-3.1F, 3.6F, 1F, -0.4F),
                    new Socket(3.1F, 3.6F, 1F, 0.4F)));
            default -> null;
        };
    }

    /**
     * Sockets for anything without an authored layout: the stones spread evenly along an arc of the body.
     */
    public static DesignLayout generic(ResourceLocation form, int stones, SettingStyle style) {
        // Between 1 and 8 sockets. Zero or negative counts give one socket, and counts above 8
        // give eight.
        int n = Mth.m_14045_(stones, 1, 8);
        // Only the form's path is matched. Unknown forms are drawn as rings.
        Body body = switch (form.m_135815_()) {
            case "amulet" -> Body.PENDANT;
            case "bracelet" -> Body.CUFF;
            case "circlet" -> Body.CIRCLET;
            default -> Body.RING;
        };
        // Rings and circlets spread their stones over the top of the arc. Pendants and cuffs
        // spread them under it.
        boolean top = body == Body.RING || body == Body.CIRCLET;
        float radius = body == Body.PENDANT ? 2.6F : 4.6F;
        float centreY = body == Body.PENDANT ? -0.6F : body == Body.CUFF ? 1.8F : 0F;
        // Stones shrink as they multiply: 1.46 for one stone, 1.18 for three, and a floor of 0.6
        // from seven stones on.
        float stone = Mth.m_14036_(1.6F - 0.14F * n, 0.6F, 1.6F);
        // 0.55 radians of spread per extra stone, capped at 0.8 pi.
        float spread = n == 1 ? 0F : Math.min((float) Math.PI * 0.8F, 0.55F * (n - 1));

        List<Socket> sockets = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Offsets run evenly from -spread/2 to +spread/2, and each socket's turn equals its
            // offset.
            float t = n == 1 ? 0F : ((float) i / (n - 1) - 0.5F) * spread;
            float angle = (top ? 1.5707964F : -1.5707964F) + t;
            // A single pendant stone sits centred and larger instead of on the arc.
            if (body == Body.PENDANT && n == 1) {
                sockets.add(new Socket(0F, centreY, 1.9F, 0F));
            } else {
                sockets.add(new Socket(Mth.m_14089_(angle) * radius,
                        centreY + Mth.m_14031_(angle) * radius, stone, t));
            }
        }
        // Least-turned sockets first, so the centre stone comes first.
        sockets.sort(Comparator.comparingDouble(s -> Math.abs(s.turn())));
        return new DesignLayout(body, sockets);
    }

    /** A socket, with the index clamped to the sockets there are. */
    public Socket socket(int i) {
        // Indexes past the end reuse the last socket, and negative indexes use the first.
        return sockets.get(Mth.m_14045_(i, 0, sockets.size() - 1));
    }
}
