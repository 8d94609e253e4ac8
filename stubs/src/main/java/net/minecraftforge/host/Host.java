// Stand-in for the game host (Minecraft 1.20.1 with Forge 47's mod loader): not a real class of
// either. It does their part and no more: loads the mod as Forge would, starts an integrated server
// with one world, lets one player join with its client, and takes typed chat commands.
package net.minecraftforge.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.RecordingRegistration;
import mezz.jei.api.runtime.RecordingJeiRuntime;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.util.thread.EffectiveSide;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.RecordingWailaRegistration;
import snownee.jade.api.WailaPlugin;

public final class Host {
    private static Host instance;

    public final IEventBus modBus = new EventBus();
    public final List<Class<?>> classes;
    public final List<Object> mods = new ArrayList<>();
    public final List<RecordingRegistration> jei = new ArrayList<>();
    public final List<RecordingWailaRegistration> jade = new ArrayList<>();
    public final RecordingJeiRuntime jeiRuntime = new RecordingJeiRuntime();
    public final Minecraft mc = new Minecraft();
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    public ClientLevel clientLevel;
    public LocalPlayer localPlayer;
    public Commands commands;
    /** The client's own commands (Forge's ClientCommandHandler): typed lines they know run here. */
    public final Commands clientCommands = new Commands(Commands.CommandSelection.ALL,
            CommandBuildContext.simple(new RegistryAccess.ImmutableRegistryAccess(BuiltInRegistries.all())));
    /** Block entity renderers and the player skin renderers, as the client built them. */
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    public final Map<String, PlayerRenderer> playerRenderers = new LinkedHashMap<>();
    /** The key mappings registered for the controls screen. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /** Everything the player was told, in order, as plain text. */
    public final List<String> told = new ArrayList<>();
    private final Connection connection = new Connection(PacketFlow.CLIENTBOUND);

    /** Starts the host once per process: the mod loads, the server starts and the player joins. */
    public static synchronized Host start() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    private Host() {
        classes = scanClasses();
        load();
        startServer();
        join("Dev");
    }

    // ---- loading, as Forge does ----

    private void load() {
        FMLJavaModLoadingContext.setModEventBus(modBus);
        Items.f_41852_.getClass();
        Blocks.f_50016_.getClass();
        MinecraftServer.bootstrapEntityRegistries();
        for (Class<?> c : annotated(Mod.class)) {
            mods.add(construct(c));
        }
        String modId = mods.isEmpty() ? "" : mods.get(0).getClass().getAnnotation(Mod.class).value();
        AutomaticEventSubscriber.inject(modBus, classes, modId);
        GameData.postRegisterEvents(modBus);
        modBus.post(new FMLCommonSetupEvent());
        onClient(this::loadClient);
        modBus.post(new InterModEnqueueEvent());
        modBus.post(new InterModProcessEvent());
        if (ModList.get().isLoaded("jade")) {
            for (Class<?> c : annotated(WailaPlugin.class)) {
                jade.add(RecordingWailaRegistration.register((IWailaPlugin) construct(c)));
            }
        }
    }

