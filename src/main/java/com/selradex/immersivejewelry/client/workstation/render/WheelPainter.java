package com.selradex.immersivejewelry.client.workstation.render;

import com.mojang.math.Axis;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.client.JewelryColors;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.workstation.WheelOperations;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;

import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws the cutting wheel bench: lap, specimen rack, water cup, loupe, lever and quill. */
public final class WheelPainter {
    // ---- the layout, all in bench pixels -----------------------------------------

    /** Lap centre. */
    public static final Vector3f LAP = new Vector3f(9.0f, 12.3f, 8.5f);
    /** Lap radius. */
    public static final float LAP_RADIUS = 5.0f;

    /** The arm's pivot; the stone swings about it. */
    public static final Vector3f PIVOT = new Vector3f(1.8f, 17.2f, 11.3f);
    /** The tip of the stone arm at rest, over the lap. */
    public static final Vector3f CONTACT = new Vector3f(8.2f, 12.3f, 6.2f);

    /** How high the arm stands above {@link #CONTACT} when fully lifted. */
    public static final float LIFT = 3.0f;

    /** The arm's swing, in degrees, at full sweep. */
    public static final float SWEEP_DEGREES = 20.0f;

    // ---- and the rest of the bench ----------------------------------------------

    public static final Vector3f CUP = new Vector3f(2.0f, 12.4f, 2.0f);
    public static final Vector3f RACK = new Vector3f(14.0f, 12.4f, 1.6f);
    public static final Vector3f LOUPE = new Vector3f(1.3f, 14.6f, 5.4f);
    public static final Vector3f LEVER = new Vector3f(1.8f, 13.6f, 10.0f);

    public static final ResourceLocation LAP_TEXTURE = ImmersiveJewelry.id("block/wheel_lap");
    public static final ResourceLocation BRASS = ImmersiveJewelry.id("block/bench_brass");
    public static final ResourceLocation STEEL = ImmersiveJewelry.id("block/bench_steel");
    public static final ResourceLocation WOOD = ImmersiveJewelry.id("block/wheel_wood");
    public static final ResourceLocation WATER = ImmersiveJewelry.id("block/wheel_water");

    /** Where the stone is presented toward, in bench pixels. */
    private static final Vector3f CAMERA = new Vector3f(8.0f, 26.5f, -7.5f);

    /** The most cuts the rack shows. */
    public static final int SPECIMENS = 6;

    /** Everything the wheel draws for one frame. */
    public record State(@Nullable GemData stone,
                        @Nullable CutWork work,
                        int lapColor,
                        float lapAngle,
                        float sweep,
                        float height,
                        float dip,
                        int region,
                        float trim,
                        @Nullable ResourceLocation ghostCut,
                        List<ResourceLocation> specimens,
                        int hoveredSpecimen,
                        float[] glints,
                        boolean showGuide,
                        float lever,
                        boolean hands,
                        long stoneSeed,
                        @Nullable GemProgress.Snapshot presentation,
                        float stoneSize) {}

    /** The stone's drawn size, from its data. */
    public static float stoneSize(@Nullable GemData stone) {
        // A null stone draws at 1.0. Otherwise the size passes through Mth.m_14036_ with bounds
        // 0.2 and 2.5, and each unit of the result adds 0.42 to the base of 0.95.
        return stone == null ? 1.0f : 0.95f + Mth.m_14036_(stone.size(), 0.2f, 2.5f) * 0.42f;
    }

