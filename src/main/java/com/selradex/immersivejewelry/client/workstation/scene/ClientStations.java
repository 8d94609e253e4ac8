package com.selradex.immersivejewelry.client.workstation.scene;

import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The client station registry. Behaviors and scenes are registered here
 * per station type, and a view is handed out per station block entity.
 * Views are created for stations near the camera and removed when they
 * leave the keep range.
 */
public final class ClientStations {
    /**
     * Discovery radius in blocks; removal happens further out, at 56.
     */
    static final double KEEP_RANGE = 48.0;

    private static final ClientStations INSTANCE = new ClientStations();

    private final Map<ResourceLocation, StationBehavior.Factory> factories = new HashMap<>();
    private final Map<ResourceLocation, SceneDefinition> scenes = new HashMap<>();
    private final Map<BlockPos, StationView> views = new HashMap<>();
    private final List<Predicate<Screen>> childScreens = new ArrayList<>();

    @Nullable
    private Level level;
    private long lastFrame = Util.m_137569_();
    private int ticks;

    public static ClientStations get() {
        return INSTANCE;
    }

    public void registerBehavior(ResourceLocation station, StationBehavior.Factory factory) {
        this.factories.put(station, factory);
    }

    /**
     * Publishes a scene for a station type; null removes it. Views holding
     * a previous scene are told of the change; a view whose scene
     * disappeared is discarded and removed.
     */
    public void registerScene(ResourceLocation station, @Nullable SceneDefinition scene) {
        if (scene == null) {
            this.scenes.remove(station);
        } else {
            this.scenes.put(station, scene);
        }

        // Views are keyed by position only, so each one is checked against the type. The iterator
        // allows removal while looping.
        var iterator = this.views.values().iterator();
        while (iterator.hasNext()) {
            var view = iterator.next();
            if (!view.type().equals(station)) {
                continue;
            }

            if (scene == null) {
                // The focus is failed before the view is discarded, so the controller never holds
                // a discarded view.
                if (FocusController.get().station() == view) {
                    FocusController.get().fail("IJ-S1");
                }
                view.discard();
                iterator.remove();
            } else {
                view.sceneChanged(scene);
            }
        }
    }

    @Nullable
    public SceneDefinition scene(ResourceLocation station) {
        return this.scenes.get(station);
    }

    /** Registers a test for screens that open as children of the focus screen. */
    public void registerChildScreen(Predicate<Screen> test) {
        this.childScreens.add(test);
    }

    public boolean isChildScreen(@Nullable Screen screen) {
        if (screen == null) {
            return false;
        }

        for (var test : this.childScreens) {
            try {
                if (test.test(screen)) {
                    return true;
                }
            } catch (RuntimeException exception) {
                // A test that throws counts as a miss.
            }
        }

        return false;
    }

    public static boolean isStationScreen(@Nullable Screen screen) {
        return screen instanceof FocusScreen;
    }

    @Nullable
    public StationView at(BlockPos pos) {
        return this.views.get(pos);
    }

    public Iterable<StationView> all() {
        return this.views.values();
    }

    /** Maps a block entity to its station type, or null if it is not a station. */
    @Nullable
    static ResourceLocation typeOf(BlockEntity entity) {
        if (entity instanceof LapidaryWheelBlockEntity) {
            return JewelryStations.WHEEL_ID;
        } else if (entity instanceof JewelersBenchBlockEntity) {
            return JewelryStations.BENCH_ID;
        }

        return null;
    }

