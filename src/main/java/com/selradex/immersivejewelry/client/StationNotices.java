package com.selradex.immersivejewelry.client;

import com.selradex.immersivejewelry.config.ClientConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Transient, non-blocking bench guidance — a stack of short notices near the
 * hotbar, newest on top.
 *
 * Each notice lives for {@link ClientConfig#NOTICE_SECONDS} and fades out over
 * its final {@code FADE_MS}; at most {@code MAX_NOTICES} are visible and each is
 * cut to {@code MAX_LINES} lines. The oldest falls off the stack.
 *
 * Notices are addressed by their {@code Component.getString()} text so the same
 * message never stacks duplicates. When {@link ClientConfig#STATION_NOTICES} is
 * off the bench falls back to vanilla's single action-bar overlay with the exact
 * same text — {@link #show} owns that decision.
 */
@Mod.EventBusSubscriber(modid = "immersive_jewelry", value = Dist.CLIENT)
public final class StationNotices {
    /** Most notices shown at once. */
    private static final int MAX_NOTICES = 3;
    /**
     * Wrapped lines kept per notice. Any lines past this are dropped, not shown on a later row.
     */
    private static final int MAX_LINES = 2;
    /** How long a notice fades out at the end of its lifetime. */
    private static final int FADE_MS = 600;

    /**
     * shownMs comes from Util.getMillis() and drives both expiry and the fade.
     */
    private record Notice(Component text, boolean failure, long shownMs) {}

    private static final Deque<Notice> NOTICES = new ArrayDeque<>();

    /** Post a station message: as a notice, or on the action bar when notices are off. */
    public static void show(Component text, boolean failure) {
        Minecraft mc = Minecraft.getInstance();
        if (!ClientConfig.get(ClientConfig.STATION_NOTICES)) {
            // Action-bar fallback: it holds one message, so the dedupe and stack below do not
            // apply.
            mc.gui.setOverlayMessage(text, false);
        } else {
            // Same text replaces the older copy, so reposting moves it to the top and restarts its
            // lifetime.
            NOTICES.removeIf(notice -> notice.text().getString().equals(text.getString()));
            NOTICES.addLast(new Notice(text, failure, Util.getMillis()));
            while (NOTICES.size() > MAX_NOTICES) NOTICES.removeFirst();
        }
        // Every message is also narrated.
        mc.getNarrator().sayNow(text);
    }

    public static void clear() {
        NOTICES.clear();
    }

    /** Number of notices currently held. */
    public static int count() {
        return NOTICES.size();
    }

    /** Whether a notice whose text is the given translation key is currently showing. */
    public static boolean showing(String key) {
        // Only translatable notices can match. A literal text notice never counts as showing a
        // key.
        for (Notice notice : NOTICES) {
            if (notice.text().getContents() instanceof TranslatableContents contents
                    && contents.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    static void register(RegisterGuiOverlaysEvent event) {
        // Drawn above the record overlay so notices sit over the now-playing text.
        event.registerAbove(VanillaGuiOverlay.RECORD_OVERLAY.id(),
                "station_notices", StationNotices::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick,
                               int width, int height) {
        if (NOTICES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        long now = Util.getMillis();
        long lifetime = ClientConfig.get(ClientConfig.NOTICE_SECONDS) * 1000L;
        // Expiry runs here, before the hideGui check, so notices still age out while the HUD is
        // hidden.
        NOTICES.removeIf(notice -> now - notice.shownMs() > lifetime);
        if (NOTICES.isEmpty() || mc.options.hideGui) return;

        Font font = mc.font;
        // Wrap width is clamped to 80..340. A 427-wide screen gives 340; a 90-wide screen gives
        // 80.
        int wrap = Math.max(80, Math.min(width - 16, 340));
        // Baseline sits at least 84 above the bottom, or 24 above the taller HUD stack if that is
        // higher.
        int bottom = height - Math.max(84, Math.max(gui.leftHeight, gui.rightHeight) + 24);

        // Newest first, stacking upward from the hotbar corridor.
        List<Notice> newestFirst = new ArrayList<>(NOTICES);
        Collections.reverse(newestFirst);

        // Notices stop just below mid-screen so the stack never climbs into the crosshair area.
        int ceiling = height / 2 + 12;
        int y = bottom;
        for (Notice notice : newestFirst) {
            List<FormattedCharSequence> lines = font.split(notice.text(), wrap);
            if (lines.size() > MAX_LINES) lines = lines.subList(0, MAX_LINES);
            // The newest notice (y == bottom) is always drawn, even if it crosses the ceiling.
            if (y != bottom && y - lines.size() * 10 < ceiling) break; // no room left

            int lineWidth = 0;
            for (FormattedCharSequence line : lines) lineWidth = Math.max(lineWidth, font.width(line));

            // Remaining life over FADE_MS, clamped. With 300 ms left, fade is 0.5 and alpha is
            // round(255 × 0.5) = 128.
            float fade = Mth.clamp((lifetime - (now - notice.shownMs())) / (float) FADE_MS, 0f, 1f);
            // Alpha floors at 8, so text stays faintly drawn until the notice expires.
            int alpha = Math.max(0x08, Math.round(0xFF * fade));
            int top = y - lines.size() * 10;
            int left = (width - lineWidth) / 2;
            int background = mc.options.getBackgroundColor(0.5f);
            // The background alpha scales by the same fade, so box and text vanish together.
            int backgroundAlpha = Math.round(((background >>> 24) & 0xFF) * fade);
            graphics.fill(left - 4, top - 2, left + lineWidth + 4, y,
                    (backgroundAlpha << 24) | (background & 0xFFFFFF));
            // Failures are tinted; the text itself still carries the message.
            int color = notice.failure() ? failureColor() : 0xFFFFFF;
            for (int i = 0; i < lines.size(); i++) {
                FormattedCharSequence line = lines.get(i);
                graphics.drawString(font, line, (width - font.width(line)) / 2,
                        top + i * 10, (alpha << 24) | color, true);
            }
            // Leaves a 4 px gap, since the box already reaches 2 px above top.
            y = top - 4;
        }
    }

    /** Failure text color, with a colorblind-safe variant. */
    private static int failureColor() {
        return ClientConfig.get(ClientConfig.COLORBLIND_SAFE_COLORS) ? 0xFFB050 : 0xFF9A80;
    }

    /** Disconnect hygiene — a stale notice must never survive a world change. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private StationNotices() {}
}