    /** Where the stone's contact point sits for this sweep, height and dip. */
    public static Vector3f stoneAt(float sweep, float height, float dip) {
        // sweep is a fraction of the full swing and 0.017453292 is π/180, so sweep 1 turns the arm
        // 20° (about 0.349 rad) and sweep -1 turns it the other way.
        float yaw = sweep * SWEEP_DEGREES * 0.017453292f;
        // The contact point is taken relative to the pivot so that the rotation below turns it
        // about the pivot's vertical axis; its height is unchanged by the swing.
        Vector3f contact = new Vector3f(CONTACT).sub(PIVOT);
        float cos = Mth.m_14089_(yaw);
        float sin = Mth.m_14031_(yaw);
        Vector3f swept = new Vector3f(contact.x * cos - contact.z * sin, contact.y,
                contact.x * sin + contact.z * cos).add(PIVOT);
        // Heights at or below 0.5 add no lift; 0.75 lifts 1.5 px and 1.0 lifts the full 3 px.
        // Nothing here caps heights above 1.
        float lift = Math.max(0.0f, (height - 0.5f) / 0.5f) * LIFT;
        swept.add(0.0f, lift, 0.0f);
        if (dip > 0.0f) {
            // Smoothstep toward just above the water cup.
            Vector3f bot = new Vector3f(CUP).add(0.0f, 0.4f, 0.0f);
            float t = Mth.m_14036_(dip, 0.0f, 1.0f);
            // The blend is t²(3 − 2t), so dip 0.5 moves halfway and dip 1 lands 0.4 px above CUP.
            // It is applied after the lift, so a full dip overrides any height.
            swept.lerp(bot, t * t * (3.0f - 2.0f * t));
        }
        return swept;
    }

    /** How far the spring is compressed at this height: 0 at rest and above, up to 0.9 at height 0. */
    public static float springTravel(float height) {
        // Height 0.5 and above gives 0, 0.25 gives 0.45 and 0 gives 0.9.
        return Math.max(0.0f, (0.5f - height) / 0.5f) * 0.9f;
    }

    /** The stone's orientation: the cutting pose blended toward facing the camera by {@code show}. */
    private static Quaternionf stoneRotation(float indexAngle, float slope, float show, Vector3f at) {
        // Cutting pose: face the pivot, tilt by the slope, then turn to the current index.
        Quaternionf cutting = new Quaternionf()
                .rotateY((float) Math.atan2(PIVOT.x - at.x, PIVOT.z - at.z) - 1.5707964f)
                .rotateZ(slope - (float) Math.PI)
                .rotateY(-indexAngle);
        // Presentation pose: the stone's +Y pointed at the camera.
        Vector3f toCamera = new Vector3f(CAMERA).sub(at).normalize();
        Quaternionf facing = new Quaternionf().rotationTo(new Vector3f(0.0f, 1.0f, 0.0f), toCamera)
                .rotateY(-indexAngle - 1.5707964f);
        // show 0 keeps the cutting pose and 1 points the stone at CAMERA. Values in between slerp,
        // so the stone turns smoothly instead of snapping.
        return cutting.slerp(facing, Mth.m_14036_(show, 0.0f, 1.0f));
    }

    /** Points of the quill worth holding: the stone, the collar and the handle's end. */
    public record Rig(Vector3f stone, Vector3f collar, Vector3f grip) {}

    /** Draws the whole bench and returns where the quill's parts ended up. */
    public static Rig draw(Geo geo, State state, float time) {
        JewelryDefinitions defs = JewelryDefinitions.client();
        /* When the rigged model is available it draws the lap and the lever itself. */
        boolean rig = JewelryRigs.wheel(geo, state.lapAngle(), state.lapColor(), state.lever());

        lap(geo, state, rig);
        rack(geo, state, defs);
        cup(geo, state, time);
        loupe(geo);
        // The lever is drawn here only when the rig has not drawn it.
        if (!rig) {
            lever(geo, state.lever());
        }
        // The quill is drawn last because its positions form the returned Rig.
        return quill(geo, state, defs);
    }

    // ---- the parts --------------------------------------------------------------

    private static void lap(Geo geo, State state, boolean rig) {
        geo.pose().m_85836_();
        // y stays 0 here because the drawing calls below pass absolute heights such as LAP.y.
        geo.pose().m_252880_(LAP.x, 0.0f, LAP.z);
        geo.pose().m_252781_(Axis.f_252436_.m_252961_(state.lapAngle()));

        /* Only the fallback draws the disc and its hub; the rig has its own. */
        if (!rig) {
            geo.texture(LAP_TEXTURE);
            geo.ring(0.0f, 0.0f, LAP_RADIUS, LAP_RADIUS, LAP.y - 0.5f, LAP.y, 40, Geo.opaque(state.lapColor()), true);
            geo.plain();
            geo.cylinder(0.0f, 0.0f, 0.7f, LAP.y, LAP.y + 0.35f, 10, 0xFF8E9298);
        }
        // This resets in both branches, so the track is untextured whichever path ran.
        geo.plain();

        /* Once work has started, a darker track is drawn where the stone runs. */
        if (state.work() != null && state.work().started()) {
            // CONTACT and LAP share y 12.3, so this is a horizontal radius: √(0.8² + 2.3²) ≈ 2.44
            // px. The track spans ±0.55 around it.
            float radial = new Vector3f(CONTACT).sub(LAP).length();
            // The lap colour is darkened to 72% with alpha forced to 255.
            int track = Geo.argb(255, Geo.scale(Geo.opaque(state.lapColor()), 0.72f));
            // The track sits 0.01 above the disc top so the two surfaces do not overlap at the
            // same height.
            geo.annulus(0.0f, 0.0f, radial - 0.55f, radial + 0.55f, LAP.y + 0.01f, 40, track);
        }
        geo.pose().m_85849_();
    }

