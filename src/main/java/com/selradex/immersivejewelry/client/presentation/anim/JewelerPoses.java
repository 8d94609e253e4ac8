package com.selradex.immersivejewelry.client.presentation.anim;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.config.ClientConfig;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Jeweler body animation. Each client tick finds the station a player operates nearby and plays
 * the matching clip on that player's {@link JewelerLayer}; {@link #pose} poses the head, torso and
 * arms of a model directly.
 */
public final class JewelerPoses {
    public static final int PRIORITY = 1100;
    /**
     * The fade length used for every play and every faded stop.
     */
    private static final int FADE = 4;
    /**
     * After a failed scan, the next 10 ticks skip scanning, so a player with no station is scanned
     * every 11th tick.
     */
    private static final int RESCAN_TICKS = 10;

    /** Player animation layer id. */
    public static final ResourceLocation LAYER = ImmersiveJewelry.id("work");

    /**
     * failed is only ever set here, never cleared, so once playerAnimator errors, body animations
     * stay off until restart.
     */
    private static boolean registered;
    private static boolean failed;
    /**
     * Keyed by the full clip id, so a missing reduced clip and its full clip share one log entry.
     */
    private static final Set<ResourceLocation> MISSING = new HashSet<>();

    /**
     * Per-player state: the cached station, the scan countdown, the last snapshot, the clip on the
     * layer and any running one-shot.
     */
    private static final class Track {
        @Nullable
        BlockPos station;
        int rescan;
        @Nullable
        PoseRules.Snapshot last;
        @Nullable
        JewelerClip playing;
        @Nullable
        JewelerClip oneShot;
        int oneShotLeft;
    }

    /**
     * Weak keys let tracks of players who leave the level be collected; reset clears the rest on
     * logout.
     */
    private static final Map<AbstractClientPlayer, Track> TRACKS = new WeakHashMap<>();

