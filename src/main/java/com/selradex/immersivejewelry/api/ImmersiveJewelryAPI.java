/*
 * Holds the addon registries for effect types, worn-jewelry providers, effect contributors, craft
 * gates, wear gates and assist sources. They are filled by direct register calls or by processIMC,
 * which sends each InterModComms message to the matching register method by its key. The
 * aggregated queries walk the gate and source lists in registration order, logging and skipping a
 * handler that throws a RuntimeException so the others still run. The remaining accessors read
 * item data through JewelryData, GemData, BlankData, JewelryResolver and JewelryEquipment. The
 * registries are static and shared, and the getters return unmodifiable views that show later
 * registrations.
 */
package com.selradex.immersivejewelry.api;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.effect.JewelryEffectType;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.integration.IJewelryAssistSource;
import com.selradex.immersivejewelry.api.integration.IJewelryCraftGate;
import com.selradex.immersivejewelry.api.integration.IJewelryEffectContributor;
import com.selradex.immersivejewelry.api.integration.IJewelryEquipmentProvider;
import com.selradex.immersivejewelry.api.integration.IJewelryWearGate;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.jewelry.JewelryResolver;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The public addon API. Register handlers directly or send them over InterModComms (see the
 * {@code IMC_*} keys).
 *
 * <p>Thread safety: all registries are concurrent.
 */
public final class ImmersiveJewelryAPI {
  /**
   * IMC method keys matched in processIMC: effect_type expects a Map.Entry of ResourceLocation to
   * JewelryEffectType, and every other key expects an instance of its handler interface.
   */
  public static final String IMC_EFFECT_TYPE = "effect_type";
  public static final String IMC_EQUIPMENT_PROVIDER = "equipment_provider";
  public static final String IMC_EFFECT_CONTRIBUTOR = "effect_contributor";
  public static final String IMC_CRAFT_GATE = "craft_gate";
  public static final String IMC_WEAR_GATE = "wear_gate";
  public static final String IMC_ASSIST_SOURCE = "assist_source";

  /**
   * Effect types are keyed by id, with the first registration winning; the handler lists keep
   * registration order, and iterating a copy-on-write list walks a snapshot, so registering during
   * a query does not disturb it.
   */
  private static final Map<ResourceLocation, JewelryEffectType> EFFECT_TYPES = new ConcurrentHashMap<>();
  private static final List<IJewelryEquipmentProvider> PROVIDERS = new CopyOnWriteArrayList<>();
  private static final List<IJewelryEffectContributor> CONTRIBUTORS = new CopyOnWriteArrayList<>();
  private static final List<IJewelryCraftGate> CRAFT_GATES = new CopyOnWriteArrayList<>();
  private static final List<IJewelryWearGate> WEAR_GATES = new CopyOnWriteArrayList<>();
  private static final List<IJewelryAssistSource> ASSIST_SOURCES = new CopyOnWriteArrayList<>();

  private ImmersiveJewelryAPI() {}

  // --- Effect types -------------------------------------------------------------------------

  public static void registerEffectType(ResourceLocation id, JewelryEffectType type) {
    // putIfAbsent returns the existing value on a duplicate id, so the later type is dropped and
    // only a warning is logged; ConcurrentHashMap throws a NullPointerException for a null id or
    // type.
    if (EFFECT_TYPES.putIfAbsent(id, type) != null) {
      ImmersiveJewelry.LOGGER.warn("Jewelry effect type {} registered twice; keeping the first", id);
    }
  }

  @Nullable
  public static JewelryEffectType effectType(ResourceLocation id) {
    return EFFECT_TYPES.get(id);
  }

  public static Map<ResourceLocation, JewelryEffectType> effectTypes() {
    return Collections.unmodifiableMap(EFFECT_TYPES);
  }

  // --- Worn-jewelry discovery ---------------------------------------------------------------

  public static void registerEquipmentProvider(IJewelryEquipmentProvider provider) {
    // A plain append, so registering the same provider twice makes it appear twice in
    // equipmentProviders().
    PROVIDERS.add(provider);
  }

  public static List<IJewelryEquipmentProvider> equipmentProviders() {
    return Collections.unmodifiableList(PROVIDERS);
  }

