package com.selradex.immersivejewelry.effect;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.api.event.JewelryEquipEvent;
import com.selradex.immersivejewelry.api.integration.IJewelryEffectContributor;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.ExpressionDefinition;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.jewelry.JewelryForms;
import com.selradex.immersivejewelry.jewelry.JewelryResolver;
import com.selradex.immersivejewelry.jewelry.ResolvedJewelry;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.SyncProfilePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;

/**
 * The per-wearer record: the active jewelry pieces resolved from the worn set, and the effects
 * that follow from them.
 */
final class WearerState {

	/** How often, in ticks, the wearer's equipment signature is re-checked for changes. */
	private static final int SIGNATURE_INTERVAL = 40;

	final UUID id;

	/**
	 * Starts true so the first tick resolves the worn set without waiting for a signature check.
	 */
	boolean dirty = true;
	/**
	 * The next refresh treats every piece as new, so no instance is kept and unequip and equip
	 * callbacks run again even for unchanged pieces.
	 */
	boolean fullReset;

	/** Cheap fingerprint of the worn set, so out-of-band slot edits are noticed. */
	private int signature;
	private int ticks;

	List<ActivePiece> pieces = List.of();
	final EnumSet<JewelryHook> hooks = EnumSet.noneOf(JewelryHook.class);
	Map<String, Float> profile = Map.of();

	WearerState(UUID id) {
		this.id = id;
	}

	void tick(ServerPlayer player) {
		ticks++;

		// Unless dirty, a changed worn set is noticed only on every SIGNATURE_INTERVAL-th tick,
		// and only if its signature differs.
		if (dirty || (ticks % SIGNATURE_INTERVAL == 0 && signature(JewelryEquipment.worn(player)) != signature)) {
			refresh(player);
		}

		if (!hooks.contains(JewelryHook.TICK))
			return;

		for (ActivePiece piece : pieces) {
			if (!piece.hooks.contains(JewelryHook.TICK))
				continue;

			for (ActivePiece.Active a : piece.effects) {
				if (!a.effect.hooks().contains(JewelryHook.TICK))
					continue;

				// Offset by index so a player's effects don't all fire on the same tick.
				int interval = Math.max(1, a.effect.tickInterval());
				// Example with interval 20: index 0 fires at ticks 20 and 40, index 1 at ticks 13
				// and 33. The Math.max guard keeps a zero or negative interval from dividing by
				// zero.
				if ((ticks + a.index * 7) % interval == 0)
					run(a, () -> a.effect.tick(a));
			}
		}
	}

