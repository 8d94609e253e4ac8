package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.client.StationNotices;
import com.selradex.immersivejewelry.client.workstation.render.GemGeometry;
import com.selradex.immersivejewelry.client.workstation.render.Hands;
import com.selradex.immersivejewelry.client.workstation.scene.ClientStations;
import com.selradex.immersivejewelry.client.workstation.scene.FocusController;
import com.selradex.immersivejewelry.client.workstation.scene.FocusScreen;
import com.selradex.immersivejewelry.client.workstation.scene.StationBehavior;
import com.selradex.immersivejewelry.client.workstation.scene.StationView;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkClosePacket;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.network.packet.WorkPrefsPacket;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The client side of the workstation system.
 *
 * <p>Holds the current focus lease, the {@link ClientStations} scenes, the known-design set and the
 * client preferences, and wires the client-side event listeners.
 */
public final class WorkstationClient {

    private WorkstationClient() {}

    /** Sequence number of the last command sent under the current lease. */
    private static int commandSeq;

    /** This player's known design ids. */
    private static final Set<ResourceLocation> KNOWN = new HashSet<>();
    /** The server's sketch-gating flag; {@link #knows} applies it (creative players bypass it). */
    private static boolean requireSketches = true;
    /** Revision stamp bumped on every known-design update. */
    private static int knownVersion;

