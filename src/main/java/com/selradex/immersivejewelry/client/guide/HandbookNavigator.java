/*
 * Routes a help request from a crafting station to either a handbook entry or an animated lesson,
 * then tells the player on their return whether the station is as they left it. help() records a
 * ReturnToken, pulls the player out of the station and any screen, and queues a HelpRequest.
 * tick() runs every client tick: it ages that request, decides between reading and watching by how
 * long the help key stays held, and opens the topic once the player is back in the world. While a
 * lesson plays, the watching fields track its start and end and then reopen the handbook page kept
 * in returnTo. When reading ends, returned() compares the token with the station now in the world;
 * reset() clears every field whenever there is no player or level.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.client.StationNotices;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.workstation.order.CutWork;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.PatchouliAPI;

public final class HandbookNavigator {

    public static final ResourceLocation BOOK = ImmersiveJewelry.id("jewelers_handbook");

    /**
     * Timeout shared by two waits: a queued request opens anyway after this many ticks, and a
     * lesson that has not appeared by then is given up; at 20 ticks per second this is 3 seconds.
     */
    private static final int HELP_WAIT_TICKS = 60;
    /**
     * If the help key is still held this many ticks after a key-triggered request, the request
     * switches to watching the lesson instead of reading.
     */
    public static final int HOLD_TO_WATCH_TICKS = 12;

    public interface TutorialLauncher {
        boolean open(Lessons lesson);

        boolean available();

        boolean showing();
    }

    /**
     * Default launcher reports nothing available, so every watch request falls back to reading the
     * handbook until setLauncher installs a real one.
     */
    private static TutorialLauncher launcher = new TutorialLauncher() {
        @Override public boolean open(Lessons lesson) { return false; }
        @Override public boolean available() { return false; }
        @Override public boolean showing() { return false; }
    };

    /**
     * Handbook page to reopen once the current lesson closes; null means nothing is reopened.
     */
    @Nullable private static Destination returnTo;

    public static void setLauncher(TutorialLauncher tutorials) {
        launcher = tutorials;
    }

    public static boolean tutorialsAvailable() {
        return launcher.available();
    }

    private record Destination(ResourceLocation entry, int page) {}

    /**
     * Identifies the station the player left by dimension, position and work revision, where -1
     * means the station had no work.
     */
    private record ReturnToken(ResourceKey<Level> dimension, BlockPos station, int revision) {}

    @Nullable private static ReturnToken token;

    /**
     * decided stays false while a key-triggered request still waits to learn whether the key is
     * held; age counts the ticks since it was queued.
     */
    private static final class HelpRequest {
        final HelpTopics.Topic topic;
        boolean decided;
        boolean watch;
        int age;
        HelpRequest(HelpTopics.Topic topic, boolean decided, boolean watch) {
            this.topic = topic;
            this.decided = decided;
            this.watch = watch;
        }
    }
    @Nullable private static HelpRequest pending;
    /**
     * Whether the book or a lesson was showing on the previous tick; its change from true to false
     * is what triggers returned().
     */
    private static boolean wasReading;

    private static boolean watching;
    private static boolean lessonSeen;
    private static int lessonWait;

    private HandbookNavigator() {}

    /**
     * A failure to open is logged and shown to the player as a notice instead of being thrown.
     */
    public static void openBook() {
        try {
            PatchouliAPI.get().openBookGUI(BOOK);
        } catch (RuntimeException e) {
            ImmersiveJewelry.LOGGER.error("Could not open the Jeweler's Handbook", e);
            StationNotices.show(Component.m_237115_("message.immersive_jewelry.handbook_unavailable"), true);
        }
    }

    /**
     * Negative pages are clamped to 0, and if the entry cannot open the handbook opens at its
     * front instead.
     */
    public static void openEntry(ResourceLocation entry, int page) {
        try {
            PatchouliAPI.get().openBookEntry(BOOK, entry, Math.max(0, page));
        } catch (RuntimeException e) {
            ImmersiveJewelry.LOGGER.error("Could not open handbook entry {}", entry, e);
            openBook();
        }
    }

    /**
     * Plays the lesson only if watching was asked for, the topic has a lesson and a launcher is
     * available; otherwise it opens the entry at the topic's page.
     */
    public static void open(HelpTopics.Topic topic, boolean watch) {
        if (watch && topic.lesson() != null && launcher.available()) {
            watch(topic.lesson(), topic.entry(), topic.page());
        } else {
            openEntry(topic.entry(), topic.page());
        }
    }

    public static void watch(Lessons lesson, @Nullable ResourceLocation entry, int page) {
        if (!launcher.available()) {
            StationNotices.show(Component.m_237115_("message.immersive_jewelry.tutorials_unavailable"), true);
            return;
        }
        // returnTo is set before launching and cleared again if the launch fails, so a failed
        // lesson never reopens a page later; the watch counters reset so the timeout counts from
        // this call.
        returnTo = entry == null ? null : new Destination(entry, page);
        if (launcher.open(lesson)) {
            watching = true;
            lessonSeen = false;
            lessonWait = 0;
        } else {
            returnTo = null;
            StationNotices.show(Component.m_237115_("message.immersive_jewelry.tutorial_missing"), true);
        }
    }

    /**
     * The topic is read before release runs, and the finally block makes sure the token, the exit
     * from the station and the queued request all happen even if release throws. A request not
     * started from the key is decided at once, keeping the watch flag it was given.
     */
    public static void help(StationBlockEntity station, Runnable release, boolean fromKey, boolean watch) {
        HelpTopics.Topic topic = HelpTopics.station(station);
        try {
            release.run();
        } finally {
            var mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                token = new ReturnToken(mc.f_91073_.m_46472_(), station.m_58899_().m_7949_(), revision(station));
            }
            if (WorkstationClient.atStation()) WorkstationClient.leave();
            if (mc.f_91080_ != null) mc.m_91152_(null);
            pending = new HelpRequest(topic, !fromKey, watch);
        }
    }

    /**
     * Returns the revision of the station's current work, or -1 when a wheel or bench has no work
     * or the station is of another kind.
     */
    private static int revision(StationBlockEntity station) {
        if (station instanceof LapidaryWheelBlockEntity wheel) {
            return wheel.work().map(CutWork::revision).orElse(-1);
        }
        if (station instanceof JewelersBenchBlockEntity bench && bench.work() != null) {
            return bench.work().revision();
        }
        return -1;
    }

    public static void tick(boolean helpKeyHeld) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) { reset(); return; }

        boolean reading = BOOK.equals(PatchouliAPI.get().getOpenBookGui()) || launcher.showing();

        if (watching) {
            if (launcher.showing()) lessonSeen = true;
            // If the lesson never shows within HELP_WAIT_TICKS, watching is dropped along with its
            // return page.
            if (!lessonSeen && ++lessonWait > HELP_WAIT_TICKS) {
                watching = false;
                returnTo = null;
            } else if (lessonSeen && !launcher.showing()) {
                watching = false;
                Destination destination = returnTo;
                returnTo = null;
                if (destination != null && mc.f_91080_ == null) {
                    openEntry(destination.entry(), destination.page());
                    reading = true;
                }
            }
        }

        // A queued request suppresses the return notice, so the player is not told about returning
        // while a new help screen is about to open.
        if (wasReading && !reading && mc.f_91080_ == null && pending == null) {
            returned(mc);
        }
        wasReading = reading;

        HelpRequest request = pending;
        if (request == null) return;
        request.age++;

        // Example: a key request whose key is released at age 5 is decided as reading; one still
        // held at age 12 is decided as watching.
        if (!request.decided) {
            if (!helpKeyHeld) {
                request.decided = true;
            } else if (request.age >= HOLD_TO_WATCH_TICKS) {
                request.decided = true;
                request.watch = true;
            }
        }
        if (!request.decided) return;

        // Wait until the player is back in the world, but no longer than the timeout.
        boolean back = !WorkstationClient.focusActive() && mc.f_91080_ == null;
        // Opens as soon as station focus has ended and no screen is open, or once age passes 60
        // even if not.
        if (!back && request.age <= HELP_WAIT_TICKS) return;
        pending = null;
        open(request.topic, request.watch);
        // Marking this tick as reading means returned() runs on the first tick the opened book or
        // lesson is no longer showing.
        wasReading = true;
    }

    /**
     * The token is used up on the first return. The station counts as the same only if the
     * dimension matches, its position is loaded, the block there is still a station and its work
     * revision is unchanged; each check is reached only when the one before it passed.
     */
    private static void returned(Minecraft mc) {
        ReturnToken left = token;
        token = null;
        if (left == null) return;

        boolean same = mc.f_91073_.m_46472_().equals(left.dimension())
                && mc.f_91073_.m_46749_(left.station())
                && mc.f_91073_.m_7702_(left.station()) instanceof StationBlockEntity station
                && revision(station) == left.revision();

        StationNotices.show(Component.m_237115_(same
                        ? "message.immersive_jewelry.help_return"
                        : "message.immersive_jewelry.help_return_changed"),
                false);
    }

    public static boolean helpPending() {
        return pending != null;
    }

    public static void reset() {
        returnTo = null;
        token = null;
        pending = null;
        wasReading = false;
        watching = false;
        lessonSeen = false;
    }
}
