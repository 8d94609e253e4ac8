package com.selradex.immersivejewelry.blockentity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shared state for every workstation block entity: the claiming operator, a cursor for the
 * keyframe acknowledgement protocol, and client-sync plumbing throttled by the server game time.
 */
public abstract class StationBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * Fixed at construction from the block position, so the render box never follows later state
     * changes.
     */
    private final AABB renderBounds;
    @Nullable
    private UUID operator;
    @Nullable
    private String operatorName;
    private int ackStep;
    private boolean syncPending;
    /** Server game time of the last sent block update (used to throttle {@link #flushSync()}). */
    private long lastSync;
    /** Bumped on every applied client sync (client-side snapshots detect change with it). */
    private int clientVersion;

    private final AnimatableInstanceCache rigCache = GeckoLibUtil.createInstanceCache(this);

    protected StationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Slightly enlarged block box with extra room upwards for animated parts.
        this.renderBounds = new AABB(pos).m_82400_(0.125).m_82363_(0.0, 0.4, 0.0);
    }

    @Override
    public AABB getRenderBoundingBox() {
        return renderBounds;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Subclasses add triggerable animations.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return rigCache;
    }

    @Nullable
    public UUID operator() {
        return operator;
    }

    @Nullable
    public String operatorName() {
        return operatorName;
    }

    public boolean isOperated() {
        return operator != null;
    }

    public boolean isOperatedByOther(UUID player) {
        return operator != null && !operator.equals(player);
    }

    /**
     * Single write point for the claim. The name is only kept while a player is set, and the
     * change is synced to clients immediately.
     */
    public void setOperator(@Nullable UUID player, @Nullable String name) {
        this.operator = player;
        this.operatorName = player == null ? null : name;
        sync();
    }

    public int ackStep() {
        return ackStep;
    }

    public void setAckStep(int ackStep) {
        // Not synced by itself; the new step reaches clients with the next sync() or flushed
        // syncSoon().
        this.ackStep = ackStep;
    }

    /** Whether the station's work effects should be active: true while an operator holds it. */
    public boolean isWorking() {
        // Currently the same test as isOperated().
        return operator != null;
    }

    // --- Client update tag ---

    @Override
    public CompoundTag m_5995_() {
        // Transient fields are written after the base data, so their keys overwrite any base
        // entries with the same names.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        writeTransient(tag);
        return tag;
    }

    /**
     * Subclasses that override this must call super, because handleUpdateTag always reads Operator
     * and AckStep and treats a missing Operator as no claim.
     */
    protected void writeTransient(CompoundTag tag) {
        // Operator is left out when unclaimed; the client reads its absence as null, which is how
        // a release reaches clients.
        if (operator != null) {
            tag.m_128362_("Operator", operator);
            if (operatorName != null) {
                tag.m_128359_("OperatorName", operatorName);
            }
        }
        tag.m_128405_("AckStep", ackStep);
    }

    protected void readTransient(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
        // A missing key clears the field instead of keeping the old value, so a released claim
        // also drops the name on the client.
        operator = tag.m_128403_("Operator") ? tag.m_128342_("Operator") : null;
        operatorName = tag.m_128441_("OperatorName") ? tag.m_128461_("OperatorName") : null;
        ackStep = tag.m_128451_("AckStep");
        readTransient(tag);
        // Bumped after every field is applied and before the hook, so onClientUpdate already sees
        // the new version.
        clientVersion++;
        onClientUpdate();
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A packet without a tag applies nothing and leaves clientVersion unchanged.
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }

    public int clientVersion() {
        return clientVersion;
    }

    /** Hook for subclasses to drop stale render snapshots after any applied sync. */
    protected void onClientUpdate() {
    }

    // --- Sync ---

    protected void sync() {
        m_6596_();
        // An immediate send also covers any queued syncSoon request.
        syncPending = false;
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Every send, immediate or flushed, restarts the throttle window.
            lastSync = f_58857_.m_46467_();
            // Flag 2: send the block update to clients.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /** Request a client update that {@link #flushSync()} sends once the throttle interval has passed. */
    public void syncSoon() {
        m_6596_();
        // Repeated calls before a flush merge into one client update.
        syncPending = true;
    }

    protected void flushSync() {
        if (syncPending && f_58857_ != null && !f_58857_.f_46443_) {
            // With an interval of 2, after a send at time 100 a flush at 101 returns, and one at
            // 102 sends. The request stays pending until a later flushSync call.
            if (f_58857_.m_46467_() - lastSync < SYNC_INTERVAL) {
                return;
            }
            sync();
        }
    }

    private static final int SYNC_INTERVAL = 2;
}
