// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.20.1, with Forge's server tick event): the integrated server.
// A plain concrete class: the host adds levels, wires the managers it builds, and calls tick(); tasks run at once on the caller's thread.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private int tickCount;
    private RecipeManager recipeManager = new RecipeManager();
    private ServerAdvancementManager advancements = new ServerAdvancementManager();
    private ResourceManager resourceManager;
    private Commands commands;
    private boolean running = true;

    public MinecraftServer() {
        bootstrapEntityRegistries();
        this.playerList = new PlayerList(this);
    }

    /** Loads the vanilla entries of the entity stand-ins (attributes, effects, entity types, damage types) into their registries. */
    public static void bootstrapEntityRegistries() {
        Object[] touch = {Attributes.f_22276_, MobEffects.f_19596_, EntityType.f_20532_, DamageSources.DAMAGE_TYPES};
        if (touch.length == 0) throw new IllegalStateException();
    }

    // --- levels ---
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    /**
     * Returns a copy, unlike vanilla's getAllLevels, which returns the live values view of its
     * level map.
     */
    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }

    // --- parts ---
    public PlayerList m_6846_() { return playerList; }
    public int m_129921_() { return tickCount; }
    public RecipeManager m_129894_() { return recipeManager; }
    public void setRecipeManager(RecipeManager manager) { this.recipeManager = manager; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public void setAdvancements(ServerAdvancementManager manager) { this.advancements = manager; }
    public ResourceManager m_177941_() { return resourceManager; }
    public void setResourceManager(ResourceManager manager) { this.resourceManager = manager; }
    public void setCommands(Commands commands) { this.commands = commands; }

    // --- tasks: run synchronously on the calling thread ---
    @Override public void execute(Runnable task) { task.run(); }

    // --- ticking ---
    /** One server tick: counter, Forge's ServerTickEvent START, every level (which ticks its entities and players), ServerTickEvent END. */
    public void tick() {
        // Always reports time left, whereas vanilla's supplier depends on how much of the tick's
        // time budget is still unused.
        BooleanSupplier haveTime = () -> true;
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        for (ServerLevel level : m_129785_()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }
}
