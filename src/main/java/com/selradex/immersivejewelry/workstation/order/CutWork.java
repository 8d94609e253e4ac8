/*
 * Represents one lapidary cutting order and keeps it on the stone's item stack under the Work key
 * inside the mod's root tag. The public constructor starts a fresh facet simulation from the given
 * parameters. The private constructor lets load restore a saved simulation, revision and lap-wear
 * flag. of, present, writeTo and clear read, test, write and remove that entry. After a simulation
 * change, writeTo must be called again, or the stack keeps the older state.
 */
package com.selradex.immersivejewelry.workstation.order;

import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.workstation.sim.FacetParams;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * One cutting order on a stone. Its parameters are fixed; only the facet
 * simulation state advances.
 */
public final class CutWork {
    /** NBT key on the rough gem's root tag. */
    public static final String KEY = "Work";

    /**
     * load accepts only schemas from 1 up to this value.
     */
    public static final int SCHEMA = 1;
    private final long id;
    private final ResourceLocation cut;
    private final boolean recut;
    private final long seed;
    private final FacetParams params;
    /**
     * Not final, because restore can swap in a different simulation state.
     */
    private FacetSim sim;

    /** Bumped once per content change. */
    private int revision;

    /** True once the lap wear has been charged. */
    private boolean lapWorn;

    public CutWork(final long id, final ResourceLocation cut, final boolean recut,
                   final long seed, final FacetParams params) {
        // A new order starts with a fresh simulation, revision 0 and no lap wear charged.
        this(id, cut, recut, seed, params, new FacetSim(params), 0, false);
    }

    private CutWork(final long id, final ResourceLocation cut, final boolean recut,
                    final long seed, final FacetParams params, final FacetSim sim,
                    final int revision, final boolean lapWorn) {
        this.id = id;
        this.cut = cut;
        this.recut = recut;
        this.seed = seed;
        this.params = params;
        this.sim = sim;
        this.revision = revision;
        this.lapWorn = lapWorn;
    }

    public long id() { return id; }

    public ResourceLocation cut() { return cut; }

    public boolean recut() { return recut; }

    public long seed() { return seed; }

    public FacetParams params() { return params; }

    public FacetSim sim() { return sim; }

    public int revision() { return revision; }

    public boolean lapWorn() { return lapWorn; }

    /** True once the simulation has touched the stone. */
    public boolean started() { return sim.touched(); }

    public void markLapWorn() { lapWorn = true; }

    public void bump() { revision++; }

    /**
     * The parameters are unchanged; only the simulation reference is replaced.
     */
    public void restore(final FacetSim state) { sim = state; }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        tag.m_128405_("Schema", SCHEMA);
        tag.m_128405_("Sim", 1);
        tag.m_128356_("Id", id);
        tag.m_128359_("Cut", cut.toString());
        if (recut) tag.m_128379_("Recut", true);
        tag.m_128356_("Seed", seed);
        tag.m_128365_("Params", params.save());
        tag.m_128365_("State", sim.save());
        tag.m_128405_("Revision", revision);
        if (lapWorn) tag.m_128379_("LapWorn", true);
        return tag;
    }

    /**
     * Reads a saved order; an unknown schema or an invalid cut id yields
     * nothing.
     */
    public static Optional<CutWork> load(@Nullable final CompoundTag tag) {
        // 8 is the string tag type
        if (tag == null || !tag.m_128425_("Cut", 8)) return Optional.empty();
        // A missing Schema reads as 0, so it is rejected just like a schema newer than SCHEMA.
        if (tag.m_128451_("Schema") > SCHEMA || tag.m_128451_("Schema") < 1) return Optional.empty();
        final ResourceLocation cut = ResourceLocation.m_135820_(tag.m_128461_("Cut"));
        if (cut == null) return Optional.empty();

        // The parameters are loaded first because FacetSim.load needs them to rebuild the state.
        final FacetParams params = FacetParams.load(tag.m_128469_("Params"));
        final FacetSim sim = FacetSim.load(params, tag.m_128469_("State"));
        // A negative revision is clamped to 0. Recut and LapWorn read as false when absent, which
        // matches save writing them only when true.
        return Optional.of(new CutWork(tag.m_128454_("Id"), cut, tag.m_128471_("Recut"),
                tag.m_128454_("Seed"), params, sim, Math.max(0, tag.m_128451_("Revision")),
                tag.m_128471_("LapWorn")));
    }

    public static Optional<CutWork> of(final ItemStack stone) {
        // A stack with no root, or with no compound under KEY, has no order.
        final CompoundTag root = JewelryNbt.root(stone);
        // 10 is the compound tag type
        return root != null && root.m_128425_(KEY, 10)
                ? load(root.m_128469_(KEY))
                : Optional.empty();
    }

    /**
     * Checks only that a compound exists under the key. It can return true for an entry that of()
     * would still fail to load.
     */
    public static boolean present(final ItemStack stone) {
        final CompoundTag root = JewelryNbt.root(stone);
        return root != null && root.m_128425_(KEY, 10);
    }

    public void writeTo(final ItemStack stone) {
        final CompoundTag root = JewelryNbt.root(stone);
        if (root == null) return;
        // Replaces the whole entry with the current save, then stores the root back under the
        // stack's immersive_jewelry tag. When the root is null, nothing is written.
        root.m_128365_(KEY, save());
        stone.m_41784_().m_128365_("immersive_jewelry", root);
    }

    public static void clear(final ItemStack stone) {
        final CompoundTag root = JewelryNbt.root(stone);
        // Only a stack that actually carries an order is touched. The root is stored back so the
        // removal applies to the stack.
        if (root != null && root.m_128441_(KEY)) {
            root.m_128473_(KEY);
            stone.m_41784_().m_128365_("immersive_jewelry", root);
        }
    }
}
