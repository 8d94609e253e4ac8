// Stand-in for net.minecraft.server.PlayerAdvancements (Minecraft 1.20.1): plain working replacement.
// Keeps one player's progress per advancement id in memory.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();
    @Nullable private ServerPlayer player;
    /** Called with each advancement that becomes done (the host may announce it). */
    @Nullable public BiConsumer<ServerPlayer, Advancement> onCompleted;

    public PlayerAdvancements(@Nullable ServerPlayer player) { this.player = player; }
    public PlayerAdvancements() { this(null); }

    /** setPlayer */ public void m_135979_(ServerPlayer player) { this.player = player; }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        AdvancementProgress p = progress.computeIfAbsent(advancement.m_138327_(), id -> new AdvancementProgress());
        p.m_8198_(advancement.m_138325_(), advancement.m_138329_());
        return p;
    }

    /** award(advancement, criterion): true when the criterion was newly granted */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        if (!p.m_8196_(criterion)) return false;
        // Only this callback reacts to completion here; vanilla's award also grants the
        // advancement's rewards and, when the advancement and game rule call for it, announces it
        // in chat.
        if (!wasDone && p.m_8193_() && onCompleted != null) onCompleted.accept(player, advancement);
        return true;
    }


    /** Progress by advancement id, for the host and tests. */
    public Map<ResourceLocation, AdvancementProgress> progress() { return java.util.Collections.unmodifiableMap(progress); }
}