    private static void rack(Geo geo, State state, JewelryDefinitions defs) {
        geo.texture(WOOD);
        geo.box(RACK.x - 2.6f, 11.0f, RACK.z - 0.9f, RACK.x + 2.0f, 11.9f, RACK.z + 0.9f, 0xFFFFFFFF);

        if (state.stone() == null) {
            return;
        }
        int body = JewelryColors.gemColor(defs, state.stone().gem());
        GemDefinition gem = defs.gemOrGeneric(state.stone().gem());
        List<ResourceLocation> cuts = state.specimens();
        // At most SPECIMENS entries are drawn. A cut that is not found skips its slot but keeps
        // its index, so later pegs do not shift.
        for (int index = 0; index < cuts.size() && index < SPECIMENS; index++) {
            Vector3f at = specimen(index, cuts.size());
            CutDefinition cut = defs.cut(cuts.get(index));
            if (cut == null) {
                continue;
            }
            /* Each cut on its own peg. */
            geo.plain();
            // The peg runs from the rack top at 11.9 to 0.35 below the specimen.
            geo.box(at.x - 0.12f, 11.9f, at.z - 0.12f, at.x + 0.12f, at.y - 0.35f, at.z + 0.12f, 0xFF8E9298);
            boolean chosen = state.work() != null && state.work().cut().equals(cut.id());
            boolean hovered = index == state.hoveredSpecimen();
            /* The hovered specimen is raised; all are tilted toward the viewer. */
            geo.pose().m_85836_();
            geo.pose().m_252880_(at.x, at.y + (hovered ? 0.25f : 0.0f), at.z);
            geo.pose().m_252781_(Axis.f_252529_.m_252977_(-35.0f));
            GemGeometry.Profile style = GemGeometry.Profile.of(cut.visualProfile());
            // Seeding from the cut id gives each specimen the same shape every frame.
            Polyhedron shape = GemGeometry.finished(style, cut.id().hashCode(), cut.facets());
            GemRenderer.draw(geo, shape, 0.42f, body, gem.opaque(),
                    style == GemGeometry.Profile.CABOCHON,
                    /* The chosen or hovered cut is drawn at higher quality than the rest. */
                    (chosen || hovered) ? 0.9f : 0.5f, GemRenderer.Regions.NONE);
            geo.pose().m_85849_();
            if (chosen) {
                geo.plain();
                geo.box(at.x - 0.45f, 11.92f, at.z - 0.55f, at.x + 0.45f, 11.98f, at.z - 0.4f, 0xFFE8C46A);
            }
        }
    }

    /** Where a specimen's peg stands. */
    public static Vector3f specimen(int index, int shown) {
        // Pegs run right to left from RACK.x + 1.9 at 0.76 spacing: index 0 at 15.9 and index 5 at
        // 12.1.
        return new Vector3f(RACK.x + 1.9f - 0.76f * index, RACK.y, RACK.z);
    }