    /** Gets the view for a station block entity, creating it on demand. */
    @Nullable
    public StationView view(StationBlockEntity station) {
        var stationLevel = station.m_58904_();
        var mc = Minecraft.m_91087_();
        // Only stations in the level the client currently shows get views.
        if (stationLevel == null || stationLevel != mc.f_91073_) {
            return null;
        }

        // This must run before the lookup. Views are keyed by BlockPos alone, so a view from a
        // previous level could otherwise be returned for the same position.
        follow(stationLevel);

        var view = this.views.get(station.m_58899_());
        if (view != null) {
            return view;
        }

        var type = typeOf(station);
        var scene = type == null ? null : this.scenes.get(type);
        var factory = type == null ? null : this.factories.get(type);
        // With no scene or factory registered for the type, nothing is created or cached. The
        // station is looked at again on a later call.
        if (scene == null || factory == null) {
            return null;
        }

        view = new StationView(type, stationLevel, station.m_58899_(), scene, factory);
        this.views.put(view.pos(), view);
        return view;
    }

    /** Resolves the view at a position, creating it if a station is there. */
    @Nullable
    public StationView viewAt(BlockPos pos) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return null;
        }

        var view = this.views.get(pos);
        if (view != null) {
            return view;
        }

        return mc.f_91073_.m_7702_(pos) instanceof StationBlockEntity station ? view(station) : null;
    }

    /** Drops every view when the level changes. */
    private void follow(Level now) {
        if (this.level == now) {
            return;
        }

        clear();
        this.level = now;
    }

    public void clear() {
        for (var view : this.views.values()) {
            view.discard();
        }

        this.views.clear();
        // Resetting the level makes the next follow adopt whatever level is current.
        this.level = null;
    }

    public void frame() {
        var now = Util.m_137569_();
        // The clock delta is converted to seconds and capped at 0.1 s, so a stall or long pause
        // does not produce one large jump.
        float dt = Math.min((now - this.lastFrame) / 1_000_000_000f, 0.1f);
        this.lastFrame = now;

        // Nothing advances while the game is paused.
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }

        // A copy is iterated so that a view's frame may change the registry without breaking the
        // loop.
        for (var view : List.copyOf(this.views.values())) {
            view.frame(dt);
        }
    }

    public void tick() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            if (!this.views.isEmpty()) {
                clear();
            }
            return;
        }

        follow(mc.f_91073_);

        var camera = mc.f_91063_.m_109153_().m_90583_();
        // Removal distance (56 blocks, squared) sits beyond the discovery range.
        double far = 3136.0;

        // The focused station is kept regardless of range.
        var focused = FocusController.get().station();
        var iterator = this.views.values().iterator();
        while (iterator.hasNext()) {
            var view = iterator.next();
            if (view == focused) {
                continue;
            }

            // A view is dropped when its position no longer holds a station block entity or is no
            // longer loaded.
            boolean gone = !(mc.f_91073_.m_7702_(view.pos()) instanceof StationBlockEntity) || !mc.f_91073_.m_46749_(view.pos());
            // The gap between removal at 56 blocks and discovery at 48 keeps a station near the
            // edge from being created and dropped over and over.
            if (gone || view.pos().m_203193_(camera) > far) {
                view.discard();
                iterator.remove();
            }
        }

        // The chunk scan runs only every tenth tick; removal runs every tick.
        if (++this.ticks % 10 != 0) {
            return;
        }

        // Discovery scans the loaded chunks around the camera.
        int radius = (int) Math.ceil(KEEP_RANGE / 16.0);
        var centre = new ChunkPos(BlockPos.m_274446_(camera));
        double near = KEEP_RANGE * KEEP_RANGE;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // With radius ceil(48/16) = 3, this covers a 7x7 chunk square. Passing false means
                // chunks that are not loaded are skipped, not loaded.
                var chunk = mc.f_91073_.m_7726_().m_62227_(centre.f_45578_ + dx, centre.f_45579_ + dz, false);
                if (chunk == null) {
                    continue;
                }

                for (var entity : chunk.m_62954_().values()) {
                    if (entity instanceof StationBlockEntity station
                            && !this.views.containsKey(entity.m_58899_())
                            && entity.m_58899_().m_203193_(camera) <= near) {
                        // A null result, when no scene or factory is registered, leaves nothing
                        // cached, so the station is tried again on the next scan.
                        view(station);
                    }
                }
            }
        }
    }

    private ClientStations() {
    }
}
