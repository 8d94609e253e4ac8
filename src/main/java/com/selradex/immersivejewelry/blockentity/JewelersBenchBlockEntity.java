package com.selradex.immersivejewelry.blockentity;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.UnfinishedJewelryItem;
import com.selradex.immersivejewelry.registry.ModBlockEntities;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Jeweler's Bench. It holds the clamp ({@link #clamp()}), the eight sockets
 * ({@link #socket(int)}), the gem tray and the supplies ({@link #tray(int)}/{@link #supply(int)}),
 * the dock ({@link #dock()}), the staging drawer row ({@link #staged(int)}) and the current
 * {@link #work() work}. Committed work packs into an
 * {@link com.selradex.immersivejewelry.item.UnfinishedJewelryItem} ({@link #pack()}) and is reopened
 * with {@link #unpack(ItemStack)}.
 *
 * <p>Every slot has a generation counter that is bumped whenever the slot is set, so client UIs can
 * re-render an entry only when it actually changed.
 */
public class JewelersBenchBlockEntity extends StationBlockEntity {

    /** Save format version; older saves without a clamp are read by {@link #loadLegacy}. */
    public static final int FORMAT = 2;

    public static final int SOCKETS = 8;
    public static final int TRAY = 8;
    public static final int SUPPLIES = 3;
    public static final int STAGING = 4;

    /** Base index of each slot group in the generation counters; index 0 is the clamp. */
    protected static final int GEN_SOCKET = 1;
    /**
     * The layout is clamp 0, sockets 1-8, tray 9-16, supplies 17-19, dock 20 and staging 21-24, so
     * GENS is 25.
     */
    protected static final int GEN_TRAY = GEN_SOCKET + SOCKETS;
    protected static final int GEN_SUPPLY = GEN_TRAY + TRAY;
    protected static final int GEN_DOCK = GEN_SUPPLY + SUPPLIES;
    protected static final int GEN_STAGING = GEN_DOCK + 1;
    protected static final int GENS = GEN_STAGING + STAGING;

    private ItemStack clamp = ItemStack.f_41583_;
    private final ItemStack[] sockets = filled(SOCKETS);
    private final ItemStack[] tray = filled(TRAY);
    private final ItemStack[] supplies = filled(SUPPLIES);
    private ItemStack dock = ItemStack.f_41583_;
    private final ItemStack[] staging = filled(STAGING);
    private final StagingDrawer.Pose[] stagedPoses = new StagingDrawer.Pose[STAGING];
    private boolean drawerOpen;

    private final int[] generations = new int[GENS];

    /** The loaded work, {@code null} when there is none or it could not be read. */
    @Nullable
    private BenchWork work;
    /** Work this build cannot read, kept verbatim rather than discarded. */
    @Nullable
    private CompoundTag unreadableWork;

    /** Items waiting to be spilled; drained by {@link #serverTick}. */
    private final List<ItemStack> overflow = new ArrayList<>();

    public JewelersBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.JEWELERS_BENCH.get(), pos, state);
    }

    private static ItemStack[] filled(final int size) {
        final ItemStack[] out = new ItemStack[size];
        Arrays.fill(out, ItemStack.f_41583_);
        return out;
    }

    /* ----------------------------------------------
     * Slot access
     * ---------------------------------------------- */

    public ItemStack clamp() {
        return clamp;
    }

    public ItemStack socket(final int i) {
        return i < 0 || i >= SOCKETS ? ItemStack.f_41583_ : sockets[i];
    }

    public ItemStack tray(final int i) {
        return i < 0 || i >= TRAY ? ItemStack.f_41583_ : tray[i];
    }

    public ItemStack supply(final int i) {
        return i < 0 || i >= SUPPLIES ? ItemStack.f_41583_ : supplies[i];
    }

    public ItemStack dock() {
        return dock;
    }

    public ItemStack staged(final int i) {
        return i < 0 || i >= STAGING ? ItemStack.f_41583_ : staging[i];
    }

    /** The pose a staged slot renders with; a slot without one gets a computed drawer spot. */
    public StagingDrawer.Pose stagedPose(final int i) {
        final var stored = i >= 0 && i < STAGING ? stagedPoses[i] : null;
        // A negative index gets no stored pose and computes its spot as slot 0.
        return stored != null ? stored : StagingDrawer.spot(stagedPoses, Math.max(0, i));
    }

    /** A copy of the full drawer layout. */
    public StagingDrawer.Pose[] stagedPoses() {
        return stagedPoses.clone();
    }

    public boolean drawerOpen() {
        return drawerOpen;
    }

    @Nullable
    public BenchWork work() {
        return work;
    }

    /** True when the bench holds work this build could not read. */
    public boolean hasUnreadableWork() {
        return unreadableWork != null;
    }

    /**
     * The clamp keeps a one-item copy. Generation index 0 belongs to the clamp.
     */
    public void setClamp(final ItemStack stack) {
        this.clamp = one(stack);
        generations[0]++;
        sync();
    }

    public void setSocket(final int i, final ItemStack stack) {
        // There is no bounds check here, so i must be within 0..SOCKETS-1. Only one item of the
        // stack is seated.
        this.sockets[i] = one(stack);
        generations[GEN_SOCKET + i]++;
        sync();
    }

    public void setTray(final int i, final ItemStack stack) {
        // Tray and supplies store the whole stack as given, not a one-item copy as clamp, sockets
        // and dock do.
        this.tray[i] = stack.m_41619_() ? ItemStack.f_41583_ : stack;
        generations[GEN_TRAY + i]++;
        sync();
    }

    public void setSupply(final int i, final ItemStack stack) {
        this.supplies[i] = stack.m_41619_() ? ItemStack.f_41583_ : stack;
        generations[GEN_SUPPLY + i]++;
        sync();
    }

    public void setDock(final ItemStack stack) {
        this.dock = one(stack);
        generations[GEN_DOCK]++;
        sync();
    }

    /** Restaging the same item keeps the slot's pose; anything else gets a fresh drawer spot. */
    public void setStaged(final int i, final ItemStack stack) {
        // The slot keeps its pose only when the same item is staged again. Emptying a slot never
        // keeps one.
        final boolean keepsPose = !stack.m_41619_() && ItemStack.m_150942_(staging[i], stack);
        setStaged(i, stack, keepsPose ? stagedPoses[i] : null);
    }

    /** Stages a stack with the given pose, or a computed drawer spot when none is given. */
    public void setStaged(final int i, final ItemStack stack,
                          @Nullable final StagingDrawer.Pose pose) {
        this.staging[i] = stack.m_41619_() ? ItemStack.f_41583_ : stack;
        // The old pose is cleared before spot() runs, so the new spot is computed without this
        // slot's previous pose.
        this.stagedPoses[i] = null;
        if (!stack.m_41619_()) stagedPoses[i] = pose != null ? pose : StagingDrawer.spot(stagedPoses, i);
        generations[GEN_STAGING + i]++;
        sync();
    }

    /** Moves a staged item; ignored for out-of-range or empty slots. */
    public void setStagedPose(final int i, final StagingDrawer.Pose pose) {
        if (i < 0 || i >= STAGING || staging[i].m_41619_()) return;
        // Moving an item changes only its pose, so no generation is bumped.
        stagedPoses[i] = pose;
        sync();
    }

    public void setDrawerOpen(final boolean open) {
        // Returns early so an unchanged drawer state sends no sync.
        if (drawerOpen == open) return;
        drawerOpen = open;
        sync();
    }

    public int firstEmptyStaging() {
        for (int i = 0; i < STAGING; i++) if (staging[i].m_41619_()) return i;
        return -1;
    }

    /** -1 for a group this bench does not own or an index outside it. */
    public int generation(final String group, final int index) {
        final int base = switch (group) {
            case "clamp" -> index == 0 ? 0 : -1;
            case "socket" -> index >= 0 && index < SOCKETS ? GEN_SOCKET : -1;
            case "tray" -> index >= 0 && index < TRAY ? GEN_TRAY : -1;
            case "supply" -> index >= 0 && index < SUPPLIES ? GEN_SUPPLY : -1;
            case "dock" -> index == 0 ? GEN_DOCK : -1;
            case "staging" -> index >= 0 && index < STAGING ? GEN_STAGING : -1;
            default -> -1;
        };
        // Clamp and dock have a single slot, so their offset is always 0. For example,
        // generation("tray", 3) reads generations[9 + 3] = generations[12].
        return base < 0 ? -1 : generations[base + ("clamp".equals(group) || "dock".equals(group) ? 0 : index)];
    }

    /** Replaces the work and drops any unreadable work. */
    public void setWork(@Nullable final BenchWork value) {
        this.work = value;
        // Work and unreadable work are never both set, so pack() and committed() can rely on at
        // most one of them.
        this.unreadableWork = null;
        sync();
    }

    public void workChanged() {
        // The sync is deferred. serverTick calls flushSync every tick to send it.
        syncSoon();
    }

    public void changed() {
        sync();
    }

    /** A one-item copy of the stack, or empty. */
    private static ItemStack one(final ItemStack stack) {
        return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
    }

    /* ----------------------------------------------
     * Bench state queries
     * ---------------------------------------------- */

    public int firstEmptyTray() {
        for (int i = 0; i < TRAY; i++) if (tray[i].m_41619_()) return i;
        return -1;
    }

    public int seatedCount() {
        int n = 0;
        for (final ItemStack s : sockets) if (!s.m_41619_()) n++;
        return n;
    }

    public boolean isEmpty() {
        // Overflow and the drawer state do not count toward emptiness.
        if (!clamp.m_41619_() || !dock.m_41619_() || work != null || unreadableWork != null) return false;
        for (final ItemStack s : sockets) if (!s.m_41619_()) return false;
        for (final ItemStack s : tray) if (!s.m_41619_()) return false;
        for (final ItemStack s : supplies) if (!s.m_41619_()) return false;
        for (final ItemStack s : staging) if (!s.m_41619_()) return false;
        return true;
    }

    /** True when the work is irreversible or unreadable; such work only leaves the bench packed. */
    public boolean committed() {
        // && binds tighter than ||, so readable work counts only if it is irreversible.
        return unreadableWork != null || work != null && work.irreversible();
    }

    /* ----------------------------------------------
     * Packing
     * ---------------------------------------------- */

    /**
     * Packs the clamp, the socketed stones and the work into an unfinished jewelry item and clears
     * them from the bench. Returns an empty stack when the work is not committed.
     */
    public ItemStack pack() {
        if (!committed()) return ItemStack.f_41583_;
        final List<ItemStack> stones = new ArrayList<>();
        // All eight socket entries are copied, empties included, so stone positions survive the
        // round trip through the carrier.
        for (final ItemStack s : sockets) stones.add(s.m_41777_());
        // committed() passed, so when work is null unreadableWork is set. The raw tag is copied
        // rather than handed over.
        final var workTag = work != null ? work.save() : unreadableWork.m_6426_();
        final ItemStack carrier = UnfinishedJewelryItem.create(clamp.m_41777_(), stones, workTag);
        clamp = ItemStack.f_41583_;
        Arrays.fill(sockets, ItemStack.f_41583_);
        work = null;
        unreadableWork = null;
        sync();
        return carrier;
    }

    /**
     * Loads a carrier's frame, stones and work onto an empty clamp and socket rail. Returns false when
     * the bench is occupied or the carrier has no readable contents.
     */
    public boolean unpack(final ItemStack carrier) {
        // Only the clamp, the sockets and the work must be free. Tray, supplies, dock and staging
        // may be occupied.
        if (!clamp.m_41619_() || work != null || unreadableWork != null || seatedCount() > 0) return false;
        final var contents = UnfinishedJewelryItem.contents(carrier).orElse(null);
        if (contents == null) return false;
        clamp = contents.frame().m_41777_();
        for (int i = 0; i < SOCKETS; i++) {
            // Only the first SOCKETS stones are placed. Sockets past the carrier's list stay
            // empty.
            sockets[i] = i < contents.stones().size() ? contents.stones().get(i).m_41777_() : ItemStack.f_41583_;
        }
        // Work this build cannot read is kept verbatim.
        final var loaded = BenchWork.load(contents.work()).orElse(null);
        this.work = loaded;
        // Unreadable work keeps a copy of the carrier's tag so it can be packed again unchanged.
        this.unreadableWork = loaded == null ? contents.work().m_6426_() : null;
        sync();
        return true;
    }

    /** Spills everything; committed work drops as a packed item. */
    public void dropContents() {
        if (f_58857_ == null) return;
        // Drops spawn at the centre of the block's top face.
        final double x = f_58858_.m_123341_() + 0.5, y = f_58858_.m_123342_() + 1, z = f_58858_.m_123343_() + 0.5;
        if (committed()) {
            // pack() itself clears the clamp, the sockets and the work.
            Containers.m_18992_(f_58857_, x, y, z, pack());
        } else {
            Containers.m_18992_(f_58857_, x, y, z, clamp);
            for (int i = 0; i < SOCKETS; i++) {
                Containers.m_18992_(f_58857_, x, y, z, sockets[i]);
                sockets[i] = ItemStack.f_41583_;
            }
            clamp = ItemStack.f_41583_;
            // Uncommitted work is not dropped. Only its clamp and stones leave as items.
            work = null;
        }
        for (int i = 0; i < TRAY; i++) {
            Containers.m_18992_(f_58857_, x, y, z, tray[i]);
            tray[i] = ItemStack.f_41583_;
        }
        for (int i = 0; i < SUPPLIES; i++) {
            Containers.m_18992_(f_58857_, x, y, z, supplies[i]);
            supplies[i] = ItemStack.f_41583_;
        }
        Containers.m_18992_(f_58857_, x, y, z, dock);
        dock = ItemStack.f_41583_;
        for (int i = 0; i < STAGING; i++) {
            Containers.m_18992_(f_58857_, x, y, z, staging[i]);
            staging[i] = ItemStack.f_41583_;
            stagedPoses[i] = null;
        }
        // Overflow that is still queued also drops here, so it does not wait for a tick that will
        // never come.
        for (final ItemStack s : overflow) Containers.m_18992_(f_58857_, x, y, z, s);
        overflow.clear();
    }

    /* ----------------------------------------------
     * Tick + unload
     * ---------------------------------------------- */

    public static void serverTick(Level level, BlockPos pos, BlockState state, JewelersBenchBlockEntity bench) {
        // The whole queue spills in one tick at the bench top and is then emptied.
        if (!bench.overflow.isEmpty()) {
            for (final ItemStack s : bench.overflow) {
                Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, s);
            }
            bench.overflow.clear();
            bench.m_6596_();
        }
        // Runs every tick so syncs deferred by workChanged() are sent.
        bench.flushSync();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Sessions at this position go to WorkSessionManager on unload. Nothing happens without a
        // level or when the guard fails.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            WorkSessionManager.onStationUnloaded(f_58857_, f_58858_);
        }
    }

    /* ----------------------------------------------
     * Persistence (+ legacy recovery on load)
     * ---------------------------------------------- */

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        // Format is always written so that loading can tell current saves from legacy ones.
        tag.m_128405_("Format", FORMAT);
        // An empty clamp or dock is omitted. Loading treats a missing key as empty.
        if (!clamp.m_41619_()) tag.m_128365_("Clamp", clamp.m_41739_(new CompoundTag()));
        tag.m_128365_("Sockets", saveList(sockets));
        tag.m_128365_("Tray", saveList(tray));
        tag.m_128365_("Supplies", saveList(supplies));
        if (!dock.m_41619_()) tag.m_128365_("Dock", dock.m_41739_(new CompoundTag()));
        tag.m_128365_("Staging", saveList(staging));
        tag.m_128365_("StagingPoses", StagingDrawer.save(stagedPoses));
        if (drawerOpen) tag.m_128379_("DrawerOpen", true);
        if (work != null) tag.m_128365_("Work", work.save());
        else if (unreadableWork != null) tag.m_128365_("Work", unreadableWork.m_6426_());
        if (!overflow.isEmpty()) {
            final ListTag list = new ListTag();
            for (final ItemStack s : overflow) list.add(s.m_41739_(new CompoundTag()));
            tag.m_128365_("Overflow", list);
        }
    }

    private static ListTag saveList(final ItemStack[] stacks) {
        final ListTag list = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].m_41619_()) continue;
            final CompoundTag entry = stacks[i].m_41739_(new CompoundTag());
            // Only filled slots are written, each with its index. A byte is enough because no
            // group exceeds 8 slots.
            entry.m_128344_("Index", (byte) i);
            list.add(entry);
        }
        return list;
    }

    private static void loadList(final ListTag list, final ItemStack[] into) {
        // Slots absent from the list load as empty, because empties are never saved.
        Arrays.fill(into, ItemStack.f_41583_);
        for (final Tag t : list) {
            // The list is read with compound type 10, so every entry is a compound.
            final CompoundTag entry = (CompoundTag) t;
            final int i = entry.m_128445_("Index");
            // Entries with an out-of-range index are skipped.
            if (i >= 0 && i < into.length) into[i] = ItemStack.m_41712_(entry);
        }
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        // The legacy path runs only when both checks hold. A missing Format reads as 0, so an old
        // save without a Clamp goes to loadLegacy, while an old save that has a Clamp loads
        // normally.
        if (tag.m_128451_("Format") < FORMAT && !tag.m_128441_("Clamp")) {
            loadLegacy(tag);
            return;
        }
        this.clamp = tag.m_128425_("Clamp", 10) ? ItemStack.m_41712_(tag.m_128469_("Clamp")) : ItemStack.f_41583_;
        loadList(tag.m_128437_("Sockets", 10), sockets);
        loadList(tag.m_128437_("Tray", 10), tray);
        loadList(tag.m_128437_("Supplies", 10), supplies);
        this.dock = tag.m_128425_("Dock", 10) ? ItemStack.m_41712_(tag.m_128469_("Dock")) : ItemStack.f_41583_;
        loadList(tag.m_128437_("Staging", 10), staging);
        this.drawerOpen = tag.m_128471_("DrawerOpen");
        // StagingPoses is read only when stored as a list (type 9).
        if (tag.m_128425_("StagingPoses", 9)) {
            StagingDrawer.load(tag.m_128437_("StagingPoses", 10), stagedPoses);
        } else {
            // Saves without stored poses derive them from the "Station" tag.
            StagingDrawer.migrate(tag.m_128469_("Station"), stagedPoses);
        }
        // Poses for empty slots are dropped first. Spots are then assigned in a second pass, so
        // spot() sees every surviving pose before any new one is chosen.
        for (int i = 0; i < STAGING; i++) if (staging[i].m_41619_()) stagedPoses[i] = null;
        for (int i = 0; i < STAGING; i++) {
            if (!staging[i].m_41619_() && stagedPoses[i] == null) {
                stagedPoses[i] = StagingDrawer.spot(stagedPoses, i);
            }
        }

        // Both are reset first, so a tag without Work leaves no work from before the load.
        work = null;
        unreadableWork = null;
        // Work this build cannot read is kept verbatim; the rest of the bench still loads.
        if (tag.m_128425_("Work", 10)) {
            final var raw = tag.m_128469_("Work");
            this.work = BenchWork.load(raw).orElse(null);
            if (this.work == null) {
                this.unreadableWork = raw.m_6426_();
                ImmersiveJewelry.LOGGER.warn(
                        "Jeweler's Bench at {} holds work this version cannot read; it is kept unchanged", f_58858_);
            }
        }

        // Empty overflow entries are skipped, so only real items queue for spilling.
        overflow.clear();
        for (final Tag t : tag.m_128437_("Overflow", 10)) {
            final ItemStack s = ItemStack.m_41712_((CompoundTag) t);
            if (!s.m_41619_()) overflow.add(s);
        }
    }

    /**
     * Reads an older save: the workpiece becomes the clamp, and escrowed items are placed in the tray
     * or supplies; whatever does not fit is queued as overflow to be spilled.
     */
    private void loadLegacy(final CompoundTag tag) {
        // Every other group is reset. Legacy saves had only the workpiece and the escrow.
        this.clamp = tag.m_128425_("Workpiece", 10) ? ItemStack.m_41712_(tag.m_128469_("Workpiece")) : ItemStack.f_41583_;
        Arrays.fill(sockets, ItemStack.f_41583_);
        Arrays.fill(tray, ItemStack.f_41583_);
        Arrays.fill(supplies, ItemStack.f_41583_);
        Arrays.fill(staging, ItemStack.f_41583_);
        Arrays.fill(stagedPoses, null);
        this.drawerOpen = false;
        this.dock = ItemStack.f_41583_;
        this.work = null;
        this.unreadableWork = null;
        overflow.clear();
        for (final Tag t : tag.m_128437_("Escrow", 10)) {
            final ItemStack stack = ItemStack.m_41712_((CompoundTag) t);
            // Escrowed items that cannot be placed become overflow, which the next server tick
            // spills.
            if (stack.m_41619_() || recover(stack)) continue;
            overflow.add(stack);
        }
        // The log line appears only when the save had an Escrow key, even if that escrow was
        // empty.
        if (tag.m_128441_("Escrow")) {
            ImmersiveJewelry.LOGGER.info("Recovered the escrow of an interrupted 1.1 setting session at the bench at {}",
                    f_58858_);
        }
    }

    @Override
    protected void writeTransient(final CompoundTag tag) {
        super.writeTransient(tag);
        // The counters are cloned so the written tag is separate from the live array.
        tag.m_128365_("Generations", new IntArrayTag(generations.clone()));
    }

    @Override
    protected void readTransient(final CompoundTag tag) {
        final int[] gens = tag.m_128465_("Generations");
        // Counters are restored only when the length matches GENS. A tag with another slot layout
        // leaves them as they are.
        if (gens.length == GENS) System.arraycopy(gens, 0, generations, 0, GENS);
    }

    /** Places an escrowed stack in the tray (cut gems) or the supplies, merging where it fits;
     *  false when there is no room. */
    private boolean recover(final ItemStack stack) {
        // Cut gems go to the tray. Everything else goes to the supplies.
        final ItemStack[] into = stack.m_41720_() instanceof CutGemItem ? tray : supplies;
        for (int i = 0; i < into.length; i++) {
            if (into[i].m_41619_()) {
                // The first empty slot takes the stack itself, not a copy.
                into[i] = stack;
                return true;
            }
            // Stacks merge only when they are the same item and the total fits the maximum stack
            // size. With a maximum of 64, 40 + 24 merges but 40 + 30 moves on to the next slot.
            if (ItemStack.m_150942_(into[i], stack)
                    && into[i].m_41613_() + stack.m_41613_() <= into[i].m_41741_()) {
                into[i].m_41769_(stack.m_41613_());
                return true;
            }
        }
        return false;
    }
}