  // --- Effect contributors ------------------------------------------------------------------

  public static void registerEffectContributor(IJewelryEffectContributor contributor) {
    CONTRIBUTORS.add(contributor);
  }

  public static List<IJewelryEffectContributor> effectContributors() {
    return Collections.unmodifiableList(CONTRIBUTORS);
  }

  // --- Craft gates ----------------------------------------------------------------------------

  public static void registerCraftGate(IJewelryCraftGate gate) {
    // Null gates are ignored here, so iteration in craftDenial never meets a null entry from this
    // path.
    if (gate != null) CRAFT_GATES.add(gate);
  }

  public static void unregisterCraftGate(IJewelryCraftGate gate) {
    // List.remove drops only the first matching entry, so a gate registered twice needs two
    // unregister calls.
    CRAFT_GATES.remove(gate);
  }

  // --- Wear gates -----------------------------------------------------------------------------

  public static void registerWearGate(IJewelryWearGate gate) {
    if (gate != null) WEAR_GATES.add(gate);
  }

  public static void unregisterWearGate(IJewelryWearGate gate) {
    WEAR_GATES.remove(gate);
  }

  // --- Assist sources -------------------------------------------------------------------------

  public static void registerAssistSource(IJewelryAssistSource source) {
    if (source != null) ASSIST_SOURCES.add(source);
  }

  public static void unregisterAssistSource(IJewelryAssistSource source) {
    ASSIST_SOURCES.remove(source);
  }

  public static List<IJewelryCraftGate> craftGates() {
    return Collections.unmodifiableList(CRAFT_GATES);
  }

  public static List<IJewelryWearGate> wearGates() {
    return Collections.unmodifiableList(WEAR_GATES);
  }

  public static List<IJewelryAssistSource> assistSources() {
    return Collections.unmodifiableList(ASSIST_SOURCES);
  }

  // --- Aggregated queries ---------------------------------------------------------------------

  /**
   * First denial reason from any craft gate, or empty when every gate allows (or none are
   * registered). Failure-isolated: a gate that throws is logged and ignored, so a buggy addon
   * can't block crafting.
   */
  public static Optional<Component> craftDenial(
      ServerPlayer jeweler,
      JewelryDesignRecipe design,
      BlankData blank,
      List<GemData> stones) {
    // Gates run in registration order and the first denial wins, so later gates are not asked once
    // one denies.
    for (IJewelryCraftGate gate : CRAFT_GATES) {
      try {
        Optional<Component> reason = gate.deny(jeweler, design, blank, stones);
        // A null Optional from a gate is treated the same as an empty one, meaning allow.
        if (reason != null && reason.isPresent()) return reason;
      } catch (RuntimeException e) {
        ImmersiveJewelry.LOGGER.error(
            "Craft gate {} failed for {}",
            gate.getClass().getName(),
            design.id(),
            e);
      }
    }
    return Optional.empty();
  }

  /** True only when every wear gate allows (or none are registered) — failure-isolated. */
  public static boolean mayWear(Player player, ItemStack piece, JewelryData data) {
    for (IJewelryWearGate gate : WEAR_GATES) {
      try {
        // A gate that throws counts as allowing, because the catch only logs and the loop moves on
        // to the next gate.
        if (!gate.mayWear(player, piece, data)) return false;
      } catch (RuntimeException e) {
        ImmersiveJewelry.LOGGER.error(
            "Wear gate {} failed for {}", gate.getClass().getName(), player.m_36316_().getName(), e);
      }
    }
    return true;
  }

  /** Convenience overload that resolves the piece's data first; pieces without data are always wearable. */
  public static boolean mayWear(Player player, ItemStack piece) {
    Optional<JewelryData> data = JewelryData.get(piece);
    // isEmpty short-circuits, so the gates are consulted only for stacks that carry jewelry data.
    return data.isEmpty() || mayWear(player, piece, data.get());
  }