    /** Register the animation factory once, at client setup. */
    public static void register() {
        // Guards against registering the factory twice if setup work runs again.
        if (registered) {
            return;
        }
        registered = true;
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, PRIORITY, JewelerLayer::new);
    }

    @Nullable
    private static JewelerLayer layer(AbstractClientPlayer player) {
        if (failed || !registered) {
            return null;
        }
        try {
            IAnimation data = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
            return data instanceof JewelerLayer jeweler ? jeweler : null;
        } catch (IllegalArgumentException | LinkageError resolution) {
            // Log once and switch body animations off for the session instead of failing every tick.
            failed = true;
            ImmersiveJewelry.LOGGER.error(
                    "playerAnimator is not working; jeweler body animations are off", resolution);
            return null;
        }
    }

    /**
     * Looks up a clip, falling back to the full variant when the reduced one is missing. A missing
     * clip is logged once until the next resource reload.
     */
    @Nullable
    public static KeyframeAnimation animation(JewelerClip clip, boolean reduced) {
        KeyframeAnimation found = PlayerAnimationRegistry.getAnimation(clip.id(reduced));
        if (found == null && reduced) {
            found = PlayerAnimationRegistry.getAnimation(clip.id(false));
        }
        if (found == null) {
            if (MISSING.add(clip.id(false))) {
                ImmersiveJewelry.LOGGER.error(
                        "Jeweler body clip {} is missing (assets/immersive_jewelry/player_animation/); "
                                + "that pose is skipped", clip.id(false));
            }
            return null;
        }
        return found;
    }

    /**
     * Pose the head, torso and arms of a model at {@code elapsedTicks} into the clip. Looping clips
     * wrap, one-shots hold their end.
     */
    public static void pose(PlayerModel<AbstractClientPlayer> model, JewelerClip clip, double elapsedTicks,
            boolean reduced) {
        KeyframeAnimation animation = animation(clip, reduced);
        if (animation == null) {
            return;
        }
        // Negative times clamp to 0. For a looping clip of length 20, 45.3 ticks gives base 5 and
        // partial 0.3; for a one-shot of length 10, 12.7 ticks gives base 10 and partial 0.7.
        double measure = Math.max(0.0, elapsedTicks);
        int base = (int) Math.floor(measure);
        // The length > 0 check avoids a modulo by zero.
        if (clip.loop && clip.length > 0) {
            base %= clip.length;
        } else {
            base = Math.min(base, clip.length);
        }
        float partial = (float) (measure - Math.floor(measure));
        KeyframeAnimationPlayer player = new KeyframeAnimationPlayer(animation, base);
        if (!player.isActive()) {
            return;
        }
        player.setupAnim(partial);
        AnimationApplier applier = new AnimationApplier(player);
        applier.setTickDelta(partial);
        applier.updatePart("head", model.f_102808_);
        applier.updatePart("torso", model.f_102810_);
        applier.updatePart("rightArm", model.f_102811_);
        applier.updatePart("leftArm", model.f_102812_);
    }

    /**
     * Drive one client tick: find each player's station, settle the work state, and commit it to
     * their layer. Only players in the client level are visited.
     */
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each player updates once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        var level = minecraft.f_91073_;
        if (level == null || !registered || failed) {
            return;
        }
        var policy = ClientConfig.bodyAnimation();
        for (var player : level.m_6907_()) {
            Track track = TRACKS.computeIfAbsent(player, key -> new Track());
            update(level, player, track, policy);
        }
    }

    private static void update(ClientLevel level,
            AbstractClientPlayer player,
            Track track,
            ClientConfig.BodyAnimation policy) {
        StationBlockEntity station = station(level, player, track);
        // A station only counts if this player is its operator, so other players' stations never
        // pose this player.
        boolean eligible = station != null && policy != ClientConfig.BodyAnimation.OFF
                && !incompatible(player);
        if (!eligible) {
            if (track.playing != null) {
                var layer = layer(player);
                if (layer != null) {
                    // An incompatible state at the station cancels instantly; leaving the station or
                    // turning the setting off fades out.
                    if (station != null && policy != ClientConfig.BodyAnimation.OFF) {
                        layer.stopNow();
                    } else {
                        layer.stop(FADE);
                    }
                }
            }
            track.playing = null;
            track.oneShot = null;
            // The last snapshot is kept while the player is still at a station, so the next
            // transition is measured against the state before the interruption.
            track.last = station == null ? null : track.last;
            return;
        }

        var snapshot = PoseRules.of(station);
        var transition = PoseRules.change(track.last, snapshot);
        // The snapshot is stored before the layer check, so a tick without a layer still advances
        // the state.
        track.last = snapshot;
        // A state change plays as a one-shot for its duration, then the held clip resumes.
        if (transition != null) {
            track.oneShot = transition;
            track.oneShotLeft = PoseRules.duration(transition);
        } else if (track.oneShot != null && --track.oneShotLeft <= 0) {
            track.oneShot = null;
        }
        JewelerClip wanted = track.oneShot != null ? track.oneShot : PoseRules.held(snapshot);

        Vec3 target = Vec3.m_82512_(station.m_58899_());
        var layer = layer(player);
        if (layer == null) {
            // track.playing stays unchanged, so the clip is tried again on the next tick.
            return;
        }
        // A transition forces a restart even when it wants the clip already playing.
        if (wanted == track.playing && transition == null) {
            // Same clip: only follow the station.
            layer.retarget(target);
            return;
        }
        KeyframeAnimation animation = animation(wanted, policy == ClientConfig.BodyAnimation.REDUCED);
        if (animation == null) {
            // track.playing stays unchanged, so this is retried every tick; the missing clip is
            // logged only once.
            return;
        }
        layer.play(wanted, animation, FADE, target);
        track.playing = wanted;
    }

    private static boolean incompatible(AbstractClientPlayer player) {
        // Riding, swimming, sleeping, elytra flight, using an item or being dead rule out a work pose.
        return player.m_20159_()
                || player.m_6069_()
                || player.m_5803_()
                || player.m_21255_()
                || player.m_6117_()
                || !player.m_6084_();
    }

    @Nullable
    private static StationBlockEntity station(ClientLevel level, AbstractClientPlayer player, Track track) {
        UUID actor = player.m_20148_();
        if (track.station != null) {
            // The cached station is rechecked every tick with the same operator and distance test
            // the scan uses.
            BlockEntity found = level.m_46749_(track.station) ? level.m_7702_(track.station) : null;
            if (found instanceof StationBlockEntity station
                    && actor.equals(station.operator())
                    && station.m_58899_().m_203193_(player.m_20182_()) < 36.0) {
                return station;
            }
            track.station = null;
        }
        // No cached station: scan the 3x3 chunks around the player at most every RESCAN_TICKS ticks.
        if (track.rescan-- > 0) {
            return null;
        }
        track.rescan = RESCAN_TICKS;
        ChunkPos middle = player.m_146902_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                LevelChunk chunk = level.m_7726_().m_62227_(middle.f_45578_ + dx, middle.f_45579_ + dz, false);
                if (chunk != null) {
                    for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                        if (blockEntity instanceof StationBlockEntity station
                                && actor.equals(station.operator())
                                && station.m_58899_().m_203193_(player.m_20182_()) < 36.0) {
                            // Resetting the countdown to 0 means that losing this station triggers
                            // a rescan on the very next tick.
                            track.station = station.m_58899_().m_7949_();
                            track.rescan = 0;
                            return station;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Resource-reload hook: missing clips are reported again after a pack change. */
    public static void reload() {
        MISSING.clear();
    }

    /** Stop every playing pose at once and forget all tracks. */
    public static void reset() {
        // Only tracks that are playing need their layer stopped; stopNow cuts the pose without a
        // fade.
        for (var entry : TRACKS.entrySet()) {
            if (entry.getValue().playing == null) {
                continue;
            }
            var layer = layer(entry.getKey());
            if (layer != null) {
                layer.stopNow();
            }
        }
        TRACKS.clear();
    }

    /** Whether a jeweler clip is currently playing for this player. */
    public static boolean posing(AbstractClientPlayer player) {
        Track track = TRACKS.get(player);
        return track != null && track.playing != null;
    }

    private JewelerPoses() {
    }
}