    private void loadClient() {
        modBus.post(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.getBlockEntityRenderers().forEach((type, provider) -> blockEntityRenderers.put(type,
                provider.m_173570_(new BlockEntityRendererProvider.Context(mc.m_167973_(), mc.m_91291_(), mc.font))));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.m_167973_(), mc.m_91291_(), mc.font);
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(new HashMap<>(), new HashMap<>(playerRenderers), mc.m_167973_()));
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent(mc.f_91066_);
        modBus.post(keys);
        keyMappings.addAll(keys.getKeyMappings());
        modBus.post(new RegisterColorHandlersEvent.Item(mc.itemColors()));
        modBus.post(new RegisterParticleProvidersEvent(mc.f_91061_));
        RegisterGuiOverlaysEvent hud = new RegisterGuiOverlaysEvent();
        modBus.post(hud);
        mc.gui.overlays.addAll(hud.getOverlays());
        modBus.post(new ModelEvent.BakingCompleted());
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        ResourceManager assets = new ClasspathResourceManager("assets");
        mc.setResourceManager(assets);
        for (PreparableReloadListener listener : reload.getListeners()) {
            PreparableReloadListener.runNow(listener, assets);
        }
    }

    // ---- the integrated server ----

    private void startServer() {
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        level = new ServerLevel(server, Level.f_46428_);
        server.addLevel(level);
        ResourceManager data = new ClasspathResourceManager("data");
        server.setResourceManager(data);
        reloadData();
        commands = new Commands(Commands.CommandSelection.INTEGRATED,
                CommandBuildContext.simple(new RegistryAccess.ImmutableRegistryAccess(BuiltInRegistries.all())));
        server.setCommands(commands);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_(),
                Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple(level.m_9598_())));
    }

    /** Runs every data reload listener over the mod's data/ on the classpath, as /reload does. */
    public void reloadData() {
        ResourceManager data = server.m_177941_();
        loadTags(data);
        RecipeManager recipes = new RecipeManager();
        recipes.load(data);
        server.setRecipeManager(recipes);
        ServerAdvancementManager advancements = new ServerAdvancementManager();
        advancements.load(data);
        server.setAdvancements(advancements);
        LootModifierManager.get().load(Host.class.getClassLoader());
        AddReloadListenerEvent event = new AddReloadListenerEvent(ICondition.IContext.EMPTY, level.m_9598_());
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            PreparableReloadListener.runNow(listener, data);
        }
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(level.m_9598_(), false, false));
        if (player != null) {
            syncData(null);
        }
    }

    /** Reads data/<ns>/tags/<registry>/... for every registry and binds the tags. */
    private static void loadTags(ResourceManager data) {
        for (MappedRegistry<?> each : BuiltInRegistries.all()) {
            @SuppressWarnings("unchecked")
            MappedRegistry<Object> registry = (MappedRegistry<Object>) each;
            String path = registry.m_123023_().m_135782_().m_135815_();
            String dir = "tags/" + switch (path) {
                case "item", "block", "fluid", "entity_type", "game_event" -> path + "s";
                default -> path;
            };
            Map<ResourceLocation, JsonArray> raw = new HashMap<>();
            data.m_214159_(dir, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
                String p = file.m_135815_();
                ResourceLocation tag = new ResourceLocation(file.m_135827_(),
                        p.substring(dir.length() + 1, p.length() - 5));
                raw.put(tag, read(resource).getAsJsonObject().getAsJsonArray("values"));
            });
            Map<TagKey<Object>, List<Object>> tags = new LinkedHashMap<>();
            for (ResourceLocation tag : raw.keySet()) {
                Set<Object> values = new LinkedHashSet<>();
                collect(registry, raw, tag, values, new LinkedHashSet<>());
                tags.put(TagKey.m_203882_(registry.m_123023_(), tag), new ArrayList<>(values));
            }
            registry.bindTags(tags);
        }
    }

    private static void collect(MappedRegistry<Object> registry, Map<ResourceLocation, JsonArray> raw,
                                ResourceLocation tag, Set<Object> out, Set<ResourceLocation> seen) {
        if (!seen.add(tag) || !raw.containsKey(tag)) return;
        for (JsonElement e : raw.get(tag)) {
            String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (id.startsWith("#")) {
                collect(registry, raw, new ResourceLocation(id.substring(1)), out, seen);
            } else if (registry.m_7804_(new ResourceLocation(id))) {
                out.add(registry.m_7745_(new ResourceLocation(id)));
            }
        }
    }

    private static JsonElement read(Resource resource) {
        try (Reader reader = resource.m_215508_()) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- a player joins, with its client ----

    private void join(String name) {
        // A name-based UUID of the bare name; the game's offline id hashes the name with an
        // "OfflinePlayer:" prefix, so the two ids differ.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        clientLevel = new ClientLevel(Level.f_46428_);
        clientLevel.setRecipeManager(server.m_129894_());
        localPlayer = new LocalPlayer(clientLevel, profile);
        localPlayer.attachCapabilities();
        clientLevel.m_7967_(localPlayer);
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = localPlayer;
        mc.f_91072_ = new MultiPlayerGameMode();
        mc.setConnection(new ClientPacketListener(mc));
        // Every server block change is copied to the client level at once, where the game sends
        // block update packets that the client handles later.
        level.setBlockUpdateListener((lvl, pos, oldState, newState, flags) -> mirror(pos));

        player = new ServerPlayer(server, level, profile);
        player.f_8906_ = new ServerGamePacketListenerImpl(server, connection, player);
        player.attachCapabilities();
        localPlayer.m_20234_(player.m_19879_()); // the login packet gives the client the server's entity id
        player.m_6034_(0.5, 1, 0.5);
        localPlayer.m_6034_(0.5, 1, 0.5);
        level.m_7967_(player);
        server.m_6846_().placeNewPlayer(player);
        onClient(() -> MinecraftForge.EVENT_BUS.post(
                new ClientPlayerNetworkEvent.LoggingIn(mc.f_91072_, localPlayer, connection)));
        onClient(() -> MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands.m_82094_(),
                CommandBuildContext.simple(clientLevel.m_9598_()))));
        syncData(player);
        if (ModList.get().isLoaded("jei")) onClient(() -> {
            for (Class<?> c : annotated(JeiPlugin.class)) {
                IModPlugin plugin = (IModPlugin) construct(c);
                jei.add(RecordingRegistration.register(plugin));
                plugin.onRuntimeAvailable(jeiRuntime);
            }
        });
        syncInventory();
    }

    /** The datapack sync a joining player (or, for null, everyone after /reload) gets. */
    private void syncData(ServerPlayer target) {
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), target));
        clientLevel.setRecipeManager(server.m_129894_());
        onClient(() -> {
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(clientLevel.m_9598_(), true, true));
            MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent(server.m_129894_()));
        });
    }

    /** Copies a server block and its block entity's update data to the client level. */
    private void mirror(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (clientLevel.m_8055_(pos) != state) {
            clientLevel.m_7731_(pos, state, 3);
        }
        BlockEntity server = level.m_7702_(pos);
        BlockEntity client = clientLevel.m_7702_(pos);
        if (server != null && client != null) {
            if (server.m_58483_() instanceof ClientboundBlockEntityDataPacket packet) {
                client.onDataPacket(connection, packet);
            } else {
                client.handleUpdateTag(server.m_5995_());
            }
        }
    }

    /** The client's copy of the player's inventory and selected slot, as the container sync gives. */
    private void syncInventory() {
        var from = player.m_150109_();
        var to = localPlayer.m_150109_();
        to.f_35977_ = from.f_35977_;
        for (int i = 0; i < from.m_6643_(); i++) {
            if (!ItemStack.m_41728_(from.m_8020_(i), to.m_8020_(i))) {
                to.m_6836_(i, from.m_8020_(i).m_41777_());
            }
        }
        // The sneak flag goes from server to client here, where in the game the client's input
        // sets it and the client tells the server.
        localPlayer.m_20260_(player.m_6144_());
    }

    // ---- what a player does ----

    /** Runs one chat command as the player (permission level 2), or on the client when it is a client command; returns the command's result. */
    public int command(String line) {
        String text = line.startsWith("/") ? line.substring(1) : line;
        if (clientCommands.m_82094_().getRoot().getChild(text.split(" ", 2)[0]) != null) {
            int[] result = new int[1];
            asClient(() -> result[0] = clientCommands.m_230957_(
                    new CommandSourceStack(localPlayer, null, null, 0, c -> told.add(c.getString())), text));
            return result[0];
        }
        CommandSourceStack source = new CommandSourceStack(player, server, level, 2,
                c -> told.add(c.getString()));
        int result = commands.m_230957_(source, text);
        tick(1);
        return result;
    }

    /** Puts a stack in the player's main hand. */
    public void hold(ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        syncInventory();
    }

    /** Adds a stack to the player's inventory. */
    public void give(ItemStack stack) {
        player.m_150109_().m_36054_(stack);
        syncInventory();
    }

    public void sneak(boolean sneaking) {
        player.m_20260_(sneaking);
        syncInventory();
    }

    /** Places a block through its item, by a player who faces the opposite way, on the block below. */
    public BlockEntity place(Block block, BlockPos pos, Direction facing) {
        BlockPos below = pos.m_7495_();
        if (level.m_8055_(below).m_60795_()) {
            level.m_7731_(below, Blocks.f_50069_.m_49966_(), 3);
        }
        float yaw = facing.m_122424_().m_122435_();
        player.m_146922_(yaw);
        localPlayer.m_146922_(yaw);
        ItemStack held = player.m_21205_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(block.m_5456_()));
        new ItemStack(block.m_5456_()).m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        syncInventory();
        tick(1);
        return level.m_7702_(pos);
    }

    /** Right-clicks a block with the main hand: on the client, then on the server. */
    public InteractionResult use(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        onClient(() -> clientLevel.m_8055_(pos).m_60664_(clientLevel, localPlayer, InteractionHand.MAIN_HAND, hit));
        // Only the block's own use runs; the game's item-on-block path also fires Forge's
        // RightClickBlock and, when the block passes, the held item's useOn.
        InteractionResult result = level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND, hit);
        syncInventory();
        tick(1);
        return result;
    }

    /**
     * Uses the held item: on the client, then on the server. On each side Forge's RightClickItem is
     * posted first; when a listener cancels it, the item's own use does not run and the event's
     * cancellation result is the answer.
     */
    public InteractionResult useItem() {
        onClient(() -> {
            if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(localPlayer, InteractionHand.MAIN_HAND))) {
                localPlayer.m_21205_().m_41682_(clientLevel, localPlayer, InteractionHand.MAIN_HAND);
            }
        });
        var event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        InteractionResult result;
        if (MinecraftForge.EVENT_BUS.post(event)) {
            result = event.getCancellationResult();
        } else {
            var used = player.m_21205_().m_41682_(level, player, InteractionHand.MAIN_HAND);
            player.m_21008_(InteractionHand.MAIN_HAND, used.m_19095_());
            result = used.m_19089_();
        }
        syncInventory();
        tick(1);
        return result;
    }

    /** The player breaks a block, as the game mode does. */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            return false;
        }
        state.m_60734_().m_5707_(level, pos, state, player);
        boolean removed = level.m_7471_(pos, false);
        tick(1);
        return removed;
    }

    public boolean hurt(LivingEntity entity, DamageSource source, float amount) {
        boolean hurt = entity.m_6469_(source, amount);
        syncInventory();
        return hurt;
    }

    /** Runs code as the client (key presses, packets the client sends), then lets a tick pass. */
    public void asClient(Runnable action) {
        onClient(action);
        tick(1);
    }

    private static void onClient(Runnable action) {
        EffectiveSide.runOn(LogicalSide.CLIENT, action);
    }

    /** Lets n game ticks pass: the server with its level, then the client. */
    public void tick(int n) {
        // Server and client tick in turn on this one thread, the client part marked through
        // EffectiveSide; in the game the integrated server ticks on its own thread beside the
        // render thread.
        for (int i = 0; i < n; i++) {
            server.tick();
            syncInventory();
            onClient(() -> {
                mc.tick();
                clientLevel.tick();
                localPlayer.m_8119_();
                PlayerAnimationAccess.tickAll();
                mc.f_91063_.m_109093_(1.0f, System.nanoTime(), true);
            });
        }
        for (var message : player.drainMessages()) {
            told.add(message.text().getString());
        }
        told.addAll(mc.getNarrator().said());
        mc.getNarrator().said().clear();
    }

    /** The player leaves and the server stops. */
    public void stop() {
        onClient(() -> MinecraftForge.EVENT_BUS.post(
                new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, localPlayer, connection)));
        server.m_6846_().m_11286_(player);
        // Only the stopping event is posted; the game then saves the worlds and posts
        // ServerStoppedEvent, neither of which happens here.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    // ---- the mod's classes ----

    private List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        return classes.stream().filter(c -> c.isAnnotationPresent(annotation)).toList();
    }

    private static Object construct(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + c.getName(), e);
        }
    }

    /** Every class in the directories of the class path, without initialising any. */
    private static List<Class<?>> scanClasses() {
        List<Class<?>> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            // Jar entries are passed over, so only classes compiled into directories are found,
            // where Forge scans every mod file, jars included.
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (!name.endsWith(".class") || name.contains("-")) continue;
                    try {
                        out.add(Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'),
                                false, Host.class.getClassLoader()));
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // Not a loadable class (a test's own resources and the like).
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    // ---- the console ----

    public static void main(String[] args) throws Exception {
        Host host = start();
        Consumer<String> print = System.out::println;
        host.told.forEach(print);
        host.told.clear();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            if (line.trim().equals("quit")) break;
            host.command(line.trim());
            host.told.forEach(print);
            host.told.clear();
        }
        host.stop();
        host.told.forEach(print);
    }
}
