// Stand-in for net.minecraft.world.level.storage.loot.LootContext (Minecraft 1.20.1, with Forge's loot table id): plain working replacement.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import org.jetbrains.annotations.Nullable;

public class LootContext {
    private final ServerLevel level;
    private final RandomSource random;
    private final Map<LootContextParam<?>, Object> params;
    private ResourceLocation queriedLootTableId;

    /** Stand-in constructor for the host and tests. */
    public LootContext(ServerLevel level, RandomSource random, Map<LootContextParam<?>, Object> params, ResourceLocation lootTableId) {
        this.level = level;
        this.random = random;
        this.params = new HashMap<>(params);
        this.queriedLootTableId = lootTableId;
    }

    /** getLevel */
    public ServerLevel m_78952_() { return level; }
    /** getRandom */
    public RandomSource m_230907_() { return random; }
    /** getParamOrNull */
    @SuppressWarnings("unchecked")
    @Nullable public <T> T m_78953_(LootContextParam<T> param) { return (T) params.get(param); }

    /**
     * A null id stays null here, whereas Forge returns its unknown-loot-table placeholder id in
     * that case.
     */
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
}