	/**
	 * Rebuilds the active pieces from the worn set and diffs them against the previous ones, so
	 * each effect sees matching unequip and equip calls.
	 */
	void refresh(ServerPlayer player) {
		// Captured before both flags are cleared.
		boolean reset = fullReset;
		this.dirty = false;
		this.fullReset = false;

		Map<String, ItemStack> worn = JewelryEquipment.worn(player);
		this.signature = signature(worn);
		JewelryDefinitions defs = JewelryDefinitions.server();

		Map<ResourceLocation, Integer> counts = new HashMap<>();
		List<ActivePiece> next = new ArrayList<>();

		for (Map.Entry<String, ItemStack> e : worn.entrySet()) {
			JewelryData data = JewelryData.get(e.getValue()).orElse(null);
			if (data == null)
				continue;

			if (!ImmersiveJewelryAPI.mayWear(player, e.getValue(), data))
				continue;

			// Counted before resolving, so a piece that turns out inactive still takes one of its
			// form's slots; pieces refused by mayWear take none. Past the limit, later entries in
			// the worn map's iteration order are dropped.
			int count = counts.merge(data.form(), 1, Integer::sum);
			if (count > maxActive(data.form()))
				continue;

			ResolvedJewelry resolved = JewelryResolver.resolve(data, defs);
			if (!resolved.isActive()) {
				continue;
			}

			ItemStack snapshot = e.getValue().m_41777_();
			next.add(new ActivePiece(e.getKey(), key(e.getValue(), data), snapshot, data, resolved,
					contributions(e.getValue(), data)));
		}

		// Cross-piece amplification: each piece is boosted by the *other* pieces' amplifyOthers.
		float total = 0.0f;
		// Contributed effects never amplify. Example: own boosts 0.2, 0.3 and 0 give a total of
		// 0.5, so the pieces receive 0.3, 0.2 and 0.5; each result is capped at 1.0.
		float[] own = new float[next.size()];
		for (int i = 0; i < next.size(); i++) {
			for (ActivePiece.Active a : next.get(i).effects) {
				if (a.contributed)
					continue;

				own[i] += a.effect.amplifyOthers(a.expression.power());
			}

			total += own[i];
		}

		for (int i = 0; i < next.size(); i++) {
			next.get(i).amplification = Math.min(1.0f, total - own[i]);
		}

		// Diff against what was active, so unequip and equip callbacks stay coherent.
		Map<String, ActivePiece> previous = new HashMap<>();
		for (ActivePiece p : pieces)
			previous.put(p.slot, p);

		List<ActivePiece> added = new ArrayList<>();
		for (int i = 0; i < next.size(); i++) {
			ActivePiece now = next.get(i);
			ActivePiece before = previous.get(now.slot);

			// Identity is the int from key(). With reset, a matching piece takes the else branch,
			// which leaves before in previous to be unequipped with an event.
			if (before != null && before.key == now.key && !reset) {
				previous.remove(now.slot);
				now.inherit(before);

				if (Arrays.equals(before.powers(), now.powers())) {
					// Identical effects on the same item in the same slot: keep the existing instance
					// so its state survives. Refresh the player back-reference.
					next.set(i, before);
					before.effects.forEach(active -> active.player = player);
				} else {
					// Same item, different resolved powers: callbacks must never reason from stale view data.
					unequip(player, before, false);
					added.add(now);
				}
			} else {
				added.add(now);
			}
		}

		// Anything left in previous changed slot, changed item, changed occupant, or was removed entirely.
		for (ActivePiece removed : previous.values())
			unequip(player, removed, true);

		for (ActivePiece piece : added) {
			// Only announce pieces that were not already worn in this slot with the same identity,
			// and every piece after a reset, since the reset announced its unequip above.
			boolean announce = reset || pieces.stream().noneMatch(other -> other.slot.equals(piece.slot) && other.key == piece.key);
			equip(player, piece, announce);
		}

		// Assigned only after the announce check, which still reads the old list.
		this.pieces = List.copyOf(next);

		// The union of piece hooks lets tick and forEach return early when no piece wants a hook.
		this.hooks.clear();

		for (ActivePiece p : pieces)
			this.hooks.addAll(p.hooks);

		updateProfile(player);
	}

	/**
	 * With callbacks, onUnequip runs for each piece but no Unequipped events are posted.
	 */
	void clear(ServerPlayer player, boolean callbacks) {
		if (callbacks)
			for (ActivePiece p : pieces)
				unequip(player, p, false);

		pieces = List.of();
		hooks.clear();
		profile = Map.of();
	}

	/** Dispatch a hook to every piece that asked for it. */
	void forEach(JewelryHook hook, Consumer<ActivePiece.Active> action) {
		if (!hooks.contains(hook))
			return;

		for (ActivePiece piece : pieces) {
			if (!piece.hooks.contains(hook))
				continue;

			for (ActivePiece.Active a : piece.effects) {
				if (a.effect.hooks().contains(hook))
					run(a, () -> action.accept(a));
			}
		}
	}

	/**
	 * A key that no active effect contributes reads as 0.
	 */
	float profile(String key) {
		return profile.getOrDefault(key, 0.0f);
	}

	private void equip(ServerPlayer player, ActivePiece piece, boolean event) {
		for (ActivePiece.Active a : piece.effects) {
			a.player = player;
			run(a, () -> a.effect.onEquip(a));
		}

		if (event)
			MinecraftForge.EVENT_BUS.post(new JewelryEquipEvent.Equipped(player, piece.snapshot.m_41777_(), piece.data, piece.slot));
	}

