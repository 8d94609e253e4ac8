/*
 * Holds one bench order's progress across the PLAN, SETTING and FINISHING stages and converts it
 * to and from NBT. The constructor picks the starting stage from the order kind. After that,
 * callers move the order forward through setters and one-way mark methods, and irreversible()
 * combines those flags into a single test. The session manager's neutral step reads the setting
 * and surface simulations held here. save writes the mandatory keys plus whichever optional values
 * are set; load reverses this, and copy() chains the two together.
 */
package com.selradex.immersivejewelry.workstation.order;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.workstation.sim.SettingParams;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One bench order in progress: its stage, the chosen design and finish, and
 * the setting and surface simulations.
 */
public final class BenchWork {
    /**
     * Written by save. load rejects any schema below 1 or above this value, so a tag from a newer
     * schema loads as empty.
     */
    public static final int SCHEMA = 1;

    /** What the player ordered. The kind decides the starting stage. */
    public enum Kind {
        ASSEMBLE, RETIGHTEN, REMOVE, REPAIR, REFINISH;
        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The current phase of the work. */
    public enum Stage { PLAN, SETTING, FINISHING }

    private final long id;
    private final Kind kind;
    private final long seed;
    /**
     * Starts from the kind, but setStage and load can overwrite it with any stage.
     */
    private Stage stage;

    @Nullable private ResourceLocation design;
    @Nullable private ResourceLocation finish;
    /** Bumped once per content change. */
    private int revision;
    /**
     * One-way flag: commit() and load are the only writers, and nothing in this class sets it back
     * to false.
     */
    private boolean committed;
    @Nullable private SettingSim setting;
    @Nullable private SurfaceSim surface;
    /**
     * Each of these three charge flags is only ever set to true here and is saved only when true.
     */
    private boolean finishPaid;
    private boolean repairPaid;
    private boolean pliersCharged;
    /** Retighten baseline; saved only for retighten orders. */
    private float priorSetting;
    private float baseline;
    /** Bit mask of sockets whose stones were lifted. */
    private int lifted;

    /** Gems recorded for the order, at most eight. */
    private final List<GemData> original = new ArrayList<>();
    private boolean finalized;

    public BenchWork(final long id, final Kind kind, final long seed) {
        this.id = id;
        this.kind = kind;
        this.seed = seed;
        // The switch is exhaustive over all five kinds. ASSEMBLE starts at PLAN, RETIGHTEN and
        // REMOVE go straight to SETTING, and REPAIR and REFINISH go straight to FINISHING.
        this.stage = switch (kind) {
            case ASSEMBLE -> Stage.PLAN;
            case RETIGHTEN, REMOVE -> Stage.SETTING;
            case REPAIR, REFINISH -> Stage.FINISHING;
        };
    }

    public long id() { return id; }

    public Kind kind() { return kind; }

    public long seed() { return seed; }

    public Stage stage() { return stage; }

    @Nullable
    public ResourceLocation design() { return design; }

    @Nullable
    public ResourceLocation finish() { return finish; }

    public int revision() { return revision; }

    public boolean committed() { return committed; }

    @Nullable
    public SettingSim setting() { return setting; }

    @Nullable
    public SurfaceSim surface() { return surface; }

    public boolean finishPaid() { return finishPaid; }

    public boolean repairPaid() { return repairPaid; }

    public boolean pliersCharged() { return pliersCharged; }

    public float priorSetting() { return priorSetting; }

    public float baseline() { return baseline; }

    public boolean finalized() { return finalized; }

    public List<GemData> original() {
        // Returns an unmodifiable snapshot. Callers cannot change the recorded gems except through
        // setOriginal.
        return List.copyOf(original);
    }

    /**
     * Tests bit number socket of the mask. For example, lifted = 0b101 reports sockets 0 and 2 as
     * lifted and socket 1 as not.
     */
    public boolean lifted(final int socket) { return (lifted & (1 << socket)) != 0; }

    /**
     * Counts the set bits, so 0b101 gives 2.
     */
    public int liftedCount() { return Integer.bitCount(lifted); }

    public void setDesign(@Nullable final ResourceLocation value) { design = value; }

    public void setFinish(@Nullable final ResourceLocation value) { finish = value; }

    public void setStage(final Stage value) { stage = value; }

    public void commit() { committed = true; }

    public void setSetting(@Nullable final SettingSim value) { setting = value; }

    public void setSurface(@Nullable final SurfaceSim value) { surface = value; }

    public void markFinishPaid() { finishPaid = true; }

    public void markRepairPaid() { repairPaid = true; }

    public void markPliersCharged() { pliersCharged = true; }

    /**
     * The OR makes marking the same socket twice a no-op.
     */
    public void markLifted(final int socket) { lifted |= 1 << socket; }

    public void markFinalized() { finalized = true; }

    public void setRetightenBaseline(final float prior, final float base) {
        priorSetting = prior;
        baseline = base;
    }

    public void setOriginal(final List<GemData> gems) {
        original.clear();
        // Clearing first means this replaces the list rather than appending to it. The gems are
        // copied into this object's own list, truncated to MAX_GEMS, so later changes to the
        // argument do not reach it.
        original.addAll(gems.subList(0, Math.min(gems.size(), JewelryData.MAX_GEMS)));
    }

    /**
     * Changes nothing but the counter. Callers call it once per content change.
     */
    public void bump() { revision++; }

