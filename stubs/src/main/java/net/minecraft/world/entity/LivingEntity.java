// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft 1.20.1, with Forge's event hooks): plain working replacement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] equipment = new ItemStack[EquipmentSlot.values().length];
    private float health;
    private float absorption;
    protected boolean f_20890_;
    public int f_20919_;
    public int f_20916_;
    public int f_19802_;
    protected float f_20898_;
    public float f_20885_;
    public float f_20883_;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected Player f_20888_;
    protected int f_20889_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean fallFlying, sleeping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        java.util.Arrays.fill(equipment, ItemStack.f_41583_);
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Forge also adds swim speed, entity gravity, nametag distance and step height to these
        // five vanilla attributes; this builder adds only the five.
        return AttributeSupplier.m_22244_().m_22268_(Attributes.f_22276_).m_22268_(Attributes.f_22278_).m_22268_(Attributes.f_22279_)
                .m_22268_(Attributes.f_22284_).m_22268_(Attributes.f_22285_);
    }

    // --- health ---
    public float m_21223_() { return health; }
    public void m_21153_(float value) { this.health = Math.max(0.0F, Math.min(value, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { this.absorption = Math.max(0.0F, amount); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    /** heal: Forge's LivingHealEvent may change or cancel the amount. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        amount = MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
        if (amount <= 0.0F) return;
        if (health > 0.0F) m_21153_(health + amount);
    }

    // --- attributes ---
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public MobType m_6336_() { return MobType.f_21640_; }
    /** isInvisible: the invisible flag, or the invisibility effect. */
    @Override public boolean m_20145_() { return super.m_20145_() || m_21023_(MobEffects.f_19609_); }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // --- mob effects ---
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }

    public boolean m_147207_(MobEffectInstance inst, Entity source) {
        if (!m_7301_(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, inst, source));
        if (old == null) {
            activeEffects.put(inst.m_19544_(), inst);
            m_7285_(inst, source);
            return true;
        }
        if (old.m_19558_(inst)) {
            m_141973_(old, true, source);
            return true;
        }
        return false;
    }

    /** canBeAffected: Forge's MobEffectEvent.Applicable decides first, then vanilla's undead rule. */
    public boolean m_7301_(MobEffectInstance inst) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, inst);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DEFAULT) return event.getResult() == Event.Result.ALLOW;
        if (m_6336_() == MobType.f_21641_) {
            MobEffect e = inst.m_19544_();
            return e != MobEffects.f_19605_ && e != MobEffects.f_19614_;
        }
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance inst = m_6234_(effect);
        if (inst == null) return false;
        onEffectRemoved(inst);
        return true;
    }

    public MobEffectInstance m_6234_(MobEffect effect) { return activeEffects.remove(effect); }

    public boolean m_21219_() {
        if (level().f_46443_) return false;
        boolean any = false;
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) any |= m_21195_(e);
        return any;
    }

    private Level level() { return m_9236_(); }

    protected void m_7285_(MobEffectInstance inst, Entity source) {
        if (!level().f_46443_) inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
    }

    protected void m_141973_(MobEffectInstance inst, boolean reapply, Entity source) {
        if (reapply && !level().f_46443_) {
            inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
            inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
        }
    }

    private void onEffectRemoved(MobEffectInstance inst) {
        if (!level().f_46443_) inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
    }

    protected void m_21217_() {
        Iterator<MobEffect> it = activeEffects.keySet().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (it.hasNext()) {
            MobEffect effect = it.next();
            MobEffectInstance inst = activeEffects.get(effect);
            // Vanilla's callback here reruns onEffectUpdated when a hidden effect takes over; this
            // empty one leaves the attribute modifiers as they were.
            if (!inst.m_19552_(this, () -> {})) {
                if (!level().f_46443_) expired.add(inst);
            }
        }
        for (MobEffectInstance inst : expired) {
            MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
            activeEffects.remove(inst.m_19544_());
            onEffectRemoved(inst);
        }
    }

    // --- equipment ---
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment[slot.ordinal()]; }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment[slot.ordinal()] = stack == null ? ItemStack.f_41583_ : stack; }
    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_6844_(EquipmentSlot.MAINHAND) : m_6844_(EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // Vanilla starts a swing only when none is under way or it is past halfway, resets the
        // swing timer and sends the animation to watching players; this only sets the flags.
        this.f_20911_ = true;
        this.f_20912_ = hand;
    }

    // --- item use ---
    public boolean m_6117_() { return !f_20935_.m_41619_(); }


    protected void m_142106_(ItemStack stack) {
        LivingEntityUseItemEvent.Tick event = new LivingEntityUseItemEvent.Tick(this, stack, f_20936_);
        f_20936_ = MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getDuration();
        if (f_20936_ < 0) { m_5810_(); return; }
        if (--f_20936_ == 0 && !level().f_46443_) m_8095_();
    }

    /** completeUsingItem: Forge's LivingEntityUseItemEvent.Finish may replace the result stack. */
    protected void m_8095_() {
        if (!f_20935_.m_41619_() && m_6117_()) {
            ItemStack used = f_20935_;
            // Vanilla hands the item's finishUsingItem result to this event; here the untouched
            // stack is passed, so eating or drinking does nothing unless a listener replaces it.
            LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used.m_41777_(), f_20936_, used);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.getResultStack() != used) m_21008_(usedHand, event.getResultStack());
            m_5810_();
        }
    }

    public void m_5810_() {
        this.f_20935_ = ItemStack.f_41583_;
        this.f_20936_ = 0;
    }


    // --- misc state ---
    public boolean m_21255_() { return fallFlying; }
    public boolean m_5803_() { return sleeping; }
    public void m_6703_(LivingEntity mob) { this.lastHurtByMob = mob; this.lastHurtByMobTimestamp = f_19797_; }



    public void m_147240_(double strength, double x, double z) {
        // Forge posts LivingKnockBackEvent before this; the stub does not, so listeners cannot
        // change or cancel the push.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        Vec3 v = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - push.f_82481_);
    }

    /** causeFallDamage: LivingFallEvent may change or cancel the fall. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        distance = event.getDistance();
        multiplier = event.getDamageMultiplier();
        float jumpBoost = m_21023_(MobEffects.f_19603_) ? m_21124_(MobEffects.f_19603_).m_19564_() + 1 : 0;
        int damage = (int) Math.ceil((distance - 3.0F - jumpBoost) * multiplier);
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    // --- ticking ---
    /** getVisibilityPercent: how visible this entity is to a looker (sneaking, invisibility), then Forge's LivingVisibilityEvent. */
    public double m_20968_(Entity looker) {
        double d = 1.0;
        if (m_6047_()) d *= 0.8;
        if (m_20145_()) {
            int worn = 0, armor = 0;
            for (ItemStack s : m_6168_()) { armor++; if (!s.m_41619_()) worn++; }
            float cover = armor > 0 ? (float) worn / armor : 0.0F;
            d *= 0.7 * Math.max(cover, 0.1F);
        }
        // Vanilla also halves visibility when the looker's kind matches a mob head worn here; that
        // check is absent.
        LivingEvent.LivingVisibilityEvent event = new LivingEvent.LivingVisibilityEvent(this, looker, d);
        MinecraftForge.EVENT_BUS.post(event);
        return Math.max(0.0, event.getVisibilityModifier());
    }

    /** tick: Forge's LivingTickEvent (cancel skips the living tick), then base tick, effects, item use and death. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        // Vanilla counts effects down on the client too and expires them only on the server; here
        // they tick on the server alone.
        if (!level().f_46443_) m_21217_();
        if (m_6117_()) {
            // Vanilla keeps using while the held stack is the same item and refreshes the
            // reference; here a different stack object, even of the same item, stops the use.
            if (m_21120_(usedHand) == f_20935_) m_142106_(f_20935_);
            else m_5810_();
        }
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        if (f_20889_ > 0 && --f_20889_ == 0) f_20888_ = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (m_21224_() && !m_213877_()) m_6153_();
    }

    protected void m_6153_() {
        if (++f_20919_ >= 20 && !level().f_46443_) m_142687_(Entity.RemovalReason.KILLED);
    }

    // --- damage ---
    /** hurt: Forge's LivingAttackEvent, then invulnerability, then actuallyHurt and death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || level().f_46443_ || m_21224_()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        if (f_19802_ > 10 && !source.m_269533_(DamageSources_BYPASSES_COOLDOWN)) {
            if (amount <= f_20898_) return false;
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
            if (attacker instanceof Player p) { f_20889_ = 100; f_20888_ = p; }
        }
        // Vanilla also blocks with a shield, applies knockback from the attacker and tries a totem
        // of undying before dying; none of these run here.
        if (m_21224_()) m_6667_(source);
        return true;
    }

    private static final net.minecraft.tags.TagKey<net.minecraft.world.damagesource.DamageType> DamageSources_BYPASSES_COOLDOWN =
            net.minecraft.world.damagesource.DamageSources.tag("bypasses_cooldown");

    /** actuallyHurt: LivingHurtEvent, absorption, LivingDamageEvent, health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(hurt) ? 0.0F : hurt.getAmount();
        if (amount <= 0.0F) return;
        // Vanilla reduces the amount by armor, the resistance effect and protection enchantments
        // before absorption; this stub skips those reductions.
        float afterAbsorb = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorb));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
        afterAbsorb = MinecraftForge.EVENT_BUS.post(damage) ? 0.0F : damage.getAmount();
        if (afterAbsorb != 0.0F) m_21153_(m_21223_() - afterAbsorb);
    }

    /** die: LivingDeathEvent (cancel keeps the entity alive), then death loot. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        // Vanilla also awards the killer's kill score and lets the killer's killedEntity veto the
        // loot; neither happens here.
        if (!level().f_46443_) m_6668_(source);
    }

    /** dropAllDeathLoot: equipment/inventory and experience drops, collected and offered to LivingDropsEvent. */
    protected void m_6668_(DamageSource source) {
        captureDrops(new ArrayList<>());
        LootingLevelEvent le = new LootingLevelEvent(this, source, 0);
        int looting = MinecraftForge.EVENT_BUS.post(le) ? 0 : le.getLootingLevel();
        boolean recentlyHit = f_20889_ > 0;
        // Vanilla drops loot-table and custom death loot here when doMobLoot allows, and starts
        // the looting level from the killer's enchantment, not 0.
        m_5907_();
        m_21226_();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, looting, recentlyHit))) {
            for (ItemEntity e : drops) level().m_7967_(e);
        }
    }

    /** dropEquipment: nothing for a plain living entity. */
    protected void m_5907_() {}

    /** dropExperience through LivingExperienceDropEvent, as orbs. */
    protected void m_21226_() {
        if (!(level() instanceof net.minecraft.server.level.ServerLevel server)) return;
        // Vanilla also requires the doMobLoot game rule in the player-hit case; it is not checked
        // here.
        if (!(isAlwaysExperienceDropper() || f_20889_ > 0 && shouldDropExperience())) return;
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, f_20888_, m_213860_());
        int reward = MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getDroppedExperience();
        if (reward > 0) ExperienceOrb.m_147082_(server, m_20182_(), reward);
    }

    protected boolean isAlwaysExperienceDropper() { return false; }
    protected boolean shouldDropExperience() { return true; }
    public int m_213860_() { return 0; }

    @Override
    public void m_6074_() { m_6469_(level().m_269111_().genericKill(), Float.MAX_VALUE); }

    // --- save/load of health and effects ---
    @Override
    public net.minecraft.nbt.CompoundTag m_20240_(net.minecraft.nbt.CompoundTag tag) {
        super.m_20240_(tag);
        // Only health and absorption are saved; vanilla also writes attributes, active effects and
        // the hurt and death timers.
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        return tag;
    }

    @Override
    public void m_20258_(net.minecraft.nbt.CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        absorption = tag.m_128457_("AbsorptionAmount");
    }
}
