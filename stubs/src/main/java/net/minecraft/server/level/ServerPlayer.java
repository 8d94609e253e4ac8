// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.20.1, with Forge's player hooks): plain working replacement.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** A message the player was shown: chat/system text, or action-bar text when {@code actionBar}. */
    public record ReceivedMessage(Component text, boolean actionBar) {
        @Override public String toString() { return (actionBar ? "[action bar] " : "") + text.getString(); }
    }

    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl f_8906_;
    public int f_8943_;
    public int f_8940_;
    private boolean disconnected;
    /** Every message this player received, in order; the host drains and prints them. */
    public final List<ReceivedMessage> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        attachCapabilities();
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }


    public void m_240418_(Component message, boolean overlay) {
        // The message is only recorded in this stub; vanilla's sendSystemMessage sends it to the
        // client as a chat packet.
        synchronized (receivedMessages) { receivedMessages.add(new ReceivedMessage(message, overlay)); }
    }

    @Override public void m_5661_(Component message, boolean actionBar) { m_240418_(message, actionBar); }

    /** Returns and clears the messages received so far. */
    public List<ReceivedMessage> drainMessages() {
        synchronized (receivedMessages) {
            List<ReceivedMessage> out = new ArrayList<>(receivedMessages);
            receivedMessages.clear();
            return out;
        }
    }

    // --- state ---
    @Override public boolean m_5833_() { return f_8941_.isSpectator(); }
    @Override public boolean m_7500_() { return f_8941_.isCreative(); }
    public boolean m_9232_() { return disconnected; }
    public void setDisconnected(boolean value) { disconnected = value; }

    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().m_11296_(this); }




    /**
     * Only the server-side close runs here; vanilla's closeContainer first sends the client a
     * container-close packet.
     */
    @Override public void m_6915_() { m_9230_(); }

    /** doCloseContainer: the open menu's removed() runs and the inventory menu takes over. */
    public void m_9230_() {
        // Unlike vanilla, removed() runs only when another menu is open, and no menu state is
        // transferred to the inventory menu before it takes over.
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    // --- ticking and death ---
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != null) f_36096_.m_38946_();
    }

    /** die: as a living entity, then the death message goes to every player. */
    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        boolean wasDead = f_20890_;
        super.m_6667_(source);
        // The death message goes out whatever the showDeathMessages game rule says, while vanilla
        // checks that rule before sending it.
        if (!wasDead && f_20890_) f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
    }

    /** A dead server player stays in its level until the player list respawns it. */
    @Override protected void m_6153_() { f_20919_++; }


    // --- respawn copy ---
    /** restoreFrom: copies what survives death (or everything when {@code keepEverything}), then posts Forge's PlayerEvent.Clone. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        boolean keepInventory = m_9236_().m_46469_().m_46207_(GameRules.f_46133_);
        if (keepEverything || keepInventory || old.m_5833_()) {
            m_150109_().m_36006_(old.m_150109_());
            f_36078_ = old.f_36078_;
            f_36079_ = old.f_36079_;
            f_36080_ = old.f_36080_;
        }
        if (keepEverything) {
            for (AttributeInstance inst : old.m_21204_().instances()) {
                AttributeInstance mine = m_21051_(inst.m_22099_());
                if (mine != null) mine.m_22102_(inst);
            }
            m_21153_(old.m_21223_());
            f_36097_ = old.f_36097_;
            for (var e : old.m_21220_()) m_7292_(new net.minecraft.world.effect.MobEffectInstance(e));
        }
        f_8941_.copyFrom(old.f_8941_);
        CompoundTag oldData = old.getPersistentData();
        if (oldData.m_128441_(PERSISTED_NBT_TAG)) getPersistentData().m_128365_(PERSISTED_NBT_TAG, oldData.m_128423_(PERSISTED_NBT_TAG).m_6426_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    public ResourceKey<Level> dimension() { return m_9236_().m_46472_(); }
}
