// Stand-in for net.minecraft.world.level.Level (Minecraft 1.20.1): plain working replacement.
// A map of block states and block entities by position (kept per chunk), entities, time, weather and rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final GameRules gameRules = new GameRules();
    private DamageSources damageSources;
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final Set<Long> unloaded = new HashSet<>();
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override public @Nullable LevelChunk m_62227_(int x, int z, boolean load) {
            if (!load && unloaded.contains(ChunkPos.m_45589_(x, z))) return null;
            // With load false, a chunk that was never made is still created here unless it is
            // marked unloaded; Minecraft returns null for any chunk that is not already loaded.
            return m_6325_(x, z);
        }
    };
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    @Nullable private BlockUpdateListener blockUpdateListener;

    /** Receives m_7260_ sendBlockUpdated calls; the host uses it to sync block entities to the client level. */
    public interface BlockUpdateListener {
        void blockUpdated(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    // --- sides, identity, services ---

    @Override public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RandomSource m_213780_() { return f_46441_; }
    public GameRules m_46469_() { return gameRules; }
    @Nullable public MinecraftServer m_7654_() { return null; }
    /** getRecipeManager: ServerLevel returns the server's, ClientLevel its own. */
    public RecipeManager m_7465_() { return null; }
    /** damageSources: one per level. */
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }
    /** registryAccess */
    public RegistryAccess m_9598_() { return RegistryAccess.f_243945_; }
    public ChunkSource m_7726_() { return chunkSource; }
    public void setBlockUpdateListener(@Nullable BlockUpdateListener listener) { this.blockUpdateListener = listener; }

    // --- chunks and blocks ---

    public int m_141937_() { return -64; }
    /**
     * These bounds and the sea level are fixed for every dimension in this stub, whereas Minecraft
     * reads the minimum height and the height from the dimension type.
     */
    public int m_151558_() { return 320; }
    public int m_5736_() { return 63; }
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    /** getChunk(x, z) */
    public LevelChunk m_6325_(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }
    /** getChunkAt(pos) */
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    @Nullable private LevelChunk existing(BlockPos pos) { return chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)); }

    @Override public boolean m_46749_(BlockPos pos) {
        return !m_151570_(pos) && !unloaded.contains(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    @Override public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = existing(pos);
        // A chunk that was never created reads as air here and stays uncreated, whereas Minecraft
        // loads or generates the chunk.
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override @Nullable public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = existing(pos);
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    /** setBlock: flag 2 sends the update to clients (m_7260_). */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_8055_(pos);
        if (old == state) return false;
        chunk.setState(pos, state);
        Block oldBlock = old.m_60734_();
        if (!f_46443_) {
            oldBlock.m_6810_(old, this, pos, state, false);
        } else if (!old.m_60713_(state.m_60734_()) && old.m_155947_()) {
            m_46747_(pos);
        }
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = chunk.m_7702_(pos);
            if (be == null || !old.m_60713_(state.m_60734_())) {
                BlockEntity fresh = entityBlock.m_142194_(pos, state);
                if (fresh != null) m_151523_(fresh);
            } else {
                be.m_155250_(state);
            }
        } else if (chunk.m_7702_(pos) != null) {
            m_46747_(pos);
        }
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, false);
        // Only flag 2 has an effect in this stub, so no neighbour or shape updates happen. Unlike
        // Minecraft, neither the client side nor flag 4 suppresses this call.
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        return true;
    }

    /**
     * This always sets air and ignores the moving flag; Minecraft puts back the block of the
     * position's fluid, such as water from a waterlogged block, and adds flag 64 when moving.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** setBlockEntity */
    public void m_151523_(BlockEntity be) {
        // Nothing checks that the block at this position has a block entity; in that case
        // Minecraft's chunk logs a warning and ignores the entity.
        BlockPos pos = be.m_58899_().m_7949_();
        LevelChunk chunk = m_46745_(pos);
        BlockEntity old = chunk.m_62954_().get(pos);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        chunk.m_62954_().put(pos, be);
        be.onLoad();
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        LevelChunk chunk = existing(pos);
        if (chunk == null) return;
        BlockEntity be = chunk.m_62954_().remove(pos);
        if (be != null) be.m_7651_();
    }

    /** sendBlockUpdated: forwards to the host's listener, if any. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (blockUpdateListener != null) blockUpdateListener.blockUpdated(this, pos, oldState, newState, flags);
    }



    // --- time, weather, light ---

    public long m_46467_() { return gameTime; }
    public void setGameTime(long time) { this.gameTime = time; }
    public boolean m_46471_() { return raining && hasSky(); }
    public boolean m_46470_() { return thundering && m_46471_(); }

    private boolean hasSky() { return !dimension.equals(f_46429_) && !dimension.equals(f_46430_); }

    /** Sky darkening 0 (noon) .. 11 (night), deeper in rain and thunder; fixed dark without a day cycle. */
    public int skyDarken() {
        if (!hasSky()) return 11;
        double dayFraction = ((dayTime % 24000L) + 24000L) % 24000L / 24000.0;
        double sun = Math.cos((dayFraction - 0.25) * 2 * Math.PI) * 0.5 + 0.5; // 1 at noon, 0 at midnight
        double light = Math.min(1.0, Math.max(0.0, sun * 2.0 - 0.25));
        if (m_46471_()) light *= 11.0 / 16.0;
        if (m_46470_()) light *= 11.0 / 16.0;
        return (int) Math.round((1.0 - light) * 11.0);
    }
    /** isDay */
    public boolean m_46461_() { return hasSky() && skyDarken() < 4; }

    /** canSeeSky: no non-air block above pos in its column. */
    public boolean m_45527_(BlockPos pos) {
        if (!hasSky()) return false;
        LevelChunk chunk = existing(pos);
        // Any non-air block above the position hides the sky here, glass and leaves included;
        // Minecraft instead asks whether full sky light reaches the position.
        return chunk == null || chunk.highestBlockY(pos.m_123341_(), pos.m_123343_()) < pos.m_123342_();
    }

    /** isRainingAt */
    public boolean m_46758_(BlockPos pos) { return m_46471_() && m_45527_(pos); }

    /** getMaxLocalRawBrightness: sky light (15 under open sky, less the darkening) or block light from emitting blocks. */
    public int m_46803_(BlockPos pos) {
        int sky = m_45527_(pos) ? 15 - skyDarken() : 0;
        int block = 0;
        int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
        // Block light here falls off by Manhattan distance through any blocks and comes only from
        // the 3×3 chunks around pos; Minecraft's light engine is stopped by opaque blocks.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            LevelChunk chunk = chunks.get(ChunkPos.m_45589_(cx + dx, cz + dz));
            if (chunk == null) continue;
            for (Map.Entry<BlockPos, BlockState> e : chunk.states().entrySet()) {
                int emit = e.getValue().m_60791_();
                if (emit <= block) continue;
                BlockPos p = e.getKey();
                int dist = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_()) + Math.abs(p.m_123343_() - pos.m_123343_());
                block = Math.max(block, emit - dist);
            }
        }
        return Math.max(sky, block);
    }

    // --- entities and players ---

    /** players(): ServerLevel narrows to ServerPlayer, ClientLevel to AbstractClientPlayer. */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Nullable public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** addFreshEntity: Forge's EntityJoinLevelEvent may cancel the spawn. */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return true;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Stand-in: takes an entity out of this level. */
    /** Removes the entity from this level; as Forge does on removal, its capabilities are invalidated. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
        entity.invalidateCaps();
    }

    /** Every entity in this level, in insertion order (stand-in accessor). */
    public List<Entity> allEntities() { return new ArrayList<>(entities); }



    // --- effects (no output) ---

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {}
    /**
     * Particles and sounds are dropped on both sides; Minecraft's client level shows and plays
     * them, and its server level sends them to nearby players.
     */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // --- ticking ---

    /** Stand-in tick: advances time and runs every block entity's ticker (from its block's m_142354_). */
    public void tick() {
        gameTime++;
        if (gameRules.m_46207_(GameRules.f_46140_)) dayTime++;
        tickBlockEntities();
    }

    protected void tickBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (Map.Entry<Long, LevelChunk> e : chunks.entrySet()) {
            if (!unloaded.contains(e.getKey())) all.addAll(e.getValue().m_62954_().values());
        }
        for (BlockEntity be : all) {
            if (be.m_58901_() || be.m_58904_() != this) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock entityBlock) tickOne(entityBlock, state, be);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickOne(EntityBlock block, BlockState state, BlockEntity be) {
        BlockEntityTicker ticker = block.m_142354_(this, state, be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }

    @Override public void close() {}
}
