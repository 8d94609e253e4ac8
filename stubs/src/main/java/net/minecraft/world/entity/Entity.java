// Stand-in for net.minecraft.world.entity.Entity (Minecraft 1.20.1, with Forge's entity extensions): plain working replacement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean m_146965_() { return destroy; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean onGround, shiftKeyDown, sprinting, invisible, swimming;
    public int f_19797_;
    public float f_19789_;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    protected boolean f_19798_;
    protected final Set<TagKey<Fluid>> f_19801_ = new HashSet<>();
    private Component customName;
    private Collection<ItemEntity> captureDrops;

    private boolean capsGathered, capsValid = true;
    private final Map<ResourceLocation, ICapabilityProvider> capabilityProviders = new LinkedHashMap<>();
    private final List<Runnable> capabilityListeners = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // --- identity ---
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }
    public String m_6302_() { return f_19820_.toString(); }

    // --- world ---
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public boolean m_142265_(Level level, BlockPos pos) { return true; }

    // --- position and movement ---
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    /**
     * Always 0.85 of the type's height, whatever the pose; vanilla caches the eye height per pose
     * and lets subclasses change it, so a player's standing eyes sit at 1.62 there, against 0.85 ×
     * 1.8 = 1.53 here.
     */
    public float m_20192_() { return type.height() * 0.85F; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public double m_20275_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public float m_20206_() { return type.height(); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double mx, double my, double mz) { m_20256_(new Vec3(mx, my, mz)); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    public boolean m_20096_() { return onGround; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    /**
     * Vanilla's isCrouching reads the crouching pose; here it mirrors the shift-key flag.
     */
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6069_() { return swimming; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20159_() { return false; }
    public boolean m_5833_() { return false; }

    /** Water contact as tracked by {@link #setInWater} (the stand-in has no fluid physics). */
    public boolean m_20069_() { return f_19798_; }
    public boolean m_204029_(TagKey<Fluid> tag) { return f_19801_.contains(tag); }
    /** Host/test hook: whether this entity touches water and whether its eyes are under water. */
    public void setInWater(boolean touching, boolean eyesUnder) {
        this.f_19798_ = touching;
        if (eyesUnder) f_19801_.add(FluidTags.f_13131_); else f_19801_.remove(FluidTags.f_13131_);
    }

    // --- fire ---
    public void m_20254_(int seconds) { m_7311_(Math.max(remainingFireTicks, seconds * 20)); }
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }
    public void m_20095_() { m_7311_(0); }
    /**
     * Always false here; vanilla asks the entity type whether it is fire immune.
     */
    public boolean m_5825_() { return false; }

    // --- lifecycle ---
    public void m_8119_() { m_6075_(); }

    /** baseTick: age, fire and landing. */
    public void m_6075_() {
        f_19797_++;
        if (f_19798_ && remainingFireTicks > 0) remainingFireTicks = 0;
        if (remainingFireTicks > 0) {
            if (m_5825_()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                // Vanilla also skips this damage while in lava and clears fire outright on the
                // client.
                if (remainingFireTicks % 20 == 0 && level != null && !level.f_46443_) m_6469_(level.m_269111_().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        // Vanilla applies fall damage from its landing check during movement, not in baseTick;
        // here it is applied on the first base tick spent on the ground.
        if (onGround && f_19789_ > 0.0F) {
            float d = f_19789_;
            f_19789_ = 0.0F;
            if (level != null && !level.f_46443_) m_142535_(d, 1.0F, level.m_269111_().fall());
        }
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * Vanilla also honours the invulnerable flag, fire immunity and fall-immune types here; the
     * stub checks removal only.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_(); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) { m_142467_(reason); }
    public void m_142467_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.m_146965_()) invalidateCaps();
    }

    /** Forge: while non-null, drops are collected here instead of being added to the level. */
    public Collection<ItemEntity> captureDrops() { return captureDrops; }
    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) { Collection<ItemEntity> old = captureDrops; captureDrops = value; return old; }

    // --- Forge persistent data ---
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // --- Forge capabilities ---
    /** Posts {@link AttachCapabilitiesEvent} for this entity once and keeps the providers collected. */
    public void attachCapabilities() {
        // Forge gathers capabilities while the entity is being constructed; here the event is
        // posted lazily on first access, so listeners see a fully built entity.
        if (capsGathered) return;
        capsGathered = true;
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilityProviders.putAll(event.getCapabilities());
        capabilityListeners.addAll(event.getListeners());
    }

    public Map<ResourceLocation, ICapabilityProvider> capabilityProviders() {
        attachCapabilities();
        return capabilityProviders;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        attachCapabilities();
        if (!capsValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : capabilityProviders.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found != null && found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }

    public void invalidateCaps() {
        capsValid = false;
        for (Runnable r : capabilityListeners) r.run();
    }

    public void reviveCaps() { capsValid = true; }

    // --- save/load: position, motion, ids, fire, Forge data and serializable capabilities ---
    public CompoundTag m_20240_(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(x)); pos.add(net.minecraft.nbt.DoubleTag.m_128500_(y)); pos.add(net.minecraft.nbt.DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        // Vanilla stores rotation as a Rotation float list; data written by the game will not load
        // rotation here, since only Yaw and Pitch are read.
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", f_19820_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilityProviders().entrySet()) {
            if (e.getValue() instanceof net.minecraftforge.common.util.INBTSerializable<?> s) {
                net.minecraft.nbt.Tag t = (net.minecraft.nbt.Tag) s.serializeNBT();
                caps.m_128365_(e.getKey().toString(), t);
            }
        }
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_20258_(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        yRot = tag.m_128457_("Yaw");
        xRot = tag.m_128457_("Pitch");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        remainingFireTicks = tag.m_128448_("Fire");
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128425_("ForgeCaps", 10)) {
            CompoundTag caps = tag.m_128469_("ForgeCaps");
            for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilityProviders().entrySet()) {
                String key = e.getKey().toString();
                if (caps.m_128441_(key) && e.getValue() instanceof net.minecraftforge.common.util.INBTSerializable s) {
                    s.deserializeNBT(caps.m_128423_(key));
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
