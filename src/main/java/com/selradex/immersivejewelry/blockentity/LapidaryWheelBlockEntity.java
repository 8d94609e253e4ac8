package com.selradex.immersivejewelry.blockentity;

import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.registry.ModBlockEntities;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.CutWork;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The lapidary wheel: a lap spins and a single stone is worked on it. The stone's cut work is
 * stored on the stone itself.
 */
public class LapidaryWheelBlockEntity extends StationBlockEntity {

    private ItemStack stone = ItemStack.f_41583_;
    private ItemStack lap = ItemStack.f_41583_;

    /** Cached parse of the stone's cut work; rebuilt lazily by {@link #work()}. */
    @Nullable
    private CutWork work;
    /**
     * This flag tells "not parsed yet" apart from "parsed, no work", since work is null in both
     * cases.
     */
    private boolean workParsed;

    /* Client animation */
    public float angle;
    public float prevAngle;
    public float speed;

    /** Whether the stone touches the lap, derived from the synced work on each client update. */
    private boolean clientContact;

    public LapidaryWheelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LAPIDARY_WHEEL.get(), pos, state);
    }

    public ItemStack stone() {
        return stone;
    }

    public ItemStack lap() {
        return lap;
    }

    public boolean hasStone() {
        return !stone.m_41619_();
    }

    /** The wheel angle interpolated for rendering. */
    public float renderAngle(final float partialTick) {
        // This uses prevAngle and not angle. The modulo in clientTick would otherwise make the
        // wheel jump when it wraps at 2π.
        return prevAngle + speed * partialTick;
    }

    public LapItem.Tier tier() {
        // With no lap, or an item that is not a lap, the tier is SANDSTONE.
        return lap.m_41720_() instanceof LapItem l ? l.tier() : LapItem.Tier.SANDSTONE;
    }

    /** The stone's cut work, parsed on first use after a change. */
    public Optional<CutWork> work() {
        if (!workParsed) {
            work = stone.m_41619_() ? null : CutWork.of(stone).orElse(null);
            workParsed = true;
        }
        return Optional.ofNullable(work);
    }

    /** Seats a copy of the stack (a stone, or the dust of a shattered one); its work is reparsed on demand. */
    public void setStone(final ItemStack stack) {
        this.stone = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
        this.workParsed = false;
        this.work = null;
        sync();
    }

    /** Removes and returns the stone with its attached work intact. */
    public ItemStack takeStone() {
        final ItemStack out = stone;
        this.stone = ItemStack.f_41583_;
        this.work = null;
        // Marked parsed because an empty stone has no work, so work() does not reparse.
        this.workParsed = true;
        sync();
        return out;
    }

    public void setWork(@Nullable final CutWork value) {
        // The work lives on the stone's data, so it is ignored when no stone is seated.
        if (stone.m_41619_()) return;
        if (value == null) CutWork.clear(stone);
        else value.writeTo(stone);
        this.work = value;
        this.workParsed = true;
        sync();
    }

    /** Writes the live work back onto the stone and schedules a sync. */
    public void workChanged() {
        // The work is written onto the stone before syncing, because the synced stone is what
        // carries the work to clients.
        if (work != null && !stone.m_41619_()) work.writeTo(stone);
        syncSoon();
    }

    /** Mounts a one-item copy of the stack and returns the previous lap. */
    public ItemStack swapLap(final ItemStack stack) {
        final ItemStack old = this.lap;
        this.lap = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
        sync();
        return old;
    }

    /** Damages the lap by one point; returns whether it broke. */
    public boolean wearLap() {
        if (lap.m_41619_() || !lap.m_41763_()) return false;
        // Example: with a maximum damage of 100, going from 99 to 100 breaks the lap. The lap is
        // then removed, not dropped.
        lap.m_41721_(lap.m_41773_() + 1);
        final boolean broke = lap.m_41773_() >= lap.m_41776_();
        if (broke) lap = ItemStack.f_41583_;
        sync();
        return broke;
    }

    public void dropContents() {
        if (f_58857_ == null) return;
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + .5, stone);
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + .5, lap);
        this.stone = ItemStack.f_41583_;
        this.lap = ItemStack.f_41583_;
        this.work = null;
        // An empty stone has no work, so it is marked parsed. No sync is sent here.
        this.workParsed = true;
    }

    /** Whether the stone touches the lap, as of the last client update. */
    public boolean clientContact() {
        return clientContact;
    }

    @Override
    protected void onClientUpdate() {
        // The stone may carry new work after a sync, so parse it again.
        workParsed = false;
        // Contact is computed once per update, not on every frame.
        clientContact = work().map(w -> w.sim().contact()).orElse(false);
    }

    /* ----------------------------------------------
     * Ticks
     * ---------------------------------------------- */

    public static void serverTick(Level level, BlockPos pos, BlockState state, LapidaryWheelBlockEntity wheel) {
        wheel.flushSync();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, LapidaryWheelBlockEntity wheel) {
        wheel.prevAngle = wheel.angle;
        final float target = wheel.isWorking() ? 0.55F : 0F;
        // Speed closes 8% of the gap per tick while spinning up and 3% while slowing down. From
        // rest it reaches 0.044 after the first tick.
        wheel.speed += (target - wheel.speed) * (target > wheel.speed ? 0.08F : 0.03F);
        wheel.angle = (wheel.angle + wheel.speed) % (float) (Math.PI * 2);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            WorkSessionManager.onStationUnloaded(f_58857_, f_58858_);
        }
    }

    /* ----------------------------------------------
     * Persistence
     * ---------------------------------------------- */

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        if (!stone.m_41619_()) tag.m_128365_("Stone", stone.m_41739_(new CompoundTag()));
        if (!lap.m_41619_()) tag.m_128365_("Lap", lap.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        this.stone = tag.m_128425_("Stone", 10) ? ItemStack.m_41712_(tag.m_128469_("Stone")) : ItemStack.f_41583_;
        this.lap = tag.m_128425_("Lap", 10) ? ItemStack.m_41712_(tag.m_128469_("Lap")) : ItemStack.f_41583_;
        // The loaded stone may carry different work, so it is parsed again on next use.
        this.workParsed = false;
        this.work = null;
    }
}
