// Stand-in for net.createmod.ponder.api.level.PonderLevel (Ponder): plain working replacement.
package net.createmod.ponder.api.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.StructureReader;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The client-side level a scene plays in, built from a structure file
 * ({@code assets/<ns>/ponder/<path>.nbt}: "size", "palette" of {Name, Properties}, "blocks" of
 * {pos, state, nbt}). {@link #restore()} puts it back as the structure has it.
 */
public class PonderLevel extends Level {
    /** A block of the structure, with its block entity data. */
    public record StructureBlock(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    @Nullable
    public PonderScene scene;
    private final List<StructureBlock> structure = new ArrayList<>();
    private final Set<BlockPos> touched = new LinkedHashSet<>();
    private int sizeX, sizeY, sizeZ;

    /** An empty level; {@link #setStructure} gives it blocks. */
    public PonderLevel() {
        super(Level.f_46428_, true);
    }

    /** The level of that structure; a missing file gives an empty level. */
    public static PonderLevel load(ResourceLocation location) {
        PonderLevel level = new PonderLevel();
        String path = "assets/" + location.m_135827_() + "/ponder/" + location.m_135815_() + ".nbt";
        try (InputStream in = PonderLevel.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                level.setStructure(StructureReader.readCompressed(in));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read Ponder structure " + path, e);
        }
        return level;
    }

    /** Takes the structure's size and blocks (block ids from the block registry) and places them. */
    public void setStructure(CompoundTag root) {
        ListTag size = root.m_128437_("size", 3);
        sizeX = size.m_128763_(0);
        sizeY = size.m_128763_(1);
        sizeZ = size.m_128763_(2);
        ListTag paletteTag = root.m_128437_("palette", 10);
        if (paletteTag.isEmpty() && !root.m_128437_("palettes", 9).isEmpty()) {
            paletteTag = root.m_128437_("palettes", 9).m_128744_(0);
        }
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(state(paletteTag.m_128728_(i)));
        }
        structure.clear();
        ListTag blocks = root.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            ListTag pos = b.m_128437_("pos", 3);
            int index = b.m_128451_("state");
            if (index < 0 || index >= palette.size()) continue;
            structure.add(new StructureBlock(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                    palette.get(index), b.m_128425_("nbt", 10) ? b.m_128469_("nbt") : null));
        }
        restore();
    }

    private static BlockState state(CompoundTag entry) {
        ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("Name"));
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = block.m_49966_();
        CompoundTag properties = entry.m_128469_("Properties");
        for (String key : properties.m_128431_()) {
            Property<?> property = block.m_49965_().m_61081_(key);
            if (property != null) {
                state = with(state, property, properties.m_128461_(key));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
    }

    /** Clears every block placed since and places the structure again, block entities loaded from their data. */
    public void restore() {
        // Only blocks and their block entity data are put back here: Ponder's own level also
        // restores the structure's entities and runs each plugin's onPonderLevelRestore, but this
        // stub keeps no entities and calls no plugin hook.
        BlockState air = Blocks.f_50016_.m_49966_();
        for (BlockPos pos : new ArrayList<>(touched)) {
            super.m_7731_(pos, air, 0);
        }
        touched.clear();
        setGameTime(0);
        for (StructureBlock block : structure) {
            m_7731_(block.pos(), block.state(), 0);
            if (block.nbt() != null) {
                BlockEntity entity = m_7702_(block.pos());
                if (entity != null) {
                    CompoundTag data = block.nbt().m_6426_();
                    data.m_128405_("x", block.pos().m_123341_());
                    data.m_128405_("y", block.pos().m_123342_());
                    data.m_128405_("z", block.pos().m_123343_());
                    entity.m_142466_(data);
                }
            }
        }
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        touched.add(pos.m_7949_());
        return super.m_7731_(pos, state, flags);
    }


    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public int getSizeZ() { return sizeZ; }
}
