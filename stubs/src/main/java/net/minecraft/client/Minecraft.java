// Stand-in for net.minecraft.client.Minecraft (Minecraft 1.20.1): plain client singleton the host creates and fills.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Options options = f_91066_;
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    public final ForgeGui gui = new ForgeGui(this);
    private final GameNarrator narrator = new GameNarrator();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public MultiPlayerGameMode f_91072_;

    /**
     * The size is fixed at 1708 by 960 pixels with gui scale 2, unlike vanilla, which takes the
     * size from the real window and the scale from the options.
     */
    private final Window window = new Window(1708, 960, 2.0);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemColors itemColors = new ItemColors();
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    public final MouseHandler f_91067_ = new MouseHandler(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private ResourceManager resourceManager;
    /**
     * Nothing here sets paused, windowActive or partialTick, so they stay false, true and 0,
     * unlike vanilla, which updates them each frame.
     */
    private boolean paused;
    private boolean windowActive = true;
    private float partialTick;

    public Minecraft() {
        instance = this;
    }

    /** getInstance: the one the host set, or a fresh one on first use. */
    public static synchronized Minecraft m_91087_() {
        // A client is created on first call, unlike vanilla, which only returns the instance its
        // constructor stored.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static Minecraft getInstance() {
        return m_91087_();
    }


    /** setScreen: removes the old screen, inits the new one at the gui-scaled size. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        // A null screen stays null, unlike vanilla, which puts up the title screen when there is
        // no level or the death screen for a dead player.
        f_91080_ = screen;
        if (screen != null) KeyMapping.m_90867_();
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getNarrator. */
    public GameNarrator getNarrator() {
        return narrator;
    }

    /** getWindow. */
    public Window m_91268_() {
        return window;
    }

    /** getFrameTime: partial tick between two game ticks. */
    public float m_91296_() {
        return partialTick;
    }


    /** getConnection: null until the host connects. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** isPaused. */
    public boolean m_91104_() {
        return paused;
    }


    /** isWindowActive. */
    public boolean m_91302_() {
        return windowActive;
    }


    /** getResourceManager. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** getItemRenderer. */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getSoundManager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getTextureManager. */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getTextureAtlas(location): sprite lookup on that atlas. */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return textureManager.atlas(atlas)::m_118316_;
    }

    /** getLanguageManager. */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** renderBuffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getEntityModels. */
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    /** The item colour handlers (filled by RegisterColorHandlersEvent.Item). */
    public ItemColors itemColors() {
        return itemColors;
    }

    /** execute: queued for the next client tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            // The task is always queued, unlike vanilla, which runs it at once when called on the
            // client thread outside a running task.
            tasks.add(task);
        }
    }

    /** One client tick: Forge's START event, queued tasks, the screen or the key bindings, the level renderer, particles, sounds, Forge's END event (the host ticks the level and its entities). */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        runTasks();
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91080_ == null && f_91074_ != null) m_91277_();
        if (!paused) {
            f_91060_.m_109823_();
            f_91061_.m_107388_();
            soundManager.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** handleKeybinds: the inventory key opens the inventory screen. */
    private void m_91277_() {
        while (f_91066_.f_92092_.m_90859_()) {
            m_91152_(new InventoryScreen(f_91074_));
        }
    }

    /** Runs the queued tasks. */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
    }
}
