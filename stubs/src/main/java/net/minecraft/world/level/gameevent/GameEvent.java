// Stand-in for net.minecraft.world.level.gameevent.GameEvent (Minecraft 1.20.1): plain working replacement (events are identities).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class GameEvent {
    /**
     * Unlike the game, which enters each of these constants in the built-in game-event registry,
     * this stub only builds plain objects.
     */
    public static final GameEvent f_157770_ = new GameEvent("hit_ground", 16);
    public static final GameEvent f_157784_ = new GameEvent("splash", 16);
    public static final GameEvent f_157785_ = new GameEvent("step", 16);
    public static final GameEvent f_157786_ = new GameEvent("swim", 16);
    public static final GameEvent f_157815_ = new GameEvent("eat", 16);
    public static final GameEvent f_223705_ = new GameEvent("drink", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) { this.name = name; this.notificationRadius = notificationRadius; }

    /** Who caused an event and the block state it touched. */
    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {}

    @Override public String toString() { return "Game Event{ " + name + " , " + notificationRadius + "}"; }
}