    /** Registers every client-side listener. */
    public static void init(IEventBus modBus) {
        FocusController.init();
        modBus.addListener(WorkstationClient::onClientSetup);
        MinecraftForge.EVENT_BUS.addListener(WorkstationClient::commands);
        modBus.addListener(WorkstationClient::onReloadListeners);
        modBus.addListener(WorkstationKeys::register);
        modBus.addListener(WorkstationClient::onConfig);
        // Tag and recipe reloads change what the folio catalogue resolves to.
        MinecraftForge.EVENT_BUS.addListener((TagsUpdatedEvent e) -> FolioCatalogue.invalidate());
        MinecraftForge.EVENT_BUS.addListener((RecipesUpdatedEvent e) -> FolioCatalogue.invalidate());
        MinecraftForge.EVENT_BUS.addListener(WorkstationClient::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(WorkstationClient::onKey);
        MinecraftForge.EVENT_BUS.addListener(WorkstationClient::onChar);
        MinecraftForge.EVENT_BUS.addListener(WorkstationClient::onKeyReleased);
        // Scene frames advance at the start of each client tick.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // Frames advance in the START phase, so they run before onClientTick's END-phase tick
            // in the same client tick.
            if (e.phase == TickEvent.Phase.START) ClientStations.get().frame();
        });
        MinecraftForge.EVENT_BUS.addListener(WorkstationClient::onLogin);
        MinecraftForge.EVENT_BUS.addListener(WorkstationClient::onLogout);
        // The player's hands are drawn at a render stage.
        MinecraftForge.EVENT_BUS.addListener(Hands::renderStage);
    }

    /** Registers the station behaviours and work effects. */
    private static void onClientSetup(FMLClientSetupEvent event) {
        // Registration is deferred onto the main thread through the setup work queue.
        event.enqueueWork(() -> {
            ClientStations.get().registerBehavior(JewelryStations.WHEEL_ID, WheelBehavior::new);
            ClientStations.get().registerBehavior(JewelryStations.BENCH_ID, BenchBehavior::new);
            WorkEffects.register();
        });
    }

    /** {@code /jewelryfocus} — chat diagnostic: station scenes and the live focus status. */
    private static void commands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("jewelryfocus")
                .executes(ctx -> {
                    // An empty problem string means the scene loaded.
                    for (ResourceLocation id : SceneLoader.STATIONS) {
                        String problem = SceneLoader.INSTANCE.problem(id);
                        ctx.getSource().m_243053_(Component.m_237113_(id + " "
                                + (problem.isEmpty() ? "ready" : "no scene: " + problem)));
                    }
                    ctx.getSource().m_243053_(Component.m_237113_(FocusController.get().status()));
                    // Brigadier treats a positive result as success.
                    return 1;
                })
                .then(Commands.m_82127_("leave").executes(ctx -> {
                    FocusController.get().requestExit();
                    return 1;
                })));
    }

    /** Scene files reload with the client resources; geometry and hand caches clear with them. */
    private static void onReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(SceneLoader.INSTANCE);
        // Nothing is prepared; the caches clear once the barrier is passed, on the apply executor.
        event.registerReloadListener((barrier, manager, prep, apply, prepExec, applyExec)
                -> barrier.m_6769_(null).thenRunAsync(() -> {
                    GemGeometry.clear();
                    Hands.clear();
                }, applyExec));
    }

    /** A client config reload refreshes the scene options on the main thread. */
    private static void onConfig(ModConfigEvent.Reloading event) {
        // Reloads of other config specs are ignored.
        if (event.getConfig().getSpec() != ClientConfig.SPEC) return;
        // The reload event may fire off the main thread, so the refresh is posted to it.
        Minecraft.m_91087_().execute(WorkstationClient::refreshOptions);
    }

    private static void refreshOptions() {
        boolean sceneOptions = SceneLoader.INSTANCE.refresh();
        // Preferences go out before the focused station reacts to the new options.
        sendPreferences();
        // Only a refresh that reports changed scene options reaches the focused behaviour;
        // preferences are sent either way.
        if (sceneOptions) focused().ifPresent(WorkstationBehavior::onOptionsChanged);
    }

    // ---- focus lease lifecycle ----

    /** Server grant, or revocation when {@code token} is 0. */
    public static void onLease(BlockPos pos, int token) {
        // Zero is never a valid grant; it always means revocation.
        if (token == 0) {
            FocusController.get().leaseEnded(pos);
            return;
        }
        // A brand-new lease on this station resets the command sequence.
        if (FocusController.get().token(pos) == 0) commandSeq = 0;
        StationView view = ClientStations.get().viewAt(pos);
        if (view != null && !view.broken()) {
            FocusController.get().enter(view, token);
            return;
        }
        // The close packet goes out only while connected. The notice below is shown either way.
        if (Minecraft.m_91087_().m_91403_() != null) {
            // No usable scene here: release the lease so the server stops waiting.
            ModNetwork.CHANNEL.sendToServer(new WorkClosePacket(pos, token));
        }
        // Tell the player the scene could not be shown.
        StationNotices.show(Component.m_237110_(
                "workstation.immersive_jewelry.scene_unavailable", new Object[]{"IJ-S1"}), true);
    }

    /** The known-design set; the same packet carries the server's sketch-gating flag. */
    public static void onKnownDesigns(List<ResourceLocation> learned, boolean require) {
        // The packet replaces the whole set rather than adding to it.
        KNOWN.clear();
        KNOWN.addAll(learned);
        requireSketches = require;
        // Caches keyed on knownVersion() see a new stamp and rebuild; they compare the stamp and
        // do not read the set.
        knownVersion++;
    }

    /** Stamp for caches keyed on the known set. */
    static int knownVersion() {
        return knownVersion;
    }

    /** Definitions were replaced: the catalogue must be rebuilt. */
    public static void onDefinitionsChanged() {
        FolioCatalogue.invalidate();
    }

    /**
     * Whether this player knows a design. Only sketches are gated, and only while the server requires
     * it and the player is not in creative.
     */
    public static boolean knows(JewelryDesignRecipe design) {
        Minecraft mc = Minecraft.m_91087_();
        // Anything that is not a sketch, or any design while the server does not require sketches,
        // counts as known.
        if (!design.sketch() || !requireSketches
                || (mc.f_91074_ != null && mc.f_91074_.m_150110_().f_35937_)) {
            return true;
        }
        return KNOWN.contains(design.m_6423_());
    }

    // ---- command authority ----

    /** The lease token this client's input is authority over, or 0. */
    public static int token(BlockPos pos) {
        return FocusController.get().token(pos);
    }

    public static boolean operates(BlockPos pos) {
        return token(pos) != 0;
    }

    /**
     * Sends a command under the current lease. {@code workId} is the operation the command addresses
     * (0 for none). Does nothing without a lease.
     */
    static void command(BlockPos pos, long workId, WorkCommand command, CompoundTag args) {
        int token = token(pos);
        if (token == 0) return;
        // Pre-increment, so after a reset the first command carries 1, then 2, 3 and so on. The
        // counter is shared by every position.
        ModNetwork.CHANNEL.sendToServer(new WorkCommandPacket(pos, token, ++commandSeq, workId, command, args));
    }

    /** Sends a command that addresses no operation. */
    public static void sendCommand(BlockPos pos, WorkCommand command, CompoundTag args) {
        command(pos, 0L, command, args);
    }

    /** Sent on login and after client config reloads; skipped while disconnected. */
    static void sendPreferences() {
        // Without a connection there is nowhere to send, so nothing is queued for later.
        if (Minecraft.m_91087_().m_91403_() == null) return;
        ModNetwork.CHANNEL.sendToServer(new WorkPrefsPacket(
                ClientConfig.get(ClientConfig.LARGER_TARGETS),
                ClientConfig.get(ClientConfig.SLOWER_MINIGAMES)));
    }

    // ---- focus helpers (HUD, screen wrappers) ----

    public static Optional<StationView> focusedView() {
        return focused().map(b -> b.view);
    }

    /** The behaviour of the station at a position, if any. */
    public static Optional<StationBehavior> behaviourAt(BlockPos pos) {
        StationView view = ClientStations.get().at(pos);
        // A view with no behaviour yields empty instead of null.
        return view == null ? Optional.empty() : Optional.ofNullable(WorkstationBehavior.of(view));
    }

    /** The focused station's behaviour, only while the lease is held and the view unbroken. */
    static Optional<WorkstationBehavior> focused() {
        StationView view = FocusController.get().station();
        // All three must hold: a focused view, a live lease on its position, and a view that is
        // not broken.
        if (view == null || FocusController.get().token(view.pos()) == 0 || view.broken()) return Optional.empty();
        return Optional.ofNullable(WorkstationBehavior.of(view));
    }

    /** Whether the screen belongs to a station session. */
    private static boolean isStationScreen(@Nullable Screen screen) {
        return ClientStations.isStationScreen(screen);
    }

    // ---- event glue ----

    /** An open overlay gets key presses first. */
    private static void onKey(ScreenEvent.KeyPressed.Pre event) {
        if (!isStationScreen(event.getScreen())) return;
        focused().ifPresent(b -> {
            // The key is consumed only if an overlay is open and handles it; otherwise the screen
            // still receives it.
            if (b.overlayOpen() && b.overlayPressed(event.getKeyCode(), event.getScanCode(),
                    event.getModifiers())) event.setCanceled(true);
        });
    }

    private static void onChar(ScreenEvent.CharacterTyped.Pre event) {
        if (!isStationScreen(event.getScreen())) return;
        focused().ifPresent(b -> {
            if (b.overlayOpen() && b.overlayChar(event.getCodePoint(), event.getModifiers()))
                event.setCanceled(true);
        });
    }

    private static void onKeyReleased(ScreenEvent.KeyReleased.Pre event) {
        if (!isStationScreen(event.getScreen())) return;
        focused().ifPresent(b -> {
            // Key releases go to the behaviour whether or not an overlay is open, so held keys can
            // still be let go.
            if (b.keyUp(event.getKeyCode(), event.getScanCode())) event.setCanceled(true);
        });
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientStations.get().tick();
        // Held input is dropped when the window loses focus or the station screen is gone.
        if (!mc.m_91302_() || !isStationScreen(mc.f_91080_)) {
            // Without this, keys held when focus or the screen went away would stay pressed.
            focused().ifPresent(b -> { b.releaseAll(); b.forgetKeys(); });
        }
    }

    /** Whether the focused station has an active text field. */
    public static boolean textInputActive() {
        // A text field counts only while a station screen is shown.
        return isStationScreen(Minecraft.m_91087_().f_91080_)
                && focused().map(WorkstationBehavior::textInputActive).orElse(false);
    }

    /** A pluggable recipe lookup for a stack, triggered by a key. */
    @FunctionalInterface
    public interface RecipeLookup {
        boolean lookUp(int key, int scan, ItemStack stack);
    }

    static boolean lookUp(int key, int scan, ItemStack stack) {
        return recipeLookup.lookUp(key, scan, stack);
    }

    /**
     * The default handles no key and returns false, so callers fall through.
     */
    private static RecipeLookup recipeLookup = (key, scan, stack) -> false;

    /** Binds the recipe lookup; {@code null} resets it to a no-op. */
    public static void setRecipeLookup(@Nullable RecipeLookup lookup) {
        // A null argument restores the default no-op and never leaves the field null.
        recipeLookup = lookup != null ? lookup : (key, scan, stack) -> false;
    }

    public static void registerChildScreen(Predicate<Screen> test) {
        ClientStations.get().registerChildScreen(test);
    }

    /** The focused station's block entity, only while {@link #atStation()} is true. */
    public static Optional<StationBlockEntity> focusedStation() {
        // Empty if the view has no block entity.
        return focused().flatMap(b -> Optional.ofNullable(b.view.blockEntity()));
    }

    /** Release every held key and flush. */
    public static void releaseHeld() {
        // Unlike the tick path, this also flushes, passing true.
        focused().ifPresent(b -> { b.releaseAll(); b.flush(true); });
    }

    /** Whether a station is focused under a live lease. */
    public static boolean atStation() {
        return focused().isPresent();
    }

    /** Whether station focus is still open. */
    public static boolean focusActive() {
        return FocusController.get().active();
    }

    public static boolean stationScreenShown() {
        return isStationScreen(Minecraft.m_91087_().f_91080_);
    }

    /** Ask the focus to end. */
    public static void leave() {
        FocusController.get().requestExit();
    }

    public static ItemStack stackUnderCursor() {
        // Nothing counts as under the cursor while another screen covers the station screen.
        if (!isStationScreen(Minecraft.m_91087_().f_91080_) || FocusScreen.covered()) {
            return ItemStack.f_41583_;
        }
        return focused().map(WorkstationBehavior::stackUnderCursor).orElse(ItemStack.f_41583_);
    }

    private static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // sendPreferences itself skips sending while disconnected.
        sendPreferences();
    }

    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Per-server state is dropped so the next connection starts with no lease, sequence 0, no
        // known designs and cold caches.
        FocusController.get().reset();
        ClientStations.get().clear();
        commandSeq = 0;
        KNOWN.clear();
        GemGeometry.clear();
        Hands.clear();
    }
}