    private static void cup(Geo geo, State state, float time) {
        geo.texture(ImmersiveJewelry.id("block/wheel_copper"));
        /* The copper wall. */
        geo.ring(CUP.x, CUP.z, 1.3f, 1.45f, 11.0f, 12.7f, 16, 0xFFFFFFFF, false);
        geo.plain();
        /* The cup's floor. */
        geo.cylinder(CUP.x, CUP.z, 1.28f, 11.05f, 11.16f, 16, 0xFF33484B);
        /* The water surface, translucent. */
        geo.translucentTexture(WATER);
        /* The water ripples only while the stone is dipped, and not with reduced motion. */
        float ripple = state.dip() > 0.0f && !ClientConfig.get(ClientConfig.REDUCED_MOTION)
                ? Mth.m_14031_(time * 1.4f) * 0.05f * state.dip() : 0.0f;
        // The surface at 12.35 bobs by at most 0.05 × dip.
        geo.annulus(CUP.x, CUP.z, 0.0f, 1.3f, 12.35f + ripple, 16, 0xC8FFFFFF);
        geo.plain();
        geo.annulus(CUP.x, CUP.z, 1.3f, 1.45f, 12.7f, 16, 0xFFC8936B);

        /* A ring spreads across the water as the stone dips, fading in and out with the dip. */
        if (state.dip() > 0.0f) {
            geo.glass();
            // The ring grows from 0.35 to 1.15 as dip goes from 0 to 1, staying inside the cup
            // wall at 1.3.
            float inner = 0.35f + 0.8f * state.dip();
            // Alpha is 130 × sin(dip·π): zero at dip 0 and 1, peaking at 130 at dip 0.5.
            geo.annulus(CUP.x, CUP.z, inner - 0.035f, inner, 12.38f + ripple, 24,
                    Geo.argb(Math.round(130.0f * Mth.m_14031_(state.dip() * (float) Math.PI)), 0xC4E1DF));
            geo.plain();
        }
    }

    private static void loupe(Geo geo) {
        /* The post, then the tilted bezel and its glass. */
        geo.texture(BRASS);
        geo.box(LOUPE.x - 0.3f, 11.0f, LOUPE.z - 0.3f, LOUPE.x + 0.3f, LOUPE.y - 0.6f, LOUPE.z + 0.3f, 0xFFFFFFFF);
        geo.pose().m_85836_();
        geo.pose().m_252880_(LOUPE.x, LOUPE.y, LOUPE.z);
        geo.pose().m_252781_(Axis.f_252403_.m_252977_(70.0f));
        geo.ring(0.0f, 0.0f, 0.75f, 0.75f, -0.2f, 0.2f, 14, 0xFFFFFFFF, false);
        geo.glass();
        geo.annulus(0.0f, 0.0f, 0.0f, 0.7f, 0.0f, 14, 0x80CFE8F0);
        geo.pose().m_85849_();
        geo.plain();
    }

    private static void lever(Geo geo, float raise) {
        /* The lever tips back from -25° to -75° as it is pulled. */
        geo.texture(BRASS);
        geo.pose().m_85836_();
        geo.pose().m_252880_(LEVER.x, LEVER.y, LEVER.z);
        geo.pose().m_252781_(Axis.f_252529_.m_252977_(-25.0f - 50.0f * raise));
        geo.box(-0.15f, 0.0f, -0.15f, 0.15f, 1.6f, 0.15f, 0xFFFFFFFF);
        geo.plain();
        /* The knob. */
        geo.centred(0.0f, 1.7f, 0.0f, 0.3f, 0.3f, 0.3f, 0xFF6A3A22);
        geo.pose().m_85849_();
    }

