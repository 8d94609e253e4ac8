/*
 * Turns a JSON list of modifiers into attribute modifiers that are added on equip and removed on
 * unequip. parse keeps only entries whose attribute is registered, and throws
 * EffectUnavailableException when none remain. onEquip and onUnequip find the same modifier
 * through uuid, which depends on the slot and the list index, so both must see the same slot and
 * the same list order. describe renders each modifier scaled by power.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.EffectUnavailableException;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;
import com.selradex.immersivejewelry.jewelry.DescriptionBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The one generic effect: attribute modifiers that exist only while the item is worn.
 *
 * <p>Applied on equip to the player's attribute instance and removed on unequip by UUID.
 */
final class AttributeEffect extends JewelryEffect {

	record Mod(Attribute attribute, double amount, AttributeModifier.Operation operation) {
	}

	/**
	 * Immutable, and its order fixes each modifier's index and therefore its UUID.
	 */
	private final List<Mod> modifiers;

	private AttributeEffect(List<Mod> modifiers) {
		this.modifiers = modifiers;
	}

	static JewelryEffect parse(JsonObject o) {
		List<Mod> mods = new ArrayList<>();

		for (JsonElement e : GsonHelper.m_13933_(o, "modifiers")) {
			JsonObject m = GsonHelper.m_13918_(e, "modifiers");
			ResourceLocation id = Json.id(m, "attribute");

			// An unregistered attribute is skipped here, whereas an unknown operation throws in
			// operation.
			if (!ForgeRegistries.ATTRIBUTES.containsKey(id))
				continue;

			mods
					.add(new Mod(ForgeRegistries.ATTRIBUTES.getValue(id), GsonHelper.m_144784_(m, "amount"),
							operation(Json.string(m, "operation", "addition"))));
		}

		if (mods.isEmpty())
			throw new EffectUnavailableException("None of the attributes exist in this pack");

		return new AttributeEffect(List.copyOf(mods));
	}

	/**
	 * Names map to the three Operation constants; anything else fails the whole parse with
	 * JsonParseException.
	 */
	private static AttributeModifier.Operation operation(String name) {
		return switch (name) {
			case "addition" -> AttributeModifier.Operation.ADDITION;
			case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE;
			case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
			default -> throw new JsonParseException("Unknown attribute operation " + name);
		};
	}

	@Override
	public Set<JewelryHook> hooks() {
		return Set.of();
	}

	@Override
	public void onEquip(JewelryContext ctx) {
		// Index i feeds uuid, so it must match the loop in onUnequip.
		for (int i = 0; i < modifiers.size(); i++) {
			Mod m = modifiers.get(i);

			AttributeInstance instance = ctx.player().m_21051_(m.attribute());
			// A player without this attribute gets no modifier; onUnequip checks for null the same
			// way.
			if (instance == null)
				continue;

			UUID id = uuid(ctx, i);
			instance.m_22120_(id); // remove first, so a re-equip replaces rather than stacks

			// Scaled by the piece's power.
			instance.m_22118_(new AttributeModifier(id, "Immersive Jewelry", m.amount() * ctx.power(), m.operation()));
		}
	}

	@Override
	public void onUnequip(JewelryContext ctx) {
		for (int i = 0; i < modifiers.size(); i++) {
			AttributeInstance instance = ctx.player().m_21051_(modifiers.get(i).attribute());
			if (instance != null)
				instance.m_22120_(uuid(ctx, i));
		}
	}

	/** Stable per slot and modifier index: pieces in different slots get separate modifiers. */
	static UUID uuid(JewelryContext ctx, int index) {
		// Deterministic name-based UUID: slot S and index 1 always hash the text
		// immersive_jewelry:S/1, so the same piece re-equipped in S reuses its ids.
		return UUID.nameUUIDFromBytes(("immersive_jewelry:" + ctx.slot() + "/" + index).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void describe(EffectDescription out) {
		for (Mod m : modifiers) {
			double amount = m.amount() * out.power();
			// ADDITION shows a signed trimmed number and other operations show a signed rounded
			// percent. For example, amount 0.15 at power 1 with multiply_base reads +15%, and a
			// negative value carries its own minus sign.
			String text = m.operation() == AttributeModifier.Operation.ADDITION ? (amount >= 0 ? "+" : "") + DescriptionBuilder.trim((float) amount) : (amount >= 0 ? "+" : "") + Math.round(amount * 100.0d) + "%";

			out.line(Params.key("attribute", "line"), Component.m_237113_(text).m_130940_(ChatFormatting.WHITE), Component.m_237115_(m.attribute().m_22087_()));
		}
	}
}