	private void unequip(ServerPlayer player, ActivePiece piece, boolean event) {
		for (ActivePiece.Active a : piece.effects) {
			a.player = player;
			run(a, () -> a.effect.onUnequip(a));
		}

		if (event)
			MinecraftForge.EVENT_BUS.post(new JewelryEquipEvent.Unequipped(player, piece.snapshot.m_41777_(), piece.data, piece.slot));
	}

	/**
	 * Sums every effect's contributions and sends a sync packet only when the resulting map
	 * differs from the last one.
	 */
	private void updateProfile(ServerPlayer player) {
		Map<String, Float> sums = new HashMap<>();

		for (ActivePiece p : pieces)
			for (ActivePiece.Active a : p.effects)
				a.effect.contributeProfile(a.power(), a.stability(), (k, v) -> sums.merge(k, v, Float::sum));

		Map<String, Float> next = Map.copyOf(sums);
		if (next.equals(profile))
			return;

		profile = next;
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncProfilePacket(next));
	}

	/**
	 * Only RuntimeException is caught; errors still propagate.
	 */
	private static void run(ActivePiece.Active a, Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			// A broken effect names itself and keeps everyone else working.
			ImmersiveJewelry.LOGGER.error("Jewelry effect {} failed", a.expression.definition().type(), e);
		}
	}

	private static int maxActive(ResourceLocation form) {
		if (form.equals(JewelryForms.RING))
			return ServerConfig.get(ServerConfig.MAX_RING_SLOTS);
		if (form.equals(JewelryForms.AMULET))
			return ServerConfig.get(ServerConfig.MAX_AMULET_SLOTS);
		if (form.equals(JewelryForms.BRACELET))
			return ServerConfig.get(ServerConfig.MAX_BRACELET_SLOTS);
		if (form.equals(JewelryForms.CIRCLET))
			return ServerConfig.get(ServerConfig.MAX_CIRCLET_SLOTS);

		// Other forms allow a single active piece.
		return 1;
	}

	/** Same item, same data, same effects: the identity used for instance inheritance. */
	static int key(ItemStack stack, JewelryData data) {
		// Integrity is pinned to 1.0 so a change in integrity alone does not alter the key.
		int key = Objects.hash(stack.m_41720_(), data.withIntegrity(1.0f));
		// Tag data outside ours matters only when contributors exist, since only they derive
		// effects from it.
		if (ImmersiveJewelryAPI.effectContributors().isEmpty() || stack.m_41783_() == null)
			return key;

		CompoundTag foreign = stack.m_41783_().m_6426_();
		foreign.m_128473_("immersive_jewelry"); // ours is already in data.withIntegrity

		return 31 * key + foreign.hashCode();
	}

	private static List<ResolvedJewelry.Expression> contributions(ItemStack stack, JewelryData data) {
		List<IJewelryEffectContributor> contributors = ImmersiveJewelryAPI.effectContributors();
		if (contributors.isEmpty())
			return List.of();

		List<ResolvedJewelry.Expression> out = new ArrayList<>();
		for (IJewelryEffectContributor contributor : contributors) {
			try {
				for (IJewelryEffectContributor.ContributedEffect c : contributor.effects(stack, data)) {
					out.add(new ResolvedJewelry.Expression(new ExpressionDefinition(c.id(), c.category(), null, c.effect()), c.power(), false));
				}
			} catch (RuntimeException e) {
				// A broken contributor never hurts anyone else's jewelry.
				ImmersiveJewelry.LOGGER.error("Jewelry effect contributor {} failed for {}", contributor.getClass().getName(), stack, e);
			}
		}

		return out;
	}

	/** Weak on purpose: this only decides whether to look again, never correctness. */
	private static int signature(Map<String, ItemStack> worn) {
		int h = 1;
		for (Map.Entry<String, ItemStack> e : worn.entrySet()) {
			h = 31 * h + e.getKey().hashCode();
			h = 31 * h + e.getValue().m_41720_().hashCode();
			h = 31 * h + Objects.hashCode(e.getValue().m_41783_());
		}
		return h;
	}
}
