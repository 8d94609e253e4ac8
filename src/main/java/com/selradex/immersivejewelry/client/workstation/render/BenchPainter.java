/*
 * Draws the whole jeweller's bench scene from one immutable State snapshot each frame, and
 * supplies the fixed anchor points that other code uses for placement and hit positions. draw
 * calls one helper per bench fixture in a fixed order. The clamped piece is drawn inside a pushed
 * pose, scaled and turned to match toScene and toPiece, so piece-model coordinates and scene
 * coordinates stay interchangeable. Loose stones, set stones and the held stone share one seeded
 * shape recipe, so a gem keeps the same geometry as it moves from tray to tweezers to socket. Most
 * helpers switch the Geo texture or glass mode and call plain before returning.
 */
package com.selradex.immersivejewelry.client.workstation.render;

import com.mojang.math.Axis;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.client.JewelryColors;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public final class BenchPainter {

    private BenchPainter() {
    }

    /**
     * Centre of the clamped piece in scene units; toScene, toPiece, the piece pose and Tool.NONE's
     * rest spot all use it.
     */
    public static final Vector3f  PIECE       = new Vector3f(8f, 17f, 7.6f);
    /**
     * Piece-to-scene scale, 0.5, so one model unit covers half a scene unit.
     */
    public static final float     PIECE_SCALE = 1.5f / 3f;
    public static final ResourceLocation FELT = ImmersiveJewelry.id("block/bench_felt");
    public static final ResourceLocation LEATHER = ImmersiveJewelry.id("block/bench_leather");
    public static final ResourceLocation BRASS   = ImmersiveJewelry.id("block/bench_brass");
    public static final ResourceLocation STEEL   = ImmersiveJewelry.id("block/bench_steel");
    public static final ResourceLocation WOOD    = ImmersiveJewelry.id("block/bench_wood");

    public static final Vector3f FOLIO = new Vector3f(13.9f, 14.3f, 7.2f);
    public static final Vector3f POUCH = new Vector3f(1.8f, 14.5f, 11f);
    public static final Vector3f DOCK  = new Vector3f(2f, 14.2f, 6.4f);
    /**
     * Distance the drawer slides along Z between fully open and fully shut; drawer and
     * drawerHandle both derive their offset from it.
     */
    public static final float DRAWER_TRAVEL = 2.4f;
    public static final int   DRAWER_SURFACES = 2;

    public static final Vector3f LAMP_HEAD = new Vector3f(12.6f, 19.6f, 11.4f);

    public enum Tool {
        NONE,
        TWEEZERS,
        PLIERS,
        PUSHER,
        CLOTH,
        BURNISHER,
        BRUSH;

        /**
         * Returns a fresh vector on every call, so callers may change the result without moving
         * the rest spot. PLIERS rests on the dock and NONE at the piece; the other tools rest in
         * rack slots along z 13.4 to 13.6.
         */
        public Vector3f rest() {
            return switch (this) {
                case TWEEZERS  -> new Vector3f(11.8f, 14.6f, 13.6f);
                case PUSHER    -> new Vector3f(10.2f, 14.6f, 13.6f);
                case BURNISHER -> new Vector3f(8.6f, 14.6f, 13.6f);
                case BRUSH     -> new Vector3f(7.0f, 14.6f, 13.6f);
                case CLOTH     -> new Vector3f(5.2f, 14.4f, 13.4f);
                case PLIERS    -> new Vector3f(DOCK);
                case NONE      -> new Vector3f(PIECE);
            };
        }
    }

    /**
     * Lays tray slots out in rows of four: X steps down 1.2 per column from 14.6, and Z steps up
     * 1.4 per row from 1.6. For example, i = 5 gives column 1 and row 1, so x = 13.4 and z = 3.0.
     */
    public static Vector3f tray(int i) {
        return new Vector3f(14.6f - (i % 4) * 1.2f, 14.3f, 1.6f + (i / 4) * 1.4f);
    }

    /**
     * Supply pedestals sit in one row along X, 1.35 apart, starting at 1.6.
     */
    public static Vector3f supply(int i) {
        return new Vector3f(1.6f + i * 1.35f, 14.2f, 1.9f);
    }

    /**
     * Uses the same X and Z as the pedestal from supply, but the lower Y of 14.1 marks the slot
     * rather than the jar top.
     */
    public static Vector3f supplySlot(int i) {
        Vector3f pedestal = supply(i);
        return new Vector3f(pedestal.x, 14.1f, pedestal.z);
    }

    /**
     * open runs from 0 (shut) to 1 (open). Open gives z = 0.92; shut adds the full 2.4 travel,
     * giving z = 3.32. The drawer body uses the same offset, so the handle follows the drawer
     * front.
     */
    public static Vector3f drawerHandle(float open) {
        return new Vector3f(7.5f, 14.45f, 0.92f + (1 - open) * DRAWER_TRAVEL);
    }

    // Piece model space is mirrored on X and Z relative to the bench scene.
    public static Vector3f toScene(float modelX, float modelY, float modelZ) {
        // For example, model (2, 0, 0) maps to scene (-2 * 0.5 + 8, 17, 7.6) = (7, 17, 7.6).
        return new Vector3f(
                -modelX * PIECE_SCALE + PIECE.x,
                modelY * PIECE_SCALE + PIECE.y,
                -modelZ * PIECE_SCALE + PIECE.z);
    }

    /**
     * Exact inverse of toScene. Scene (7, 17, 7.6) maps back to model (2, 0, 0).
     */
    public static Vector3f toPiece(Vector3f scene) {
        return new Vector3f(
                -(scene.x - PIECE.x) / PIECE_SCALE,
                (scene.y - PIECE.y) / PIECE_SCALE,
                -(scene.z - PIECE.z) / PIECE_SCALE);
    }

    /**
     * One frame's input. Arrays are indexed by slot: tray by tray(i), supplies by supply(i),
     * sockets by layout socket. heldTray below zero means no held tray stone, and targetSocket
     * with targetPoint picks the prong highlighted for pliers or pusher.
     */
    public record State(
            ItemStack clamp,
            ItemStack[] sockets,
            ItemStack[] tray,
            ItemStack[] supplies,
            ItemStack dock,
            @Nullable BenchWork work,
            @Nullable DesignLayout layout,
            SettingStyle style, int points, float tolerance,
            Tool tool,
            @Nullable Vector3f toolAt,
            float travel, boolean contact,
            int targetSocket, int targetPoint,
            int heldTray, float heldTurn,
            @Nullable Vector3f guide,
            boolean highContrast, boolean hands,
            float relax, float tilt, float drawer) {

        /**
         * The explicit accessors repeat the nullable contract on work, layout, toolAt and guide,
         * so callers must check these for null.
         */
        @Nullable public BenchWork work() {
            return work;
        }

        @Nullable public DesignLayout layout() {
            return layout;
        }

        @Nullable public Vector3f toolAt() {
            return toolAt;
        }

        @Nullable public Vector3f guide() {
            return guide;
        }
    }

    /**
     * The definitions are looked up once per frame and handed to every helper that resolves gems,
     * cuts or finishes. held runs last, so the tool, the hands and the guide ring are drawn after
     * the fixtures.
     */
    public static void draw(Geo geo, State s, float time) {
        JewelryDefinitions defs = JewelryDefinitions.client();
        clamp(geo, s);
        piece(geo, s, defs);
        tray(geo, s, defs);
        supplies(geo, s);
        drawer(geo, s.drawer());
        lamp(geo);
        dock(geo, s);
        rack(geo, s);
        folio(geo);
        pouch(geo, s);
        held(geo, s, defs);
    }

    private static void clamp(Geo geo, State s) {
        // When JewelryRigs.vise reports that it drew the vise, only the Geo mode is reset.
        // Otherwise the box-built vise below is used.
        if (JewelryRigs.vise(geo, s.clamp().m_41619_() ? "" : formPath(s.clamp()), s.relax())) {
            geo.plain();
            return;
        }
        geo.texture(STEEL);
        geo.box(5.8f, 14.0f, 7.0f, 10.2f, 14.35f, 9.0f, 0xFFB8C0C4);
        geo.box(6.5f, 14.35f, 7.45f, 9.5f, 14.65f, 8.65f, 0xFFCFD3D2);
        geo.rod(new Vector3f(5.5f, 14.55f, 8.1f), new Vector3f(10.5f, 14.55f, 8.1f), 0.23f, -1);
        geo.texture(BRASS);
        geo.centred(10.4f, 14.55f, 8.1f, 0.25f, 0.32f, 0.32f, 0xFFD8C6A5);

        geo.rod(new Vector3f(10.55f, 14.05f, 8.1f), new Vector3f(10.55f, 15.05f, 8.1f), 0.15f, -1);

        // With the clamp empty, only the bare base, screw and knob are drawn.
        if (s.clamp().m_41619_()) {
            geo.plain();
            return;
        }
        String form = formPath(s.clamp());
        // Spreads the jaws with relax: relax = 1 moves each jaw 0.08 outward in Z.
        float open = s.relax() * 0.08f;
        // A circlet needs tall posts 2.05 to either side of the piece centre, with felt pads up
        // near the piece height.
        if (form.equals("circlet")) {
            for (int side : new int[]{-1, 1}) {
                float x = PIECE.x + side * 2.05f;
                geo.texture(STEEL);
                geo.box(x - 0.20f, 14.35f, 8.15f, x + 0.20f, 17.75f, 8.5f, 0xFFB8C0C4);
                geo.texture(FELT);
                geo.box(x - 0.38f, 17.35f, 7.50f, x + 0.38f, 17.80f, 8.25f, 0xFFB2C2AD);
            }

        } else if (form.equals("bracelet")) {
            // A bracelet uses shorter posts set 1.55 from the centre.
            for (int side : new int[]{-1, 1}) {
                float x = PIECE.x + side * 1.55f;
                geo.texture(STEEL);
                geo.box(x - 0.18f, 14.35f, 7.95f, x + 0.18f, 15.70f, 8.35f, 0xFFB8C0C4);
                geo.texture(FELT);
                geo.box(x - 0.33f, 15.55f, 7.50f, x + 0.33f, 15.82f, 8.20f, 0xFFB2C2AD);
            }

        } else {
            // Any other form, including an empty form string, gets the two-jaw grip. A ring sits
            // 0.2 lower than other forms.
            float y = form.equals("ring") ? 14.85f : 15.05f;
            geo.texture(STEEL);
            geo.box(7.0f, 14.6f, 7.15f - open, 9.0f, y + 0.12f, 7.45f - open, 0xFFCFD3D2);
            geo.box(7.0f, 14.6f, 7.90f + open, 9.0f, y + 0.12f, 8.45f + open, 0xFFB8C0C4);
            geo.texture(FELT);
            geo.box(7.05f, y - 0.20f, 7.37f - open, 8.95f, y + 0.22f, 7.55f - open, 0xFFB2C2AD);
            geo.box(7.05f, y - 0.20f, 7.75f + open, 8.95f, y + 0.22f, 8.02f + open, 0xFFB2C2AD);
        }
        geo.plain();
    }

    /**
     * Returns the path of the form id for blanks and finished jewelry, and an empty string for any
     * other item, which selects the default jaws.
     */
    private static String formPath(ItemStack stack) {
        if (stack.m_41720_() instanceof JewelryBlankItem blank) {
            return blank.form().m_135815_();
        }
        if (stack.m_41720_() instanceof JewelryItem item) {
            return item.form().m_135815_();
        }
        return "";
    }

    private static void piece(Geo geo, State s, JewelryDefinitions defs) {
        ItemStack frame = s.clamp();
        // Without a piece or a layout there is nothing to shape, so the piece and its stones are
        // skipped.
        if (frame.m_41619_() || s.layout() == null) {
            return;
        }
        // A finished piece supplies both metal and finish. A blank supplies only metal, and with
        // neither present the metal colour falls back to a fixed grey.
        MetalRef metal = null;
        FinishDefinition finish = null;
        JewelryData finished = JewelryData.get(frame).orElse(null);
        if (finished != null) {
            metal = finished.metal();
            finish = defs.finish(finished.finish());
        } else {
            BlankData blank = BlankData.get(frame).orElse(null);
            if (blank != null) {
                metal = blank.metal();
            }
        }
        int metalColor = metal != null ? JewelryColors.metalColor(defs, metal) : 0xB8BCC0;
        BenchWork work = s.work();
        SurfaceSim surface = work != null ? work.surface() : null;
        FinishDefinition shownFinish = finish;
        // A finish chosen by the current work overrides the piece's own finish for recess and
        // highlight tones.
        if (work != null && work.finish() != null) {
            shownFinish = defs.finish(work.finish());
        }
        int recess = JewelryColors.recess(metalColor, shownFinish);
        int highlight = JewelryColors.highlight(metalColor, shownFinish);
        // The stored finish profile is used only for a finished piece with a known finish and no
        // live surface simulation; otherwise the surface sim, if any, drives the look.
        SurfaceParams.Mode finishedMode = finished != null && surface == null && finish != null
                ? SurfaceParams.Mode.forFinish(finish.visualProfile()) : null;
        // Wear grows as integrity falls, up to 0.6. For example, integrity 0.75 gives (1 - 0.75) *
        // 0.6 = 0.15.
        float wear = finished != null ? (1 - finished.integrity()) * 0.6f : 0;
        FrameRenderer.Look look = new FrameRenderer.Look(metalColor, recess, highlight, surface, finishedMode, wear);

        geo.pose().m_85836_();
        geo.pose().m_252880_(PIECE.x, PIECE.y, PIECE.z);
        // The 180-degree turn together with PIECE_SCALE reproduces the X and Z mirroring in
        // toScene, so hit points converted with toPiece line up with the drawn body.
        geo.pose().m_252781_(Axis.f_252436_.m_252977_(180));
        // Tilt is added only when non-zero.
        if (s.tilt() != 0) {
            geo.pose().m_252781_(Axis.f_252529_.m_252977_(s.tilt()));
        }
        geo.pose().m_85841_(PIECE_SCALE, PIECE_SCALE, PIECE_SCALE);
        FrameRenderer.body(geo, s.layout(), look);

        DesignLayout layout = s.layout();
        SettingSim sim = work != null ? work.setting() : null;
        int sockets = layout.sockets().size();
        for (int i = 0; i < sockets; ++i) {
            GemData stone = stoneAt(s, finished, work, i);
            boolean seated = stone != null;
            FrameRenderer.Points points = new FrameRenderer.Points() {
                @Override
                public float closure(int socket, int point) {
                    // Live setting simulation wins, but only for sockets and points inside its
                    // parameters, because the layout may have more sockets than the sim.
                    if (sim != null && socket < sim.params().sockets() && point < sim.params().points()) {
                        return sim.closure(socket, point);
                    }
                    if (finished != null) {
                        // A finished piece with a LOOSE defect shows prong 1 partly open at 0.8;
                        // other prongs are fully closed at 1.0. An unfinished piece with no sim
                        // shows every prong open at 0.
                        return finished.defects().contains(SettingDefect.LOOSE) && point == 1 ? 0.8f : 1.0f;
                    }
                    return 0;
                }

                @Override
                public boolean targeted(int socket, int point) {
                    // A prong is highlighted only while pliers or pusher are held, since those are
                    // the tools that act on prongs.
                    return socket == s.targetSocket() && point == s.targetPoint()
                            && (s.tool() == Tool.PLIERS || s.tool() == Tool.PUSHER);
                }
            };
            FrameRenderer.setting(geo, layout.socket(i), i, s.style(), s.points(), s.tolerance(),
                    points, look, seated, s.highContrast());
            if (stone != null) {
                stone(geo, layout.socket(i), stone, defs, sim, i);
            }
        }
        geo.pose().m_85849_();
    }

    @Nullable private static GemData stoneAt(State s, @Nullable JewelryData finished,
                                             @Nullable BenchWork work, int i) {
        // For a finished piece under REMOVE work, a socket whose stone is lifted shows empty. The
        // others show the stone recorded when the work began, so removal progress is drawn from
        // the work and not from the stored gems.
        if (finished != null) {
            if (work != null && work.kind() == BenchWork.Kind.REMOVE && work.lifted(i)) {
                return null;
            }
        if (work != null && work.kind() == BenchWork.Kind.REMOVE && i < work.original().size()) {
        return work.original().get(i);
            }
            return i < finished.gems().size() ? finished.gems().get(i) : null;
        }
        // An unfinished piece takes stones from the State socket stacks. An index past the array,
        // or a stack without cut-gem data, gives no stone.
        return i < s.sockets().length ? CutGemItem.data(s.sockets()[i]).orElse(null) : null;
    }

    private static void stone(Geo geo, DesignLayout.Socket socket, GemData data,
                              JewelryDefinitions defs,
                              @Nullable SettingSim sim, int socketIndex) {
        CutDefinition cut = defs.cut(data.cut());
        // Without a cut definition, the stone falls back to a round profile and 6 facets.
        GemGeometry.Profile profile = cut != null
                ? GemGeometry.Profile.of(cut.visualProfile()) : GemGeometry.Profile.ROUND;
        // A chip from the live setting sim draws the stone one damage step worse than its stored
        // damage.
        GemDamage damage = sim != null && socketIndex < sim.params().sockets()
                && sim.chipped(socketIndex) ? data.damage().worse() : data.damage();
        // The seed comes from the gem id and the bit pattern of originalSize, so the same stone
        // gets identical geometry every frame and in looseStone.
        Polyhedron shape = GemGeometry.finished(profile,
                data.gem().hashCode() * 31L + Float.floatToIntBits(data.originalSize()),
                cut != null ? cut.facets() : 6, GemRenderer.damageMask(damage));
        GemDefinition gem = defs.gemOrGeneric(data.gem());
        float tilt = 0;
        if (sim != null && socketIndex < sim.params().sockets()) {
            float seat = sim.seat(socketIndex);
            boolean held = !sim.untouched(socketIndex);
            // A stone not yet worked on that sits partly seated leans by (1 - seat) * 28 degrees;
            // seat 0.5 gives 14. Once worked, the lean is (1 - alignment) * 12 degrees. With no
            // sim, or an untouched stone with seat 0, it stays flat.
            if (!held && seat > 0) {
                tilt = (1 - seat) * 28;
            } else if (held) {
                tilt = (1 - sim.alignment(socketIndex)) * 12;
            }
        }
        geo.pose().m_85836_();
        geo.pose().m_252880_(socket.x(), socket.y(), 0.05f);
        // Socket turn is in radians.
        geo.pose().m_252781_(Axis.f_252403_.m_252961_(socket.turn()));
        geo.pose().m_252781_(Axis.f_252529_.m_252977_(90 + tilt));
        // Dividing by 1.05 keeps the stone slightly inside the socket radius.
        GemRenderer.draw(geo, shape, socket.radius() / 1.05f,
                JewelryColors.gemBody(defs, data), gem.opaque(),
                profile == GemGeometry.Profile.CABOCHON, data.cutQuality(),
                GemRenderer.damage(damage));
        geo.pose().m_85849_();
    }

    private static void tray(Geo geo, State s, JewelryDefinitions defs) {
        geo.texture(WOOD);
        geo.box(10.2f, 14.0f, 0.8f, 15.4f, 14.3f, 4.4f, -1);
        // Every slot gets its felt pad, even when empty or when its stone is lifted.
        for (int i = 0; i < s.tray().length; ++i) {
            Vector3f at = tray(i);
            geo.texture(FELT);
            geo.box(at.x - 0.5f, 14.25f, at.z - 0.5f, at.x + 0.5f, 14.32f, at.z + 0.5f,
                    -1);
            // While tweezers hold this slot's stone, held draws it at the tool tip, so it is
            // skipped here to avoid drawing it twice.
            if (i == s.heldTray() && s.tool() == Tool.TWEEZERS) {
                continue;
            }
            GemData data = CutGemItem.data(s.tray()[i]).orElse(null);
            if (data != null) {
                // The stone floats 0.55 above the slot point at half size. add changes the fresh
                // vector from tray in place.
                looseStone(geo, at.add(0, 0.55f, 0), data, defs, 0.5f, 0);
            }
        }
        geo.plain();
    }

    /**
     * Uses the same shape seed and fallbacks as stone, but with the stored damage only, since a
     * loose stone has no setting sim.
     */
    static void looseStone(Geo geo, Vector3f at, GemData data,
                           JewelryDefinitions defs, float size, float turn) {
        CutDefinition cut = defs.cut(data.cut());
        GemGeometry.Profile profile = cut != null
                ? GemGeometry.Profile.of(cut.visualProfile()) : GemGeometry.Profile.ROUND;
        Polyhedron shape = GemGeometry.finished(profile,
                data.gem().hashCode() * 31L + Float.floatToIntBits(data.originalSize()),
                cut != null ? cut.facets() : 6, GemRenderer.damageMask(data.damage()));
        GemDefinition gem = defs.gemOrGeneric(data.gem());
        geo.pose().m_85836_();
        geo.pose().m_252880_(at.x, at.y, at.z);
        // Turn is in radians.
        geo.pose().m_252781_(Axis.f_252436_.m_252961_(turn));
        GemRenderer.draw(geo, shape, size, JewelryColors.gemBody(defs, data), gem.opaque(),
                profile == GemGeometry.Profile.CABOCHON, data.cutQuality(),
                GemRenderer.damage(data.damage()));
        geo.pose().m_85849_();
    }

    private static void supplies(Geo geo, State s) {
        for (int i = 0; i < s.supplies().length; ++i) {
            Vector3f at = supply(i);
            ItemStack stack = s.supplies()[i];
            geo.glass();
            // Each supply jar is a translucent glass cylinder 1.3 tall, topped with an opaque
            // stopper disc.
            geo.ring(at.x, at.z, 0.55f, 0.55f, 14.0f, 15.3f, 12, 0x60D8E8F0, false);
            geo.plain();
            geo.cylinder(at.x, at.z, 0.58f, 15.30f, 15.55f, 12, 0xFF8A6A48);
        }
    }

    private static void drawer(Geo geo, float open) {
        // Frame pieces stay fixed; only the tray parts shift by dz, which is 0 when fully open and
        // 2.4 when shut.
        float dz = (1 - open) * DRAWER_TRAVEL;
        geo.texture(WOOD);
        geo.box(4.95f, 14.0f, 3.4f, 5.15f, 14.9f, 6.5f, 0xFFB89A7A);
        geo.box(9.85f, 14.0f, 3.4f, 10.05f, 14.9f, 6.5f, 0xFFB89A7A);
        geo.box(5.15f, 14.0f, 6.3f, 9.85f, 14.9f, 6.5f, 0xFFB89A7A);
        geo.box(4.95f, 14.75f, 3.4f, 10.05f, 14.9f, 6.5f, 0xFFC8AA88);
        geo.box(5.15f, 14.0f, 1.0f + dz, 9.85f, 14.1f, 3.6f + dz, 0xFFA08262);
        geo.box(5.15f, 14.1f, 1.2f + dz, 5.25f, 14.55f, 3.6f + dz, 0xFFA08262);
        geo.box(9.75f, 14.1f, 1.2f + dz, 9.85f, 14.55f, 3.6f + dz, 0xFFA08262);
        geo.box(5.25f, 14.1f, 3.5f + dz, 9.75f, 14.55f, 3.6f + dz, 0xFFA08262);
        geo.box(7.45f, 14.1f, 1.2f + dz, 7.55f, 14.4f, 3.5f + dz, 0xFFA08262);
        geo.box(5.15f, 14.0f, 1.0f + dz, 9.85f, 14.72f, 1.2f + dz, 0xFFC8AA88);
        geo.texture(FELT);
        // Two felt compartments fill the tray on either side of the centre divider at x 7.45 to
        // 7.55.
        geo.box(5.25f, 14.1f, 1.2f + dz, 7.45f, 14.12f, 3.5f + dz, -1);
        geo.box(7.55f, 14.1f, 1.2f + dz, 9.75f, 14.12f, 3.5f + dz, -1);
        geo.texture(BRASS);
        Vector3f pull = drawerHandle(open);
        geo.centred(pull.x, pull.y, pull.z, 0.55f, 0.09f, 0.1f, 0xFFE8D4A8);
        geo.plain();
    }

    private static void lamp(Geo geo) {
        geo.texture(BRASS);
        geo.cylinder(14.6f, 14.0f, 0.75f, 14.0f, 14.25f, 12, 0xFFC8B088);
        geo.rod(new Vector3f(14.6f, 14.25f, 14.0f), new Vector3f(14.6f, 20.2f, 14.0f),
                0.12f, -1);
        geo.rod(new Vector3f(14.6f, 20.2f, 14.0f),
                new Vector3f(LAMP_HEAD.x, LAMP_HEAD.y + 0.5f, LAMP_HEAD.z),
                0.10f, -1);
        geo.cylinder(LAMP_HEAD.x, LAMP_HEAD.z, 0.65f, LAMP_HEAD.y, LAMP_HEAD.y + 0.6f,
                12, 0xFF6A7A52);
        // The inner lit disc is drawn untextured, 0.02 below the shade, so it shows as a plain
        // glowing face.
        geo.plain();
        geo.cylinder(LAMP_HEAD.x, LAMP_HEAD.z, 0.40f, LAMP_HEAD.y - 0.02f, LAMP_HEAD.y,
                12, 0xFFFFF2C8);
    }

    private static void dock(Geo geo, State s) {
        geo.texture(LEATHER);
        geo.box(DOCK.x - 1.2f, 14.0f, DOCK.z - 1.6f, DOCK.x + 1.2f, 14.15f, DOCK.z + 1.6f,
                -1);
        // Pliers rest on the dock only while a pliers stack is docked and they are not in hand.
        if (!s.dock().m_41619_() && s.tool() != Tool.PLIERS) {
            Tools.pliers(geo, new Vector3f(DOCK.x, 14.4f, DOCK.z),
                    new Vector3f(0, 0, 1), 0.3f, isFine(s.dock()));
        }
    }

    /**
     * The pliers variant is chosen by whether the item's registry path starts with "fine"; the
     * result only changes how Tools.pliers draws them.
     */
    static boolean isFine(ItemStack pliers) {
        return ForgeRegistries.ITEMS.getKey(pliers.m_41720_())
                .m_135815_().startsWith("fine");
    }

    private static void rack(Geo geo, State s) {
        geo.texture(WOOD);
        geo.box(3.0f, 14.0f, 12.6f, 13.2f, 14.4f, 14.8f, -1);
        // Only these four tools have rack slots; the cloth rests on the rack top without a slot.
        for (Tool tool : new Tool[]{Tool.TWEEZERS, Tool.PUSHER, Tool.BURNISHER, Tool.BRUSH}) {
            Vector3f rest = tool.rest();
            geo.texture(FELT);
            geo.box(rest.x - 0.42f, 14.405f, 12.65f, rest.x + 0.42f, 14.43f, 14.7f, 0xFFBCC8B8);
            geo.texture(BRASS);
            geo.box(rest.x - 0.44f, 14.40f, 14.65f, rest.x + 0.44f, 14.55f, 14.78f, 0xFFD8C6A5);
        }
        for (Tool tool : new Tool[]{Tool.TWEEZERS, Tool.PUSHER, Tool.BURNISHER,
                Tool.BRUSH, Tool.CLOTH}) {
            // Whichever tool is in hand is drawn by held instead, so its rest spot is left empty.
            if (tool != s.tool()) {
                Tools.resting(geo, tool, tool.rest());
            }
        }
        geo.plain();
    }

    private static void folio(Geo geo) {
        geo.texture(LEATHER);
        geo.box(FOLIO.x - 1.5f, 14.0f, FOLIO.z - 2.0f, FOLIO.x + 1.5f, 14.5f, FOLIO.z + 2.0f,
                0xFF8A4A2A);
        geo.plain();
        geo.box(FOLIO.x - 1.35f, 14.1f, FOLIO.z - 1.85f, FOLIO.x + 1.3f, 14.45f, FOLIO.z + 1.85f,
                0xFFF0E6D0);
        geo.texture(BRASS);
        geo.box(FOLIO.x - 1.55f, 14.15f, FOLIO.z - 0.25f, FOLIO.x - 1.3f, 14.35f, FOLIO.z + 0.25f,
                -1);
        geo.plain();
    }

    private static void pouch(Geo geo, State s) {
        geo.texture(LEATHER);
        // The pouch bulges to full height while the work is irreversible; otherwise it stands at
        // 0.6 of that, 0.84 tall. The dark flap always sits on its top.
        float full = s.work() != null && s.work().irreversible() ? 1 : 0.6f;
        geo.box(POUCH.x - 0.9f, 14.0f, POUCH.z - 0.7f,
                POUCH.x + 0.9f, 14.0f + 1.4f * full, POUCH.z + 0.7f, -1);
        geo.plain();
        geo.box(POUCH.x - 0.95f, 14.0f + 1.4f * full, POUCH.z - 0.2f,
                POUCH.x + 0.95f, 14.1f + 1.4f * full, POUCH.z + 0.2f, 0xFF3A2A1A);
    }

    private static void held(Geo geo, State s, JewelryDefinitions defs) {
        // Nothing is drawn in hand without both a tool and its position.
        if (s.tool() == Tool.NONE || s.toolAt() == null) {
            return;
        }
        Vector3f at = s.toolAt();
        Vector3f back = Hands.toolBack(-1.4f, 1.1f, -1.6f);
        switch (s.tool()) {
            case TWEEZERS -> {
                // The tweezer jaws close to 0.35 while a tray stone is held, otherwise 0.55.
                Tools.tweezers(geo, at, back, s.heldTray() >= 0 ? 0.35f : 0.55f);
                if (s.heldTray() >= 0 && s.heldTray() < s.tray().length) {
                    GemData data = CutGemItem.data(s.tray()[s.heldTray()]).orElse(null);
                    if (data != null) {
                        geo.pose().m_85836_();
                        // The held stone hangs 0.35 below the tip, tipped by -75 degrees and spun
                        // by heldTurn around its own axis.
                        geo.pose().m_252880_(at.x, at.y - 0.35f, at.z);
                        geo.pose().m_252781_(Axis.f_252529_.m_252977_(-75));
                        looseStone(geo, new Vector3f(), data, defs, 0.5f, s.heldTurn());
                        geo.pose().m_85849_();
                    }
                }
            }
            // The jaw opening shrinks with travel and narrows further on contact. travel 0 with no
            // contact gives 1.0, travel 0.5 with contact gives 0.3 + 0.7 * 0.5 * 0.6 = 0.51, and
            // travel 1 gives 0.3.
            case PLIERS -> Tools.pliers(geo, at, back,
                    0.3f + 0.7f * (1 - s.travel()) * (s.contact() ? 0.6f : 1),
                    isFine(s.dock()));
            case PUSHER -> Tools.pusher(geo, at, back);
            case BURNISHER -> Tools.burnisher(geo, at, back);
            case BRUSH -> Tools.brush(geo, at, back, s.contact());
            case CLOTH -> Tools.cloth(geo, at, s.contact());
            default -> {
            }
        }
        if (s.hands()) {
            // The hand grips 2.2 units back along the tool, but only 0.4 for the cloth, which has
            // no handle.
            Hands.hold(geo, new Vector3f(at).add(
                    new Vector3f(back).mul(s.tool() == Tool.CLOTH ? 0.4f : 2.2f)), back, true);
        }
        if (s.guide() != null) {
            geo.glass();
            Vector3f g = s.guide();
            int c = s.highContrast() ? 0xC0FFFF00 : 0x90F4D27A;
            geo.pose().m_85836_();
            geo.pose().m_252880_(g.x, g.y, g.z);
            // Lays the guide ring flat on the bench plane before drawing it as a thin glass band
            // 0.9 in radius.
            geo.pose().m_252781_(Axis.f_252529_.m_252977_(-90));
            geo.ring(0, 0, 0.9f, 0.9f, -0.03f, 0.03f, 20, c, false);
            geo.pose().m_85849_();
            geo.plain();
        }
    }

    /**
     * Outlines a drop target in glass. Any group name other than tray, supply or dock outlines the
     * clamp area.
     */
    public static void placeHint(Geo geo, String group, int index, int argb) {
        geo.glass();
        switch (group) {
            case "tray" -> {
                Vector3f at = tray(index);
                outline(geo, at.x - 0.56f, at.z - 0.56f, at.x + 0.56f, at.z + 0.56f,
                        14.33f, 0.08f, argb);
            }
            case "supply" -> {
                Vector3f at = supply(index);
                geo.annulus(at.x, at.z, 0.60f, 0.67f, 15.57f, 16, argb);
            }
            case "dock" -> outline(geo, DOCK.x - 1.3f, DOCK.z - 1.7f, DOCK.x + 1.3f, DOCK.z + 1.7f,
                    14.16f, 0.12f, argb);
            default -> outline(geo, 6.4f, 7.35f, 9.6f, 8.75f,
                    14.66f, 0.12f, argb);
        }
        geo.plain();
    }

    private static void outline(Geo geo, float x0, float z0, float x1, float z1,
                                float y, float width, int argb) {
        // Four strips of thickness 0.04 run inside the rectangle edge. The two side strips are
        // shortened by width at each end, so the corners do not overlap and double the translucent
        // colour.
        float y1 = y + 0.04f;
        geo.box(x0, y, z0, x1, y1, z0 + width, argb);
        geo.box(x0, y, z1 - width, x1, y1, z1, argb);
        geo.box(x0, y, z0 + width, x0 + width, y1, z1 - width, argb);
        geo.box(x1 - width, y, z0 + width, x1, y1, z1 - width, argb);
    }
}