    /**
     * True once the order was committed, a payment was taken, the surface work
     * started or a stone was lifted.
     */
    public boolean irreversible() {
        // Any one of these conditions is enough. For example, an uncommitted order with only
        // socket 3 lifted is still irreversible.
        return committed || finishPaid || repairPaid
                || (surface != null && surface.started()) || lifted != 0;
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        // Schema, Id, Kind, Stage, Seed and Revision are always written. Every other key is
        // written only when set, and load treats a missing key as false, zero or null.
        tag.m_128405_("Schema", SCHEMA);
        tag.m_128356_("Id", id);
        tag.m_128359_("Kind", kind.name());
        tag.m_128359_("Stage", stage.name());
        tag.m_128356_("Seed", seed);

        if (design != null) tag.m_128359_("Design", design.toString());
        if (finish != null) tag.m_128359_("Finish", finish.toString());
        tag.m_128405_("Revision", revision);
        if (committed) tag.m_128379_("Committed", true);
        // Each simulation is stored as its parameters plus its state, because loading rebuilds the
        // parameters first and passes them to the simulation loader.
        if (setting != null) {
            final CompoundTag s = new CompoundTag();
            s.m_128365_("Params", setting.params().save());
            s.m_128365_("State", setting.save());
            tag.m_128365_("Setting", s);
        }
        if (surface != null) {
            final CompoundTag s = new CompoundTag();
            s.m_128365_("Params", surface.params().save());
            s.m_128365_("State", surface.save());
            tag.m_128365_("Surface", s);
        }
        if (finishPaid) tag.m_128379_("FinishPaid", true);
        if (repairPaid) tag.m_128379_("RepairPaid", true);
        if (pliersCharged) tag.m_128379_("PliersCharged", true);
        // The baseline pair is stored only for RETIGHTEN orders. For other kinds both fields read
        // back as 0 from the missing keys.
        if (kind == Kind.RETIGHTEN) {
            tag.m_128350_("PriorSetting", priorSetting);
            tag.m_128350_("Baseline", baseline);
        }
        if (lifted != 0) tag.m_128405_("Lifted", lifted);
        if (!original.isEmpty()) {
            final ListTag list = new ListTag();
            for (final var gem : original) list.add(gem.save());
            tag.m_128365_("Original", list);
        }
        if (finalized) tag.m_128379_("Finalized", true);
        return tag;
    }

    public static Optional<BenchWork> load(@Nullable final CompoundTag tag) {
        // 8 is the string tag type, 9 a list, 10 a compound
        if (tag == null || !tag.m_128425_("Kind", 8)) return Optional.empty();
        final int schema = tag.m_128451_("Schema");
        // A tag without Schema reads as 0 and is rejected along with unknown newer schemas.
        if (schema < 1 || schema > SCHEMA) return Optional.empty();

        final Kind kind;
        final Stage stage;
        // An unknown or missing Kind or Stage name makes valueOf throw. The whole order then loads
        // as empty instead of failing.
        try {
            kind = Kind.valueOf(tag.m_128461_("Kind"));
            stage = Stage.valueOf(tag.m_128461_("Stage"));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }

        final BenchWork work = new BenchWork(tag.m_128454_("Id"), kind, tag.m_128454_("Seed"));
        // The constructor derived a stage from the kind; the saved stage replaces it here.
        work.stage = stage;
        work.design = tag.m_128425_("Design", 8)
                ? ResourceLocation.m_135820_(tag.m_128461_("Design")) : null;
        work.finish = tag.m_128425_("Finish", 8)
                ? ResourceLocation.m_135820_(tag.m_128461_("Finish")) : null;
        // Clamped so that a corrupt negative revision becomes 0.
        work.revision = Math.max(0, tag.m_128451_("Revision"));
        work.committed = tag.m_128471_("Committed");

        if (tag.m_128425_("Setting", 10)) {
            final CompoundTag s = tag.m_128469_("Setting");
            work.setting = SettingSim.load(SettingParams.load(s.m_128469_("Params")), s.m_128469_("State"));
        }
        if (tag.m_128425_("Surface", 10)) {
            final CompoundTag s = tag.m_128469_("Surface");
            work.surface = SurfaceSim.load(SurfaceParams.load(s.m_128469_("Params")), s.m_128469_("State"));
        }
        work.finishPaid = tag.m_128471_("FinishPaid");
        work.repairPaid = tag.m_128471_("RepairPaid");
        work.pliersCharged = tag.m_128471_("PliersCharged");
        work.priorSetting = tag.m_128457_("PriorSetting");
        work.baseline = tag.m_128457_("Baseline");
        // Only sockets 0 to 7 survive. For example, a saved mask of 0x1FF loads as 0xFF.
        work.lifted = tag.m_128451_("Lifted") & 0xFF;
        if (tag.m_128425_("Original", 9)) {
            // Only compound entries are read, reading stops once MAX_GEMS gems are held, and an
            // entry GemData.load rejects is skipped instead of dropping the order.
            for (final Tag t : tag.m_128437_("Original", 10)) {
                if (work.original.size() >= JewelryData.MAX_GEMS) break;
                GemData.load((CompoundTag) t).ifPresent(work.original::add);
            }
        }
        work.finalized = tag.m_128471_("Finalized");
        return Optional.of(work);
    }

    /** A deep copy made through the saved form. */
    public BenchWork copy() {
        // orElseThrow cannot fire here, because save always writes a valid schema and valid Kind
        // and Stage names.
        return load(save()).orElseThrow();
    }
}