    /** Draws the quill, its dop, collar and handle, and the stone it carries. */
    private static Rig quill(Geo geo, State state, JewelryDefinitions defs) {
        Vector3f contact = stoneAt(state.sweep(), state.height(), state.dip());
        /* How far the stone is turned toward the viewer: by dipping, or by lifting above rest. Smoothstepped. */
        float show = Math.max(state.dip(), Mth.m_14036_((state.height() - 0.5f) / 0.5f * 1.6f, 0.0f, 1.0f));
        show = show * show * (3.0f - 2.0f * show);

        GemData stone = state.stone();
        CutWork work = state.work();
        float scale = state.stoneSize();
        GemGeometry.Profile style = GemGeometry.Profile.ROUGH;
        // The default slope is 48°; brilliant profiles use 42° instead.
        float cant = 0.83775806f; // 48°
        Polyhedron shape = null;
        float indexAngle = 0.0f;
        int total = work != null ? work.params().regions() : 0;
        if (stone != null) {
            if (state.presentation() != null) {
                GemProgress.Snapshot snapshot = state.presentation();
                CutDefinition cut = defs.cut(work != null ? work.cut() : stone.cut());
                style = cut != null ? GemGeometry.Profile.of(cut.visualProfile()) : GemGeometry.Profile.ROUND;
                // The targets are all 1 because snapshot ratios are already relative to each
                // region's target.
                float[] targets = new float[snapshot.ratios().length];
                Arrays.fill(targets, 1.0f);
                shape = GemGeometry.shape(style, state.stoneSeed(),
                        snapshot.ratios(), targets, snapshot.chips(), snapshot.progress());
                indexAngle = snapshot.indexAngle();
                // The snapshot's region count replaces the work's count for the collar markers as
                // well.
                total = snapshot.ratios().length;
                if (style == GemGeometry.Profile.BRILLIANT) cant = 0.7330383f; /* 42° */
            } else if (work != null) {
                CutDefinition cut = defs.cut(work.cut());
                style = cut != null ? GemGeometry.Profile.of(cut.visualProfile()) : GemGeometry.Profile.ROUND;
                FacetSim sim = work.sim();
                float[] depths = new float[total];
                float[] targets = new float[total];
                int chips = 0;
                for (int region = 0; region < total; region++) {
                    depths[region] = sim.depth(region);
                    targets[region] = work.params().target()[region];
                    // Bit r is set when region r has any chip; chips in regions 0 and 2 give 0b101
                    // = 5.
                    if (sim.chip(region) > 0.0f) chips |= 1 << region;
                }
                shape = GemGeometry.shape(style, state.stoneSeed(), depths, targets, chips,
                        sim.overallProgress());
                // The index is the current region's share of a full turn; region 2 of 8 gives π/2.
                // Math.max avoids a division by zero when there are no regions.
                indexAngle = 6.2831855f * state.region() / Math.max(1, total);
                if (style == GemGeometry.Profile.BRILLIANT) cant = 0.7330383f; /* 42° */
            } else if (stone.isCut()) {
                CutDefinition cut = defs.cut(stone.cut());
                style = cut != null ? GemGeometry.Profile.of(cut.visualProfile()) : GemGeometry.Profile.ROUND;
                // An unknown cut falls back to a round profile with 6 facets.
                shape = GemGeometry.finished(style, state.stoneSeed(), cut != null ? cut.facets() : 6,
                        GemRenderer.damageMask(stone.damage()));
            } else {
                shape = GemGeometry.rough(state.stoneSeed());
            }
        }

        /* Raise the stone's centre so its lowest point rests on the contact point. */
        Quaternionf rotation = stoneRotation(indexAngle, cant, show, contact);
        // Bench down is carried into the stone's own frame by the inverse rotation, so support()
        // measures how far the stone reaches downward as drawn. Raising the centre by that much
        // sets its lowest point on the contact. With no shape, 0.8 is used.
        float seat = shape == null ? 0.8f : shape.support(new Vector3f(0.0f, -1.0f, 0.0f)
                .rotate(new Quaternionf(rotation).conjugate())) * scale;
        Vector3f table = new Vector3f(contact).add(0.0f, seat, 0.0f);
        /* The dop runs along the stone's local -Y, carried into bench space. */
        Vector3f beam = new Vector3f(0.0f, -1.0f, 0.0f).rotate(rotation).normalize();
        // This is measured in the stone's own frame, without the rotation, because the dop always
        // leaves along local -Y.
        float surfaceReach = shape == null ? scale * 0.7f : shape.surfaceRadius(new Vector3f(0.0f, -1.0f, 0.0f)) * scale;
        // The dop starts at the stone's surface along the beam, sunk 0.06 into it so no gap shows.
        Vector3f dopBase = new Vector3f(table).add(new Vector3f(beam).mul(surfaceReach - 0.06f));
        Vector3f shankTop = new Vector3f(dopBase).add(new Vector3f(beam).mul(2.7f));
        /* The handle drops with the spring's compression. */
        float pinch = springTravel(state.height());
        // At height 0 pinch is 0.9: haft0 sinks 0.45 below the shank top, and haft1 sits a further
        // 0.4 lower, since 0.5 − 0.9 = −0.4.
        Vector3f haft0 = new Vector3f(shankTop).add(0.0f, -pinch * 0.5f, 0.0f);
        Vector3f haft1 = new Vector3f(haft0).add(-1.7f, 0.5f - pinch, -1.7f);

        geo.texture(STEEL);
        /* The arm from the pivot to the top of the dop. */
        geo.rod(PIVOT, new Vector3f(shankTop).add(0.0f, 0.2f, 0.0f), 0.75f, 0xFFFFFFFF);
        /* The dop. */
        geo.rod(dopBase, shankTop, 0.3f, 0xFFFFFFFF);
        geo.plain();
        /* The wax holding the stone to the dop. */
        geo.rod(new Vector3f(dopBase).sub(new Vector3f(beam).mul(0.06f)),
                new Vector3f(dopBase).add(new Vector3f(beam).mul(0.18f)), 0.42f, 0xFF6F563B);
        /* The index collar, with one marker per region; the current one is taller and bright. */
        Vector3f dopMid = new Vector3f(dopBase).lerp(shankTop, 0.6f);
        geo.texture(BRASS);
        geo.pose().m_85836_();
        geo.pose().m_252880_(dopMid.x, dopMid.y, dopMid.z);
        geo.pose().m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0f, 1.0f, 0.0f), beam));
        geo.ring(0.0f, 0.0f, 0.85f, 0.85f, -0.3f, 0.3f, 16, 0xFFFFFFFF, true);
        geo.plain();
        // With no regions, no markers are drawn.
        for (int marker = 0; marker < total; marker++) {
            // Markers are spread evenly around the collar, and trim rotates them all by 0.02 rad
            // per unit.
            float angle = 6.2831855f * marker / total + state.trim() * 0.02f;
            geo.centred(Mth.m_14089_(angle) * 0.9f, 0.0f, Mth.m_14031_(angle) * 0.9f,
                    0.09f, marker == state.region() ? 0.34f : 0.22f, 0.09f,
                    marker == state.region() ? 0xFFFFF2B0 : 0xFF3C3226);
        }
        geo.pose().m_85849_();
        /* The handle. */
        geo.texture(WOOD);
        geo.rod(haft0, haft1, 0.55f, 0xFFFFFFFF);
        geo.plain();
        geo.cylinder(haft1.x, haft1.z, 0.38f, haft1.y - 0.3f, haft1.y + 0.3f, 8, 0xFF2E241A);
        if (state.hands()) {
            Hands.hold(geo, haft1, new Vector3f(haft1).sub(haft0).normalize(), true);
        }

        // A Rig is returned even without a stone, so callers always get positions.
        Rig rig = new Rig(table, dopMid, haft1);
        if (stone == null || shape == null) {
            return rig;
        }

        int body = JewelryColors.gemBody(defs, stone);
        GemDefinition gem = defs.gemOrGeneric(stone.gem());
        geo.pose().m_85836_();
        geo.pose().m_252880_(table.x, table.y, table.z);
        geo.pose().m_252781_(rotation);
        /* While work is in progress the regions show their glints and depths; otherwise any damage. */
        GemRenderer.draw(geo, shape, scale, body, gem.opaque(), style == GemGeometry.Profile.CABOCHON,
                stone.isCut() ? stone.cutQuality() : 0.3f, work != null ? new Glints(state, work) : GemRenderer.damage(stone.damage()));
        if (state.showGuide()) {
            /* A faint outline of the target cut around the stone. */
            ResourceLocation ghost = state.ghostCut() != null ? state.ghostCut() : (work != null ? work.cut() : null);
            // The ghost cut wins over the cut being worked.
            CutDefinition cut = defs.cut(ghost);
            if (cut != null) {
                GemGeometry.Profile styleGuide = GemGeometry.Profile.of(cut.visualProfile());
                GemRenderer.guide(geo, GemGeometry.finished(styleGuide, state.stoneSeed(), cut.facets()),
                        scale, 0xB0F4D27A);
            }
        }
        geo.pose().m_85849_();
        return rig;
    }

    /** An approximate collar position for this sweep and height, without drawing. */
    public static Vector3f collarAt(float sweep, float height) {
        Vector3f table = stoneAt(sweep, height, 0.0f);
        Vector3f away = new Vector3f(PIVOT).sub(table);
        float radial = (float) Math.sqrt(away.x * away.x + away.z * away.z);
        // The lean is fixed at 0.64 across and 0.77 up, about 50° above horizontal, rather than
        // following the stone's real rotation.
        Vector3f beam = new Vector3f(away.x / radial * 0.64f, 0.77f, away.z / radial * 0.64f).normalize();
        // The collar is placed 1 px above the contact and 2 px along the beam. quill() instead
        // puts it 0.6 of the way along the dop, so the two only roughly agree.
        return new Vector3f(table).add(0.0f, 1.0f, 0.0f).add(new Vector3f(beam).mul(2.0f));
    }

    /** An approximate position of the handle's end for this sweep, height and dip, without drawing. */
    public static Vector3f handleGrip(float sweep, float height, float dip) {
        Vector3f contact = stoneAt(sweep, height, dip);
        Vector3f away = new Vector3f(PIVOT).sub(contact);
        float horizontal = (float) Math.sqrt(away.x * away.x + away.z * away.z);
        /* The dop leans up and toward the pivot. */
        Vector3f beam = new Vector3f(away.x / horizontal * 0.64f, 0.77f, away.z / horizontal * 0.64f).normalize();
        Vector3f shankTop = new Vector3f(contact).add(0.0f, 1.0f, 0.0f).add(new Vector3f(beam).mul(3.1f));
        float pinch = springTravel(height);
        // This uses the same −1.7, −1.7 offset as the drawn handle. The drop of pinch × 1.5
        // combines haft0's half-pinch sink with haft1's full pinch.
        return new Vector3f(shankTop).add(-1.7f, 0.5f - pinch * 1.5f, -1.7f);
    }

    /** Per-region look of the stone being worked: glints, scratches and depth against the target window. */
    private record Glints(State state, @Nullable CutWork work) implements GemRenderer.Regions {

        @Override
        public float glint(int region) {
            // A glints array shorter than the region count leaves the missing regions at 0.
            return region < state.glints().length ? state.glints()[region] : 0.0f;
        }

        @Override
        public float scratch(int region) {
            // Rock counts half as much as scratch.
            return work != null && region < work.params().regions()
                    ? work.sim().scratch(region) + work.sim().rock(region) * 0.5f : 0.0f;
        }

        @Override
        public boolean inWindow(int region) {
            if (work == null || region >= work.params().regions()) return false;
            float depth = displayedDepth(region);
            // The window is inclusive on both sides of the target.
            return Math.abs(depth - work.params().target()[region]) <= work.params().window();
        }

        /** Deeper than the target plus its window. */
        @Override
        public boolean over(int region) {
            return work != null && region < work.params().regions()
                    && displayedDepth(region) > work.params().target()[region] + work.params().window();
        }

        /** While a presentation snapshot is shown, depths follow its ratios instead of the simulation. */
        private float displayedDepth(int region) {
            // Only called after inWindow or over has checked work for null. A ratio of 1 equals
            // the target depth.
            return state.presentation() != null && region < state.presentation().ratios().length
                    ? state.presentation().ratios()[region] * work.params().target()[region]
                    : work.sim().depth(region);
        }

        /**
         * 0.6 is just above the 0.5 rest height, so the highlight needs a slight lift.
         */
        @Override
        public boolean highlighted(int region) {
            /* The current region, while the stone is lifted. */
            return region == state.region() && state.height() > 0.6f;
        }
    }

    /** Outlines where a placement would go: around the stone on the quill, or around the lap. */
    public static void placeHint(Geo geo, WheelOperations.Placement place, Rig rig, int argb) {
        // NONE returns before the blend mode changes.
        if (place == WheelOperations.Placement.NONE) return;
        geo.glass();
        if (place == WheelOperations.Placement.QUILL) {
            Vector3f at = rig.stone();
            geo.ring(at.x, at.z, 1.05f, 1.05f, at.y - 0.6f, at.y + 0.6f, 16, argb, false);
        } else {
            // The lap outline sits 0.12 outside the disc edge.
            geo.ring(LAP.x, LAP.z, LAP_RADIUS + 0.12f, LAP_RADIUS + 0.12f, LAP.y - 0.55f, LAP.y + 0.08f, 40, argb, false);
        }
        geo.plain();
    }

    private WheelPainter() {
    }
}