  /**
   * Combined assist difficulty for a player: the product of every source's finite, positive
   * multiplier, clamped between the config's minimum and 1.
   */
  public static float assistDifficulty(ServerPlayer player, IJewelryAssistSource.Kind kind) {
    double product = 1.0;
    for (IJewelryAssistSource source : ASSIST_SOURCES) {
      try {
        double value = source.difficultyMultiplier(player, kind);
        // Zero, negative, NaN and infinite multipliers are skipped, and so are sources that throw;
        // values above 1 still multiply in before the final clamp.
        if (Double.isFinite(value) && value > 0) product *= value;
      } catch (RuntimeException e) {
        ImmersiveJewelry.LOGGER.error(
            "Assist source {} failed for {}",
            source.getClass().getName(),
            player.m_36316_().getName(),
            e);
      }
    }
    // Capping the configured minimum at 1 keeps the floor no higher than the ceiling. For example,
    // with multipliers 0.5 and 0.8 the product is 0.4; with a minimum of 0.25 the result is 0.4,
    // and with a minimum of 0.5 it is 0.5.
    double floor = Math.min(1.0, ServerConfig.get(ServerConfig.MIN_ASSIST_DIFFICULTY));
    return (float) Math.max(floor, Math.min(1.0, product));
  }

  /** The jewelry data of {@code stack}, if any. */
  public static Optional<JewelryData> jewelry(ItemStack stack) {
    return JewelryData.get(stack);
  }

  /** The gem data stored on {@code stack}, if any. */
  public static Optional<GemData> gem(ItemStack stack) {
    return GemData.load(JewelryNbt.root(stack));
  }

  /** The blank data of {@code stack}, if any. */
  public static Optional<BlankData> blank(ItemStack stack) {
    return BlankData.get(stack);
  }

  /** Resolved base power of {@code stack}; 0 when it carries no jewelry data. */
  public static float power(ItemStack stack, @Nullable Level level) {
    // The level is passed as given to JewelryDefinitions.get, and the data is resolved against
    // those definitions before basePower is read.
    return JewelryData.get(stack)
        .map(data -> JewelryResolver.resolve(data, JewelryDefinitions.get(level)).basePower())
        .orElse(0F);
  }

  /** Every piece the player currently wears. */
  public static List<ItemStack> worn(Player player) {
    // Stream.toList gives an unmodifiable list whose order follows the iteration order of the map
    // JewelryEquipment returns.
    return JewelryEquipment.worn(player).values().stream().toList();
  }

  // --- InterModComms ---------------------------------------------------------------------------

  /**
   * Consumes IMC messages sent to {@code immersive_jewelry} with the keys above. Call from the
   * mod's {@code InterModProcessEvent} handler. Messages with the wrong payload type are logged and
   * skipped rather than crashing the event.
   */
  public static void processIMC(InterModProcessEvent event) {
    InterModComms.getMessages("immersive_jewelry").forEach(msg -> {
      try {
        // The supplier is called before the key is checked, so it runs even for a message whose
        // method is unknown.
        Object payload = msg.messageSupplier().get();
        switch (msg.method()) {
          case IMC_EFFECT_TYPE -> {
            @SuppressWarnings("unchecked")
            var entry = (Map.Entry<ResourceLocation, JewelryEffectType>) payload;
            // The unchecked cast only checks for Map.Entry; a wrong key or value type fails with
            // ClassCastException when getKey or getValue is passed on, and that is still caught
            // below.
            registerEffectType(entry.getKey(), entry.getValue());
          }
          case IMC_EQUIPMENT_PROVIDER -> registerEquipmentProvider((IJewelryEquipmentProvider) payload);
          case IMC_EFFECT_CONTRIBUTOR -> registerEffectContributor((IJewelryEffectContributor) payload);
          case IMC_CRAFT_GATE -> registerCraftGate((IJewelryCraftGate) payload);
          case IMC_WEAR_GATE -> registerWearGate((IJewelryWearGate) payload);
          case IMC_ASSIST_SOURCE -> registerAssistSource((IJewelryAssistSource) payload);
          default -> ImmersiveJewelry.LOGGER.warn("Unknown IMC method '{}' from {}", msg.method(), msg.senderModId());
        }
      } catch (ClassCastException e) {
        ImmersiveJewelry.LOGGER.error(
            "IMC message '{}' from {} has the wrong payload type", msg.method(), msg.senderModId());
      }
    });
  }
}
