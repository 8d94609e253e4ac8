// Stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.20.1, with Forge's player hooks): plain working replacement.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.tags.FluidTags;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class Player extends LivingEntity {
    /** Forge: the persistent-data sub-tag that survives death and respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    protected final Abilities f_36077_ = new Abilities();
    protected FoodData f_36097_ = new FoodData();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final GameProfile gameProfile;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    public int f_36101_;
    protected int f_20922_;
    private int modelCustomisation = 0x7F;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        // A profile with no id leaves the entity's own UUID in place; Minecraft instead derives an
        // offline-player UUID from the profile name.
        if (profile.getId() != null) m_20084_(profile.getId());
        this.gameProfile = profile;
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22266_(Attributes.f_22281_, 1.0).m_22266_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22283_).m_22268_(Attributes.f_22286_);
    }

    // --- identity ---
    public GameProfile m_36316_() { return gameProfile; }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public Component m_5446_() { return m_7755_(); }
    @Override public String m_6302_() { return gameProfile.getName(); }

    // --- inventory, abilities, food ---
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return f_36077_; }
    public FoodData m_36324_() { return f_36097_; }
    public void m_36399_(float exhaustion) {
        if (!f_36077_.f_35934_ && !m_9236_().f_46443_) f_36097_.m_38703_(exhaustion);
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.f_41583_;
        // Minecraft also hands the replaced stack to onEquipItem, which can play an equip sound;
        // this stub only stores the stack.
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
        inventory.m_6596_();
    }

    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }


    // --- states ---
    public boolean m_5833_() { return false; }
    /**
     * Creative here means instabuild, and spectator is fixed false; in Minecraft both are abstract
     * and the server player answers from its game mode.
     */
    public boolean m_7500_() { return f_36077_.f_35937_; }
    public boolean m_7578_() { return false; }
    public boolean m_36341_() { return m_6144_(); }
    @Override public HumanoidArm m_5737_() { return mainArm; }
    public void m_36163_(HumanoidArm arm) { this.mainArm = arm; }
    public boolean m_36170_(PlayerModelPart part) { return (modelCustomisation & part.m_36445_()) == part.m_36445_(); }
    @Override public boolean m_142265_(Level level, BlockPos pos) { return !m_5833_() && f_36077_.f_35938_; }

    // --- messages and sounds (the server player records messages; sounds are not rebuilt) ---
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // --- experience ---
    public int m_36323_() {
        if (f_36078_ >= 30) return 112 + (f_36078_ - 30) * 9;
        return f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    /** giveExperiencePoints: Forge's PlayerXpEvent.XpChange first, then progress and levels. */
    public void m_6756_(int amount) {
        PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        // Minecraft also adds the amount to the player's score at this point; the stub keeps no
        // score.
        f_36080_ += (float) amount / m_36323_();
        f_36079_ = Math.max(0, Math.min(f_36079_ + amount, Integer.MAX_VALUE));
        while (f_36080_ < 0.0F) {
            float f = f_36080_ * m_36323_();
            if (f_36078_ > 0) {
                m_6749_(-1);
                f_36080_ = 1.0F + f / m_36323_();
            } else {
                m_6749_(-1);
                f_36080_ = 0.0F;
            }
        }
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * m_36323_();
            m_6749_(1);
            f_36080_ /= m_36323_();
        }
    }

    /** giveExperienceLevels: Forge's PlayerXpEvent.LevelChange first. */
    public void m_6749_(int levels) {
        PlayerXpEvent.LevelChange event = new PlayerXpEvent.LevelChange(this, levels);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        levels = event.getLevels();
        // No level-up sound here; Minecraft plays one when levels are gained onto a multiple of
        // five, at most once per 100 ticks.
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0F;
            f_36079_ = 0;
        }
    }

    @Override
    public int m_213860_() {
        if (!m_9236_().m_46469_().m_46207_(GameRules.f_46133_) && !m_5833_()) return Math.min(f_36078_ * 7, 100);
        return 0;
    }

    @Override protected boolean isAlwaysExperienceDropper() { return true; }

    // --- drops ---
    /** drop: makes an item entity for the stack at the player; on the server it joins the level (or Forge's capture list). */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        if (m_9236_().f_46443_) m_6674_(InteractionHand.MAIN_HAND);
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrower) item.m_32052_(m_20148_());
        if (dropAround) {
            float f = m_217043_().m_188501_() * 0.5F, f1 = m_217043_().m_188501_() * ((float) Math.PI * 2F);
            item.m_20334_(-Math.sin(f1) * f, 0.2, Math.cos(f1) * f);
        } else {
            float yr = m_146908_() * ((float) Math.PI / 180F), xr = m_146909_() * ((float) Math.PI / 180F);
            // Minecraft adds a small random jitter to this throw velocity; here it follows the
            // look direction only.
            item.m_20334_(-Math.sin(yr) * Math.cos(xr) * 0.3, -Math.sin(xr) * 0.3 + 0.1, Math.cos(yr) * Math.cos(xr) * 0.3);
        }
        if (!m_9236_().f_46443_) {
            if (captureDrops() != null) captureDrops().add(item);
            else m_9236_().m_7967_(item);
        }
        return item;
    }

    /**
     * Calls drop directly; Forge routes this through ItemTossEvent, which can cancel the toss.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) { return m_7197_(stack, false, includeThrower); }

    /** dropEquipment: the whole inventory unless keepInventory. */
    @Override
    protected void m_5907_() {
        super.m_5907_();
        if (!m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) inventory.m_36071_();
    }

    // --- combat ---
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (f_36077_.f_35934_ && !source.m_269533_(net.minecraft.world.damagesource.DamageSources.tag("bypasses_invulnerability"))) return false;
        if (m_21224_()) return false;
        // Damage is not scaled by difficulty here, unlike Minecraft, which changes damage that
        // scales with difficulty on peaceful, easy and hard before this check.
        return amount != 0.0F && super.m_6469_(source, amount);
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        super.m_6475_(source, amount);
        if (!m_6673_(source)) m_36399_(source.m_19377_());
    }

    public float m_36333_() { return (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0); }
    public float m_36403_(float partialTick) { return Math.max(0.0F, Math.min(1.0F, (f_20922_ + partialTick) / m_36333_())); }


    private LivingEntity lastHurtMob;

    /** Forge's getDigSpeed: tool speed, haste/fatigue, water and air penalties, then PlayerEvent.BreakSpeed. */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float f = 1.0F; // tool speed is not modelled by the item stand-ins
        if (m_21023_(MobEffects.f_19598_)) f *= 1.0F + (m_21124_(MobEffects.f_19598_).m_19564_() + 1) * 0.2F;
        if (m_21023_(MobEffects.f_19599_)) {
            f *= switch (m_21124_(MobEffects.f_19599_).m_19564_()) {
                case 0 -> 0.3F;
                case 1 -> 0.09F;
                case 2 -> 0.0027F;
                default -> 8.1E-4F;
            };
        }
        if (m_204029_(FluidTags.f_13131_) && !EnchantmentHelper.m_44934_(this)) f /= 5.0F;
        if (!m_20096_()) f /= 5.0F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, f, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    // --- ticking ---
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (f_36101_ > 0) f_36101_--;
        f_20922_++;
        if (!m_9236_().f_46443_) {
            f_36097_.m_38710_(this);
            if (f_36096_ != null && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
                m_6915_();
                f_36096_ = f_36095_;
            }
        }
        inventory.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** closeContainer */
    public void m_6915_() { f_36096_ = f_36095_; }

    // --- save/load ---
    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        // Only selection, experience and food are saved; Minecraft also writes the inventory
        // items, abilities, score and ender chest here.
        super.m_20240_(tag);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        f_36097_.m_38719_(tag);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
        f_36097_.m_38715_(tag);
    }
}
