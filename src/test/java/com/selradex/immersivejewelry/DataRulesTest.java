/*
 * Exercises the data layer of the jewelry mod from JSON field readers up to finished items. It
 * covers the per-kind definition parsers and the JewelryDefinitions aggregate, built either from
 * in-memory JSON through the build helper or from pack files loaded on a live host. It also covers
 * the clamped item records with their NBT and buffer round trips, the resolver's power formula,
 * the API's add-on aggregates, cut events, tooltip bands, legacy conversion and the factory.
 * Effect types, add-on registrations and config values live in shared static state, so any test
 * that changes them undoes the change in a finally block.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.EffectUnavailableException;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.api.event.GemCutEvent;
import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.integration.IJewelryAssistSource;
import com.selradex.immersivejewelry.api.integration.IJewelryCraftGate;
import com.selradex.immersivejewelry.api.integration.IJewelryWearGate;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.data.DefinitionEvents;
import com.selradex.immersivejewelry.data.DefinitionKind;
import com.selradex.immersivejewelry.data.ExpressionDefinition;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.Json;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.Appraisal;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.gem.GemRarity;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.data.trait.TraitDefinition;
import com.selradex.immersivejewelry.data.work.WorkProfile;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.jewelry.DescriptionBuilder;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.jewelry.JewelryResolver;
import com.selradex.immersivejewelry.jewelry.JewelryTooltips;
import com.selradex.immersivejewelry.jewelry.ResolvedJewelry;
import com.selradex.immersivejewelry.migration.LegacyJewelcraft;
import com.selradex.immersivejewelry.quality.Workmanship;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModItems;

import io.netty.buffer.Unpooled;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the data part: definition parsing and loading, item records, the resolver, the API's aggregates, migration. */
class DataRulesTest {
    /**
     * Each test instance starts its own host; the pack, API, cut-event and factory tests use its
     * server, player and recipe manager.
     */
    private final Host host = Host.start();

    /**
     * Effect type id whose factory always yields an effect with no hooks and an empty description,
     * so expressions of this type always parse.
     */
    private static final ResourceLocation PLAIN = new ResourceLocation("rulestest", "plain");

    static {
        // Runs once per class load, before any test, so every parse below sees both types; a later
        // registration of PLAIN in the expression test is ignored because the first registration
        // of an id is kept.
        ImmersiveJewelryAPI.registerEffectType(PLAIN, json -> new JewelryEffect() {
            @Override public Set<JewelryHook> hooks() { return Set.of(); }
            @Override public void describe(EffectDescription desc) {}
        });
        // A factory that always throws EffectUnavailableException, the signal that sends an
        // expression parse on to its fallback entry.
        ImmersiveJewelryAPI.registerEffectType(new ResourceLocation("rulestest", "absent"),
                json -> { throw new EffectUnavailableException("not here"); });
    }

    /**
     * Text whose root is not a JSON object throws from getAsJsonObject, failing the test at the
     * fixture.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Ids written without a colon take the ResourceLocation default namespace, not the mod's;
     * ImmersiveJewelry.id is used wherever the mod namespace is wanted.
     */
    private static ResourceLocation rl(String id) {
        return new ResourceLocation(id);
    }

    /**
     * Wraps the checked SNBT parse failure in an unchecked exception so fixtures can be written
     * inline; a malformed literal fails the test at once.
     */
    private static CompoundTag tag(String snbt) {
        try {
            return TagParser.m_129359_(snbt);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Definitions from JSON given as kind, id, json, kind, id, json ... */
    private static JewelryDefinitions build(List<String> errors, Object... entries) {
        // The EnumMap keys by kind, and each inner LinkedHashMap keeps entries in the order given,
        // which the later-form-wins check relies on.
        Map<DefinitionKind, Map<ResourceLocation, JsonObject>> map = new EnumMap<>(DefinitionKind.class);
        // Entries come in triples, so a length not divisible by three fails with an index error; a
        // repeated kind and id replaces the earlier JSON.
        for (int i = 0; i < entries.length; i += 3) {
            map.computeIfAbsent((DefinitionKind) entries[i], k -> new LinkedHashMap<>())
                    .put(rl((String) entries[i + 1]), json((String) entries[i + 2]));
        }
        // Errors are appended to the caller's list rather than thrown, so one bad definition is
        // reported while the rest still build.
        return JewelryDefinitions.build(map, errors::add);
    }

    @Test
    void jsonFieldsCheckInclusiveBoundsColoursIdsAndCategories() {
        // Bounds are inclusive: 5 against a maximum of 5 passes and 5.01 fails, while a missing
        // key returns its default even when that default lies outside the range.
        JsonObject o = json("{\"a\": 5, \"b\": 5.01, \"i\": 8, \"j\": 9}");
        assertEquals(5f, Json.num(o, "a", 1f, 0f, 5f));
        assertThrows(JsonParseException.class, () -> Json.num(o, "b", 1f, 0f, 5f));
        assertEquals(99f, Json.num(o, "none", 99f, 0f, 5f), "an absent key's default is not range-checked");
        // NaN is rejected even inside a range as wide as ±1e30.
        o.addProperty("nan", Float.NaN);
        assertThrows(JsonParseException.class, () -> Json.num(o, "nan", 1f, -1e30f, 1e30f));
        assertEquals(8, Json.integer(o, "i", 1, 1, 8));
        assertThrows(JsonParseException.class, () -> Json.integer(o, "j", 1, 1, 8));

        // Six hex digits with or without '#', or a number, all read as 0xFF9334; the number's
        // alpha byte is dropped, but an eight-digit string or non-hex text is an error.
        JsonObject c = json("{\"hash\": \"#ff9334\", \"bare\": \"ff9334\", \"long\": \"ffff9334\", \"bad\": \"#zz\"}");
        c.addProperty("num", 0xFFFF9334);
        for (String k : new String[] {"hash", "bare", "num"}) assertEquals(0xFF9334, Json.color(c, k, 0), k);
        assertThrows(JsonParseException.class, () -> Json.color(c, "long", 0));
        assertThrows(JsonParseException.class, () -> Json.color(c, "bad", 0));

        // Ids without a namespace resolve to the mod's namespace, unlike rl, and text that is not
        // a valid id is rejected.
        JsonObject ids = json("{\"list\": [\"ruby\", \"mymod:opal\"], \"bad\": \"Not An Id\"}");
        assertEquals(List.of(ImmersiveJewelry.id("ruby"), rl("mymod:opal")), Json.ids(ids, "list"));
        assertThrows(JsonParseException.class, () -> Json.id(ids, "bad"));

        // Category weights are clamped per entry, 12.5 to 10 and -1 to 0, and keys must be the
        // lower-case category names, so OFFENSE fails.
        Map<EffectCategory, Float> cats = Json.categories(json("{\"c\": {\"offense\": 12.5, \"magic\": -1}}"), "c");
        assertEquals(Map.of(EffectCategory.OFFENSE, 10f, EffectCategory.MAGIC, 0f), cats);
        assertThrows(JsonParseException.class, () -> Json.categories(json("{\"c\": {\"OFFENSE\": 1}}"), "c"));
        // Only the last path segment becomes the name, and the doubled and trailing underscores in
        // rose__gold_ leave no stray spaces in Rose Gold.
        assertEquals("Rose Gold", Json.titleCase(rl("mymod:metals/rose__gold_")));
    }

    @Test
    void definitionParsersApplyDefaultsPrecedenceAndFloors() {
        ResourceLocation id = rl("rulestest:ring");
        // min_facets is used when facets is absent, facets wins when both are present, the default
        // is 6, and 17 is out of range.
        assertEquals(4, CutDefinition.parse(id, json("{\"min_facets\": 4}")).facets());
        assertEquals(10, CutDefinition.parse(id, json("{\"min_facets\": 4, \"facets\": 10}")).facets());
        assertEquals(6, CutDefinition.parse(id, json("{}")).facets());
        assertThrows(JsonParseException.class, () -> CutDefinition.parse(id, json("{\"facets\": 17}")));
        // Model indices by cut name: brilliant 2, emerald and step 3, cabochon and dome 4, round
        // 1.
        assertEquals(List.of(2, 3, 3, 4, 4, 1), List.of("brilliant", "emerald", "step", "cabochon", "dome", "round")
                .stream().map(CutDefinition::modelIndex).toList());

        // smithing_form is preferred over blank for the blank id, the item defaults to the
        // definition's own id, and the anvil pattern is the mod's ring_blank even though the id is
        // in the rulestest namespace.
        FormDefinition form = FormDefinition.parse(id, json("{\"smithing_form\": \"x:a\", \"blank\": \"x:b\"}"));
        assertEquals(List.of(rl("x:a"), id, ImmersiveJewelry.id("ring_blank")), List.of(form.blank(), form.item(), form.anvilPattern()));
        assertEquals("ring", form.slot());
        // fallback puts an amulet form in the necklace slot, while the ring id keeps ring as its
        // slot.
        assertEquals("necklace", FormDefinition.fallback(ImmersiveJewelry.id("amulet"), id).slot());

        // Sparkle colour is derived from base_color: 0x204060 gives 0x7A9ABA, each channel 0x5A
        // higher in this sample. Rarity Rare fails to match because rarity ids are lower case, so
        // the gem falls back to COMMON.
        GemDefinition gem = GemDefinition.parse(id, json("{\"base_color\": \"#204060\", \"rarity\": \"Rare\"}"));
        assertEquals(0x7A9ABA, gem.sparkleColor());
        assertEquals(GemRarity.COMMON, gem.rarity(), "rarity ids match lower case only");
        assertTrue(gem.supports(rl("any:cut")), "an empty supported list allows every cut");
        // A generic gem sparkles white, is UNCOMMON, counts as automatic and has no source items.
        GemDefinition generic = GemDefinition.generic(id);
        assertEquals(0xFFFFFF, generic.sparkleColor());
        assertEquals(GemRarity.UNCOMMON, generic.rarity());
        assertTrue(generic.auto() && !generic.hasSources());

        // An absent appraisal block returns the shared DEFAULT instance. A lone size_min of 1.5
        // raises sizeMax to 1.5, while an explicit maximum below the minimum is an error.
        assertSame(Appraisal.DEFAULT, Appraisal.parse(json("{}")));
        assertEquals(1.5f, Appraisal.parse(json("{\"appraisal\": {\"size_min\": 1.5}}")).sizeMax());
        assertThrows(JsonParseException.class, () -> Appraisal.parse(json("{\"appraisal\": {\"size_min\": 1.5, \"size_max\": 1.4}}")));
        // With every range collapsed and a seeded random, the roll is fixed: the first value is
        // 0.5 from its collapsed range, natural quality is lifted from 0 to its 0.02 floor, and
        // inclusions stay at 0.
        Appraisal.Roll roll = new Appraisal(0.5f, 0.5f, 0f, 0f, 0f, 0f).roll(RandomSource.m_216335_(7));
        assertEquals(new Appraisal.Roll(0.5f, 0.02f, 0f), roll, "natural quality keeps its 0.02 floor; inclusions may be 0");

        // A cost with only an ingredient counts 1, an unset category weight reads 1, and both
        // colours read negative for none; a count of 65 and an integrity_multiplier of 0 are out
        // of range, and no cost block gives a null cost.
        FinishDefinition finish = FinishDefinition.parse(id, json("{\"cost\": {\"ingredient\": {\"item\": \"minecraft:diamond\"}}}"));
        assertEquals(1, finish.costCount());
        assertEquals(1f, finish.category(EffectCategory.MAGIC));
        assertTrue(finish.highlightColor() < 0 && finish.recessColor() < 0, "absent colours read as none (negative)");
        assertEquals(0xC0A070, FinishDefinition.parse(id, json("{\"highlight_color\": \"#C0A070\"}")).highlightColor());
        assertThrows(JsonParseException.class, () -> FinishDefinition.parse(id,
                json("{\"cost\": {\"ingredient\": {\"item\": \"minecraft:diamond\"}, \"count\": 65}}")));
        assertThrows(JsonParseException.class, () -> FinishDefinition.parse(id, json("{\"integrity_multiplier\": 0}")));
        assertNull(FinishDefinition.parse(id, json("{}")).cost());

        // A responsiveness of 0.05 is out of range for a metal definition.
        assertThrows(JsonParseException.class, () -> MetalDefinition.parse(id, json("{\"responsiveness\": 0.05}")));
        // A generic metal keeps the name carried by its MetalRef and, when the ref has no colour
        // (-1), uses grey 0xB8BCC0.
        MetalDefinition tin = MetalDefinition.generic(MetalRef.of(rl("mymod:tin"), Component.m_237113_("Tin"), -1));
        assertEquals(List.of("Tin", 0xB8BCC0), List.of(tin.name().getString(), tin.color()), "stored name kept, no colour is grey");
    }

    @Test
    void expressionsFallBackOnlyWhenTheirTypeIsUnavailable() {
        // The first two types throw EffectUnavailableException, so parsing walks two fallbacks
        // down to PLAIN. The category comes from the argument because no entry sets one, and no
        // name is given.
        ExpressionDefinition chained = ExpressionDefinition.parse(json("{\"type\": \"rulestest:absent\", \"fallback\": "
                + "{\"type\": \"rulestest:absent\", \"fallback\": {\"type\": \"rulestest:plain\"}}}"), EffectCategory.MOBILITY);
        assertEquals(PLAIN, chained.type());
        assertEquals(EffectCategory.MOBILITY, chained.category());
        assertNull(chained.name());
        // Re-registering PLAIN with a throwing factory is ignored, so the next parse still
        // succeeds; the registry is shared by every test in the run.
        ImmersiveJewelryAPI.registerEffectType(PLAIN, json -> { throw new EffectUnavailableException("second"); });
        assertEquals(PLAIN, ExpressionDefinition.parse(json("{\"type\": \"rulestest:plain\"}"), EffectCategory.MAGIC).type(),
                "the first registration of an id is kept");
        // With no fallback, the unavailability error reaches the caller.
        assertThrows(EffectUnavailableException.class,
                () -> ExpressionDefinition.parse(json("{\"type\": \"rulestest:absent\"}"), EffectCategory.MAGIC));
        // An unregistered type raises a plain JsonParseException instead, and its fallback is
        // never consulted even though that fallback would parse.
        JsonParseException unknown = assertThrows(JsonParseException.class, () -> ExpressionDefinition.parse(
                json("{\"type\": \"rulestest:nothing\", \"fallback\": {\"type\": \"rulestest:plain\"}}"), EffectCategory.MAGIC));
        assertFalse(unknown instanceof EffectUnavailableException, "an unknown type never takes the fallback");
        // An expression's own category must be lower case, like every category key.
        assertThrows(JsonParseException.class, () -> ExpressionDefinition.parse(
                json("{\"type\": \"rulestest:plain\", \"category\": \"OFFENSE\"}"), EffectCategory.MAGIC));

        // expressions maps form paths to one expression object or to an array. Forms not listed
        // use default, and expressions without a category inherit the trait's.
        TraitDefinition trait = TraitDefinition.parse(rl("rulestest:t"), json("{\"category\": \"mobility\", \"expressions\": "
                + "{\"ring\": {\"type\": \"rulestest:plain\"}, \"amulet\": []}, "
                + "\"default\": [{\"type\": \"rulestest:plain\", \"category\": \"magic\"}]}"));
        // The ring entry has no category, so it takes the trait's mobility; the bracelet falls to
        // default, whose entry keeps its own magic.
        assertEquals(EffectCategory.MOBILITY, trait.forForm(ImmersiveJewelry.id("ring")).get(0).category());
        assertTrue(trait.forForm(ImmersiveJewelry.id("amulet")).isEmpty(), "a form mapped to nothing grants nothing");
        assertEquals(EffectCategory.MAGIC, trait.forForm(ImmersiveJewelry.id("bracelet")).get(0).category());
        // An unknown category name fails the whole trait.
        assertThrows(JsonParseException.class, () -> TraitDefinition.parse(rl("rulestest:t"), json("{\"category\": \"fire\"}")));
    }

    @Test
    void workProfilesRejectStrayFieldsAndKeepTheirBoundsInclusive() {
        // WorkProfile reports its errors as IllegalArgumentException, not JsonParseException,
        // which the loop of bad inputs below relies on.
        Function<String, WorkProfile> parse = s -> WorkProfile.parse(rl("rulestest:w"), json(s));
        // A minimal facet profile takes defaults: no target time, tolerance scale 1, a force
        // window of 0.28 to 0.72 and a sweep tolerance of 1.6. A key beginning with '$' is
        // accepted as a note.
        WorkProfile plain = parse.apply("{\"schema_version\": 1, \"interaction\": \"facet\", \"$note\": \"ok\"}");
        assertEquals(List.of(0f, 1f, 0.28f, 0.72f, 1.6f), List.of(plain.targetActiveSeconds(), plain.toleranceScale(),
                plain.forceMinimum(), plain.forceMaximum(), plain.sweepTolerance()));
        // Each bound, written as the message states it, is accepted.
        WorkProfile edges = parse.apply("{\"schema_version\": 1, \"interaction\": \"dome\", \"target_active_seconds\": 600,"
                + " \"force_window\": {\"minimum\": 0.05, \"maximum\": 0.95}, \"sweep_tolerance\": 0.2}");
        // The window edges 0.05 and 0.95, a sweep tolerance of 0.2 and a target of 600 seconds are
        // all accepted at their limits.
        assertEquals(List.of(0.05f, 0.95f, 0.2f), List.of(edges.forceMinimum(), edges.forceMaximum(), edges.sweepTolerance()));
        // A 0.1 to 0.9 window is kept as written.
        assertEquals(0.9f, parse.apply("{\"schema_version\": 1, \"interaction\": \"facet\","
                + " \"force_window\": {\"minimum\": 0.1, \"maximum\": 0.9}}").forceMaximum());
        // Each entry breaks one rule: an unknown key, a schema version of 2 or none, a non-string
        // interaction, prong with a sweep tolerance or a force window, a window only 0.05 wide, an
        // extra key in the window, a minimum under 0.05, or a polish target of half a second.
        for (String bad : new String[] {
                "{\"schema_version\": 1, \"interaction\": \"facet\", \"speed\": 1}",
                "{\"schema_version\": 2, \"interaction\": \"facet\"}",
                "{\"interaction\": \"facet\"}",
                "{\"schema_version\": 1, \"interaction\": 5}",
                "{\"schema_version\": 1, \"interaction\": \"prong\", \"sweep_tolerance\": 1}",
                "{\"schema_version\": 1, \"interaction\": \"prong\", \"force_window\": {\"minimum\": 0.2, \"maximum\": 0.6}}",
                "{\"schema_version\": 1, \"interaction\": \"facet\", \"force_window\": {\"minimum\": 0.3, \"maximum\": 0.35}}",
                "{\"schema_version\": 1, \"interaction\": \"facet\", \"force_window\": {\"minimum\": 0.3, \"maximum\": 0.6, \"mid\": 1}}",
                "{\"schema_version\": 1, \"interaction\": \"facet\", \"force_window\": {\"minimum\": 0.049, \"maximum\": 0.6}}",
                "{\"schema_version\": 1, \"interaction\": \"polish\", \"target_active_seconds\": 0.5}"}) {
            assertThrows(IllegalArgumentException.class, () -> parse.apply(bad), bad);
        }

        // Defaults live under immersive_jewelry:defaults/<interaction>; the prong default declares
        // bezel, so it does not serve PRONG.
        JewelryDefinitions defs = build(new ArrayList<>(),
                DefinitionKind.WORK_PROFILES, "immersive_jewelry:defaults/facet", "{\"schema_version\": 1, \"interaction\": \"facet\"}",
                DefinitionKind.WORK_PROFILES, "immersive_jewelry:defaults/prong", "{\"schema_version\": 1, \"interaction\": \"bezel\"}",
                DefinitionKind.WORK_PROFILES, "rulestest:dome", "{\"schema_version\": 1, \"interaction\": \"dome\"}");
        // A requested profile is used when its interaction matches. Otherwise the default for the
        // requested interaction is returned, or null when that default is missing or declares
        // another interaction.
        assertEquals(rl("rulestest:dome"), defs.workProfile(rl("rulestest:dome"), WorkProfile.Interaction.DOME).id());
        assertEquals(WorkProfile.defaultId(WorkProfile.Interaction.FACET),
                defs.workProfile(rl("rulestest:dome"), WorkProfile.Interaction.FACET).id(), "a profile for another interaction is passed over");
        assertNull(defs.workProfile(null, WorkProfile.Interaction.PRONG), "a default for another interaction is no default");
    }

    @Test
    void definitionsSortReportAndKeepWhatTheyCan() {
        List<String> errors = new ArrayList<>();
        // The fixture covers tied sort orders, a cut that fails to parse, an automatic and a
        // defined gem on one source, unknown references, and two forms claiming one item.
        JewelryDefinitions defs = build(errors,
                DefinitionKind.CUTS, "rulestest:a", "{\"sort_order\": 5}",
                DefinitionKind.CUTS, "rulestest:c", "{\"sort_order\": 0}",
                DefinitionKind.CUTS, "rulestest:b", "{\"sort_order\": 0}",
                DefinitionKind.CUTS, "rulestest:bad", "{\"facets\": 40}",
                DefinitionKind.GEMS, "rulestest:aaa", "{\"auto\": true, \"ingredient\": {\"item\": \"minecraft:diamond\"}}",
                DefinitionKind.GEMS, "rulestest:zed", "{\"ingredient\": {\"item\": \"minecraft:diamond\"}, "
                        + "\"default_trait\": \"rulestest:missing\", \"supported_cuts\": [\"rulestest:c\", \"rulestest:nope\", \"rulestest:a\"]}",
                DefinitionKind.FORMS, "rulestest:f1", "{\"item\": \"immersive_jewelry:ring\", \"blank\": \"immersive_jewelry:ring_blank\"}",
                DefinitionKind.FORMS, "rulestest:f2", "{\"item\": \"immersive_jewelry:ring\", \"blank\": \"rulestest:none\", \"sort_order\": 101}");
        // Cuts sort by sort_order, then by id to break the tie between b and c, and the failing
        // cut is left out of the list.
        assertEquals(List.of("rulestest:b", "rulestest:c", "rulestest:a"), defs.cuts().stream().map(c -> c.id().toString()).toList());
        assertTrue(defs.raw().get(DefinitionKind.CUTS).containsKey(rl("rulestest:bad")), "raw keeps a definition that fails");
        // The defined gem sorts ahead of the automatic one despite its later id.
        assertEquals(List.of("rulestest:zed", "rulestest:aaa"), defs.gems().stream().map(g -> g.id().toString()).toList());
        // Both gems list the same ingredient, and the asserted stack goes to the defined gem; an
        // empty stack matches no gem.
        assertEquals(rl("rulestest:zed"), defs.gemForSource(new ItemStack(Items.f_42415_)).id(), "a defined gem wins a shared source");
        assertNull(defs.gemForSource(ItemStack.f_41583_));
        GemDefinition zed = defs.gem(rl("rulestest:zed"));
        // Supported cuts keep their listed order, with the unknown rulestest:nope dropped.
        assertEquals(List.of("rulestest:c", "rulestest:a"), defs.cutsFor(zed).stream().map(c -> c.id().toString()).toList());
        // The missing trait is reported, and with immersive_jewelry:resonance also undefined there
        // is nothing to fall back to.
        assertNull(defs.traitFor(zed), "neither its trait nor the generic trait is defined");
        // f2 is inserted after f1 and takes the ring item. f1 still owns the blank because f2's
        // blank is unknown, yet both forms are kept.
        assertEquals(rl("rulestest:f2"), defs.formForItem(ModItems.RING.get()).id(), "the later form wins an item");
        assertEquals(rl("rulestest:f1"), defs.formForBlank(ModItems.RING_BLANK.get()).id());
        assertEquals(2, defs.forms().size());
        // Each failure yields one message: the bad cut, zed's trait, aaa's default generic trait,
        // the unknown cut and the unknown blank. That is five in all, with nothing else reported.
        for (String part : new String[] {"gem_cuts definition rulestest:bad", "unknown trait rulestest:missing",
                "rulestest:aaa uses unknown trait immersive_jewelry:resonance",
                "unknown cut rulestest:nope", "unknown blank rulestest:none"}) {
            assertTrue(errors.stream().anyMatch(e -> e.contains(part)), part + " in " + errors);
        }
        assertEquals(5, errors.size(), errors::toString);
        // A set with no gems and no forms counts as empty even though it holds a cut; reusing the
        // error list is harmless now that its size has been checked.
        assertTrue(build(errors, DefinitionKind.CUTS, "rulestest:a", "{}").isEmpty(), "only gems and forms count");

        // Once the generic trait exists, a gem whose own trait is missing falls back to it, and
        // gemOrGeneric builds a generic gem under any unknown id.
        JewelryDefinitions withGeneric = build(errors, DefinitionKind.TRAITS, "immersive_jewelry:resonance", "{}");
        assertEquals(GemDefinition.GENERIC_TRAIT, withGeneric.traitFor(zed).id());
        assertEquals(rl("rulestest:unknown"), withGeneric.gemOrGeneric(rl("rulestest:unknown")).id());
    }

    @Test
    void packFilesLoadWithTheirConditionsAndGemTagsBecomeAutomaticGems(@TempDir Path pack) throws Exception {
        // Paths are relative to data/: first the namespace, then the kind folder or
        // tags/items/gems. The fixtures cover true and false conditions, a non-object file, a
        // definition sharing a tag's name, a nested tag, and tags overlapping sources that are
        // already claimed.
        String[] files = {
                "rulestest/immersive_jewelry/gems/deep/opal.json", "{\"hardness\": 4, \"conditions\": [{\"type\": \"forge:true\"}]}",
                "rulestest/immersive_jewelry/gems/hidden.json", "{\"conditions\": [{\"type\": \"forge:false\"}]}",
                "rulestest/immersive_jewelry/gems/list.json", "[1, 2]",
                "forge/immersive_jewelry/gems/amber.json", "{\"hardness\": 3}",
                "forge/tags/items/gems/jade.json", "{\"values\": [\"minecraft:bundle\"]}",
                "forge/tags/items/gems/jade/raw.json", "{\"values\": [\"minecraft:barrier\"]}",
                "forge/tags/items/gems/coal.json", "{\"values\": [\"minecraft:gunpowder\"]}",
                "forge/tags/items/gems/amber.json", "{\"values\": [\"minecraft:iron_ingot\"]}",
                "forge/tags/items/gems/ruby.json", "{\"values\": [\"minecraft:iron_nugget\"]}",
                "forge/tags/items/gems/mixed.json", "{\"values\": [\"minecraft:diamond\", \"minecraft:gold_nugget\"]}",
                "forge/tags/items/gems/shiny.json", "{\"values\": [\"minecraft:diamond\"]}",
                "forge/tags/items/gems/empty.json", "{\"values\": []}"};
        for (int i = 0; i < files.length; i += 2) {
            // Files go under the temp directory's data folder, the root the resource manager is
            // given.
            Path file = pack.resolve("data").resolve(files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        List<File> entries = new ArrayList<>();
        // The classpath stays listed so the mod's own data still loads, with the temp pack added
        // after it.
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) entries.add(new File(p));
        entries.add(pack.toFile());
        host.server.setResourceManager(new ClasspathResourceManager("data", entries));
        try {
            // Reload runs the full data pipeline, after which the server's definitions reflect the
            // pack.
            host.reloadData();
            JewelryDefinitions defs = JewelryDefinitions.server();
            // Subfolders stay in the id, and the satisfied conditions array is stripped from the
            // raw JSON kept for the gem.
            assertEquals(4f, defs.gem(rl("rulestest:deep/opal")).hardness(), "subfolders stay in the id");
            assertFalse(defs.raw().get(DefinitionKind.GEMS).get(rl("rulestest:deep/opal")).contains("conditions"));
            // A false condition hides its file, and a JSON array is skipped instead of failing the
            // load.
            assertNull(defs.gem(rl("rulestest:hidden")));
            assertNull(defs.gem(rl("rulestest:list")));
            // The tag forge:gems/jade produces an automatic UNCOMMON gem, forge:jade, which owns
            // the tag's item.
            GemDefinition jade = defs.gem(rl("forge:jade"));
            assertTrue(jade.auto());
            assertEquals(GemRarity.UNCOMMON, jade.rarity());
            assertSame(jade, defs.gemForSource(new ItemStack(Items.f_151058_)));
            // A real definition at forge:amber keeps its own fields rather than those of an
            // automatic gem for the amber tag.
            assertFalse(defs.gem(rl("forge:amber")).auto(), "a definition under forge:<name> is kept as it is");
            assertEquals(3f, defs.gem(rl("forge:amber")).hardness());
            // mixed shares an item with an existing gem but still yields a gem, and that item's
            // source still resolves to the mod's diamond gem.
            assertTrue(defs.gem(rl("forge:mixed")).auto(), "a partly covered tag still gets a gem");
            assertEquals(ImmersiveJewelry.id("diamond"), defs.gemForSource(new ItemStack(Items.f_42415_)).id());
            // No gem comes from a nested tag path, an empty tag, or the coal, ruby and shiny tags.
            for (String none : new String[] {"forge:jade/raw", "forge:coal", "forge:ruby", "forge:shiny", "forge:empty"}) {
                assertNull(defs.gem(rl(none)), none);
            }
            // Turning detection off takes effect through rebuildServer, without a resource reload.
            CommonConfig.AUTO_DETECT_GEM_TAGS.set(false);
            DefinitionEvents.rebuildServer();
            assertNull(JewelryDefinitions.server().gem(rl("forge:jade")));
        } finally {
            // Restores the config, the plain classpath resources and the loaded data so that later
            // tests see the default definitions.
            CommonConfig.AUTO_DETECT_GEM_TAGS.set(true);
            host.server.setResourceManager(new ClasspathResourceManager("data"));
            host.reloadData();
        }
    }

    @Test
    void itemRecordsClampTheirValuesAndRoundTrip() {
        ResourceLocation g = ImmersiveJewelry.id("ruby");
        ResourceLocation round = ImmersiveJewelry.id("round");
        // Constructor clamps: size 9 falls to 5 and originalSize rises to at least size. The third
        // value caps at 1 and the fourth floors at 0. An uncut gem keeps cutQuality 0, null damage
        // becomes NONE, and the cap stops at 1.
        assertEquals(new GemData(g, 5f, 5f, 1f, 0f, null, 0f, GemDamage.NONE, 1f), new GemData(g, 9f, 1f, 1.5f, -1f, null, 0.8f, null, 2f));
        // A NaN size becomes 1.
        assertEquals(1f, new GemData(g, Float.NaN, 0f, 0f, 0f, null, 0f, null, 1f).size());
        // withCut asked for quality 0.9 under a cap of 0.7 stores 0.7, and it keeps the rough size
        // 1.2 as originalSize.
        GemData cut = GemData.rough(g, 1.2f, 0.6f, 0.1f).withCut(round, 0.9f, 0.8f, GemDamage.SCRATCHED, 0.7f);
        assertEquals(0.7f, cut.cutQuality(), "the cap holds the quality");
        assertEquals(1.2f, cut.originalSize());
        // A rough gem's tag leaves out cut, damage and cap.
        CompoundTag saved = GemData.rough(g, 1f, 0.5f, 0.2f).save();
        assertFalse(saved.m_128441_("Cut") || saved.m_128441_("Damage") || saved.m_128441_("Cap"), saved::toString);
        // An invalid cut id is treated as uncut, so its stored quality drops to 0; missing sizes
        // and cap default to 1, and an invalid gem id loads nothing.
        GemData loaded = GemData.load(tag("{Gem:\"immersive_jewelry:ruby\",Cut:\"Bad Cut\",CutQuality:0.9f}")).orElseThrow();
        assertEquals(List.of(1f, 1f, 0f, 1f), List.of(loaded.size(), loaded.originalSize(), loaded.cutQuality(), loaded.qualityCap()));
        assertTrue(GemData.load(tag("{Gem:\"Bad Gem\"}")).isEmpty());
        // Buffer reads must mirror the write order: the cut gem first, then the rough one.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        cut.write(buf);
        GemData.rough(g, 1f, 0.5f, 0.2f).write(buf);
        assertEquals(cut, GemData.read(buf));
        assertEquals(GemData.rough(g, 1f, 0.5f, 0.2f), GemData.read(buf));
        // worse() steps damage up one level and stays at FRACTURED, and an unknown id reads as
        // NONE.
        assertEquals(List.of(GemDamage.SCRATCHED, GemDamage.CHIPPED, GemDamage.FRACTURED, GemDamage.FRACTURED),
                List.of(GemDamage.NONE.worse(), GemDamage.SCRATCHED.worse(), GemDamage.CHIPPED.worse(), GemDamage.FRACTURED.worse()));
        assertEquals(GemDamage.NONE, GemDamage.byId("shattered"));

        // A stored colour with an alpha byte is masked to 0x112233. An invalid metal id gives the
        // shared UNKNOWN ref, and a 4097-character name is discarded.
        MetalRef gold = BlankData.load(tag("{Metal:\"minecraft:gold\",MetalColor:" + 0xFF112233 + "}")).metal();
        assertEquals(0x112233, gold.color());
        assertSame(MetalRef.UNKNOWN, BlankData.load(tag("{Metal:\"Bad Metal\",MetalColor:5}")).metal());
        assertNull(BlankData.load(tag("{Metal:\"minecraft:gold\",MetalName:\"" + "x".repeat(4097) + "\"}")).metal().nameJson());
        // The refs share the buffer after the gems and are read back in write order: the named ref
        // with colour -1, then the loaded gold ref.
        MetalRef named = MetalRef.of(rl("minecraft:gold"), Component.m_237113_("Gold"), -1);
        named.write(buf);
        gold.write(buf);
        assertEquals(named, MetalRef.read(buf));
        assertEquals(gold, MetalRef.read(buf));

        // Nine stones with the cut one at the front; the record keeps MAX_GEMS of them and uses
        // the first as principal.
        List<GemData> nine = new ArrayList<>(Collections.nCopies(8, GemData.rough(g, 1f, 0.5f, 0f)));
        nine.add(0, cut);
        // The record is also fed a NaN integrity, 1000 reworks and a 70-character maker, to check
        // the limits below.
        JewelryData data = new JewelryData(ImmersiveJewelry.id("ring"), gold, nine, null, null, 0.5f, 0.5f, 0.5f,
                Float.NaN, 1000, Set.of(SettingDefect.LOOSE), "m".repeat(70), false, null);
        assertEquals(JewelryData.MAX_GEMS, data.gems().size());
        assertSame(cut, data.principal());
        // NaN integrity counts as broken, the maker is cut to 64 characters, and toBlank carries
        // the 1000 reworks through.
        assertTrue(data.isBroken(), "a non-finite integrity reads as broken");
        assertEquals(64, data.maker().length());
        assertEquals(1000, data.toBlank(0.5f).reworks());
        // A piece at integrity 0.3 turns into a blank with integrity 0, and a saved record loads
        // back equal.
        assertEquals(0f, data.withIntegrity(0.3f).toBlank(0.5f).integrity());
        assertEquals(data.withIntegrity(0.4f), JewelryData.load(data.withIntegrity(0.4f).save()).orElseThrow());
        // A partial tag loads with integrity 1, and unknown defect names such as warped are
        // dropped.
        JewelryData partial = JewelryData.load(tag("{Form:\"immersive_jewelry:ring\",Defects:[\"loose\",\"warped\"]}")).orElseThrow();
        assertEquals(1f, partial.integrity(), "a missing Integrity is whole");
        assertEquals(Set.of(SettingDefect.LOOSE), partial.defects());
        // apply rewrites the data under the root compound but leaves the Legacy child in place.
        ItemStack ring = new ItemStack(ModItems.RING.get());
        ring.m_41784_().m_128365_(JewelryNbt.ROOT, tag("{Legacy:{gem:\"diamond\"}}"));
        data.apply(ring);
        assertEquals("diamond", JewelryNbt.root(ring).m_128469_("Legacy").m_128461_("gem"), "apply keeps the Legacy compound");

        // BlankData replaces a NaN smithing quality with 0.5, an infinite integrity with 1 and
        // negative reworks with 0. Default integrity and reworks are left out of the saved tag,
        // which still loads back equal.
        BlankData odd = new BlankData(gold, Float.NaN, Float.POSITIVE_INFINITY, -3, false, null);
        assertEquals(List.of(0.5f, 1f), List.of(odd.smithingQuality(), odd.integrity()));
        assertEquals(0, odd.reworks());
        CompoundTag blankTag = odd.save();
        assertFalse(blankTag.m_128441_("Integrity") || blankTag.m_128441_("Reworks"), blankTag::toString);
        assertEquals(odd, BlankData.load(blankTag));
        // A fresh blank stack carries no data.
        assertTrue(BlankData.get(new ItemStack(ModItems.RING_BLANK.get())).isEmpty());
    }

    @Test
    void resolverPowerFollowsItsFormula() {
        // Definitions for the power formula: gem g with trait t and favoured cut fav, gem bare
        // pointing at an undefined trait, metal half at potency 0.5, and metal full with a utility
        // affinity and one bonus expression.
        JewelryDefinitions defs = build(new ArrayList<>(),
                DefinitionKind.GEMS, "rulestest:g", "{\"default_trait\": \"rulestest:t\", \"favored_cuts\": [\"rulestest:fav\"]}",
                DefinitionKind.GEMS, "rulestest:bare", "{\"default_trait\": \"rulestest:gone\"}",
                DefinitionKind.CUTS, "rulestest:c", "{}",
                DefinitionKind.CUTS, "rulestest:fav", "{}",
                DefinitionKind.TRAITS, "rulestest:t", "{\"default\": {\"type\": \"rulestest:plain\"}}",
                DefinitionKind.METALS, "rulestest:half", "{\"potency\": 0.5}",
                DefinitionKind.METALS, "rulestest:full", "{\"affinities\": {\"utility\": 10}, \"bonus\": [{\"type\": \"rulestest:plain\"}]}");
        GemDefinition gem = defs.gem(rl("rulestest:g"));
        // A stone at 1 in every quality value, with cut c and no damage.
        GemData stone = new GemData(gem.id(), 1f, 1f, 1f, 0f, rl("rulestest:c"), 1f, GemDamage.NONE, 1f);
        // Clarity 1.2, size 1.0, cut 1.1; a favoured cut flatters by 1.1; a chipped stone keeps 0.75.
        assertEquals(1.32f, JewelryResolver.stonePotency(stone, gem, defs.cut(rl("rulestest:c"))), 1e-5f);
        // With the favoured cut the 1.1 flattery applies on top: 1.32 × 1.1 = 1.452.
        assertEquals(1.452f, JewelryResolver.stonePotency(stone, gem, defs.cut(rl("rulestest:fav"))), 1e-5f);
        // Uncut, fully included and chipped: 0.78 × 0.75 × 0.6 = 0.351.
        assertEquals(0.78f * 0.75f * 0.6f, JewelryResolver.stonePotency(
                new GemData(gem.id(), 1f, 1f, 1f, 1f, null, 0f, GemDamage.CHIPPED, 1f), gem, null), 1e-5f);
        // The integrity factor is 0 at 0, 0.64 at 0.1, and 1 from 0.25 upward.
        assertEquals(List.of(0f, 0.64f, 1f, 1f), List.of(JewelryResolver.integrityFactor(0f),
                JewelryResolver.integrityFactor(0.1f), JewelryResolver.integrityFactor(0.25f), JewelryResolver.integrityFactor(0.9f)));

        Function<List<GemData>, JewelryData> half = stones -> new JewelryData(ImmersiveJewelry.id("ring"),
                MetalRef.of(rl("rulestest:half")), stones, null, null, 1f, 1f, 1f, 1f, 0, Set.of(), null, false, null);
        // Base power with metal half is 1.32 × 1.2 × 0.5 = 0.792, and a second stone multiplies
        // that by 1.12 to about 0.887.
        assertEquals(1.32f * 1.2f * 0.5f, JewelryResolver.resolve(half.apply(List.of(stone)), defs).basePower(), 1e-5f);
        assertEquals(1.32f * 1.2f * 0.5f * 1.12f, JewelryResolver.resolve(half.apply(List.of(stone, stone)), defs).basePower(), 1e-5f);
        JewelryData full = new JewelryData(ImmersiveJewelry.id("ring"), MetalRef.of(rl("rulestest:full")), List.of(stone),
                null, null, 1f, 1f, 1f, 1f, 0, Set.of(), null, false, null);
        ResolvedJewelry r = JewelryResolver.resolve(full, defs);
        // Metal full gives a raw 1.32 × 1.2 = 1.584; above 1 only 70% of the excess stays, so 1 +
        // 0.584 × 0.7 = 1.4088.
        assertEquals(1f + (1.32f * 1.2f - 1f) * 0.7f, r.basePower(), 1e-5f, "above 1 only 70% of the excess stays");
        assertTrue(r.isActive());
        // The first expression comes from the trait and its power is capped at 4. The second is
        // the metal bonus, marked fromMetal, with category DEFENSE.
        assertEquals(4f, r.expressions().get(0).power(), "an expression's power stops at 4");
        assertTrue(r.expressions().get(1).fromMetal());
        assertEquals(EffectCategory.DEFENSE, r.expressions().get(1).definition().category());
        // No stones and integrity 0.1: the bonus still resolves at the integrity factor of 0.64,
        // while the piece is inert as no_stone with base power 0.
        ResolvedJewelry worn = JewelryResolver.resolve(new JewelryData(full.form(), full.metal(), List.of(), null, null,
                1f, 1f, 0.6f, 0.1f, 0, Set.of(), null, false, null), defs);
        assertEquals(0.64f, worn.expressions().get(0).power(), 1e-5f, "a metal bonus needs no stone");
        assertEquals("no_stone", worn.inert());
        assertEquals(0f, worn.basePower());
        // Integrity 0 reports broken even with no stones, so broken is checked before no_stone; a
        // stone whose gem's trait is undefined reports no_trait.
        assertEquals("broken", JewelryResolver.resolve(full.withGems(List.of()).withIntegrity(0f), defs).inert());
        assertEquals("no_trait", JewelryResolver.resolve(full.withGems(List.of(new GemData(rl("rulestest:bare"),
                1f, 1f, 1f, 0f, null, 0f, null, 1f))), defs).inert());
    }

    @Test
    void apiAggregatesIsolateFaultyAddons() {
        // The assist sources include a NaN, a negative and a throwing one, none of which changes
        // the result.
        IJewelryAssistSource most = (p, k) -> 0.8;
        IJewelryAssistSource junk = (p, k) -> Double.NaN;
        IJewelryAssistSource negative = (p, k) -> -2;
        IJewelryAssistSource broken = (p, k) -> { throw new IllegalStateException("assist"); };
        IJewelryAssistSource more = (p, k) -> 0.5;
        // The craft gates cover a throw, a null answer and two denials; the wear gates cover a
        // throw and a refusal.
        IJewelryCraftGate throwing = (p, d, b, s) -> { throw new IllegalStateException("gate"); };
        IJewelryCraftGate silent = (p, d, b, s) -> null;
        IJewelryCraftGate first = (p, d, b, s) -> Optional.of(Component.m_237113_("first"));
        IJewelryCraftGate second = (p, d, b, s) -> Optional.of(Component.m_237113_("second"));
        IJewelryWearGate faulty = (p, s, d) -> { throw new IllegalStateException("wear"); };
        IJewelryWearGate never = (p, s, d) -> false;
        // Registrations are global, so the finally block removes every add-on whatever the
        // outcome.
        try {
            for (IJewelryAssistSource s : List.of(most, junk, negative, broken)) ImmersiveJewelryAPI.registerAssistSource(s);
            // Only 0.8 is valid, so CUTTING difficulty is 0.8. Adding 0.5 would bring it to 0.4,
            // which is held at the 0.5 floor.
            assertEquals(0.8f, ImmersiveJewelryAPI.assistDifficulty(host.player, IJewelryAssistSource.Kind.CUTTING), 1e-6f);
            ImmersiveJewelryAPI.registerAssistSource(more);
            assertEquals(0.5f, ImmersiveJewelryAPI.assistDifficulty(host.player, IJewelryAssistSource.Kind.SETTING), 1e-6f,
                    "0.4 is held at the configured floor");

            // The solitaire ring design is read from the server's loaded recipes.
            JewelryDesignRecipe design = (JewelryDesignRecipe) host.server.m_129894_()
                    .m_44043_(ImmersiveJewelry.id("designs/solitaire_ring")).orElseThrow();
            BlankData blank = BlankData.of(MetalRef.UNKNOWN, 0.5f);
            ImmersiveJewelryAPI.registerCraftGate(throwing);
            ImmersiveJewelryAPI.registerCraftGate(silent);
            // A throwing gate and a null answer are skipped, leaving no denial; once two gates
            // deny, the first one registered wins.
            assertTrue(ImmersiveJewelryAPI.craftDenial(host.player, design, blank, List.of()).isEmpty());
            ImmersiveJewelryAPI.registerCraftGate(first);
            ImmersiveJewelryAPI.registerCraftGate(second);
            assertEquals("first", ImmersiveJewelryAPI.craftDenial(host.player, design, blank, List.of()).orElseThrow().getString());

            ImmersiveJewelryAPI.registerWearGate(faulty);
            // The ring is built with data so that wear gates are consulted. A throwing gate
            // allows, a false answer denies, and a stack without jewelry data skips the gates.
            ItemStack ring = JewelryFactory.jewelry(ImmersiveJewelry.id("ring"), MetalRef.UNKNOWN, List.of(), null, null, 1f, 1f, null);
            assertTrue(ImmersiveJewelryAPI.mayWear(host.player, ring), "a gate that throws allows");
            ImmersiveJewelryAPI.registerWearGate(never);
            assertFalse(ImmersiveJewelryAPI.mayWear(host.player, ring));
            assertTrue(ImmersiveJewelryAPI.mayWear(host.player, new ItemStack(ModItems.RING.get())), "no data, no gates asked");
        } finally {
            for (IJewelryAssistSource s : List.of(most, junk, negative, broken, more)) ImmersiveJewelryAPI.unregisterAssistSource(s);
            for (IJewelryCraftGate g : List.of(throwing, silent, first, second)) ImmersiveJewelryAPI.unregisterCraftGate(g);
            ImmersiveJewelryAPI.unregisterWearGate(faulty);
            ImmersiveJewelryAPI.unregisterWearGate(never);
        }
        // With every source removed, difficulty returns to 1.
        assertEquals(1f, ImmersiveJewelryAPI.assistDifficulty(host.player, IJewelryAssistSource.Kind.CUTTING));
    }

    @Test
    void cutEventsOnlyTakeLikeForLikeResults() {
        ResourceLocation g = ImmersiveJewelry.id("ruby");
        // The event refuses a result that changes size, damage or gem.
        GemData after = GemData.rough(g, 1f, 0.5f, 0f).withCut(ImmersiveJewelry.id("round"), 0.6f, 0.8f, GemDamage.NONE, 1f);
        GemCutEvent event = new GemCutEvent(host.player, after, after, host.player.m_20183_());
        assertFalse(event.setAfter(after.withSize(0.7f)));
        assertFalse(event.setAfter(after.withDamage(GemDamage.CHIPPED)));
        assertFalse(event.setAfter(new GemData(ImmersiveJewelry.id("topaz"), 0.8f, 1f, 0.5f, 0f, after.cut(), 0.6f, null, 1f)));
        // setCutQuality accepts 1.4 and stores it clamped to 1.
        assertTrue(event.setCutQuality(1.4f));
        assertEquals(1f, event.getAfter().cutQuality());
        GemData rough = GemData.rough(g, 1f, 0.5f, 0f);
        // An uncut result, or no result at all, accepts no change.
        assertFalse(new GemCutEvent(host.player, rough, rough, host.player.m_20183_()).setAfter(rough), "an uncut result takes nothing");
        assertFalse(new GemCutEvent(host.player, rough, null, host.player.m_20183_()).setCutQuality(0.5f));
        // Extra dust adds up, and here 60 + 5 is held at 62; a large negative amount stops at 0.
        event.addExtraDust(60);
        event.addExtraDust(5);
        assertEquals(62, event.getExtraDust());
        event.addExtraDust(-100);
        assertEquals(0, event.getExtraDust());
    }

    @Test
    void effectNumbersAndWearWordsUseTheirBands() {
        List<Component> out = new ArrayList<>();
        // These arguments scale durations by 1.25 and divide cooldowns by 2: a duration of 100
        // becomes 125, 0 becomes at least 1, and a cooldown of 100 becomes 50.
        DescriptionBuilder steady = new DescriptionBuilder(1f, 1.25f, 2f, out);
        assertEquals(List.of(125, 1, 50), List.of(steady.duration(100), steady.duration(0), steady.cooldown(100)));
        // Responsiveness 0.05 is floored at 0.1, so a cooldown of 100 becomes 1000.
        assertEquals(1000, new DescriptionBuilder(1f, 1f, 0.05f, out).cooldown(100), "responsiveness is floored at 0.1");
        // trim rounds to one decimal and drops a trailing .0: 1.25 gives 1.3, 0.04 gives 0, and 20
        // gives 20.
        assertEquals(List.of("1.3", "0", "20"), List.of(DescriptionBuilder.trim(1.25f), DescriptionBuilder.trim(0.04f),
                DescriptionBuilder.trim(20f)));
        // percent shows whole numbers, so 12.5% appears as 13%; hearts halves the value, so 5
        // appears as 2.5 with a heart sign.
        assertEquals("13%", steady.percent(0.125f).getString());
        assertEquals("2.5\u2764", steady.hearts(5f).getString());
        // line indents each entry by two spaces.
        steady.line(Component.m_237113_("x"));
        assertEquals("  x", out.get(0).getString());

        // Integrity bands: 0.75 and up is sound, down to 0.45 is worn, 0.2 is fragile, and below
        // that is failing; the word is read back from its translation key.
        assertEquals(List.of("sound", "worn", "worn", "fragile", "failing"), List.of(0.75f, 0.7499f, 0.45f, 0.2f, 0.19f).stream()
                .map(i -> ((TranslatableContents) JewelryTooltips.integrityWord(i).m_214077_()).m_237508_()
                        .replace("integrity.immersive_jewelry.", "")).toList());
        // readable lifts a dark colour, 0x202020 to 0x585858, and leaves mid grey alone.
        assertEquals(0x585858, JewelryTooltips.readable(0x202020));
        assertEquals(0x808080, JewelryTooltips.readable(0x808080));
    }

    @Test
    void legacyPiecesMapTheirMetalGemAndInset() {
        // Legacy metal names map to namespaced ids, and an unknown name maps to minecraft:iron.
        assertEquals(rl("forge:tin"), LegacyJewelcraft.metalId("tin"));
        assertEquals(rl("cataclysm:ignitium"), LegacyJewelcraft.metalId("ignitium"));
        assertEquals(rl("minecraft:iron"), LegacyJewelcraft.metalId("Bad Metal"));
        // Gem names map to mod ids, and unknown names map to diamond. A recognised inset item
        // overrides the name, while an unrecognised inset leaves the name in charge.
        assertEquals(ImmersiveJewelry.id("quartz"), LegacyJewelcraft.gemId(tag("{gem:\"nether_quartz\"}")));
        assertEquals(ImmersiveJewelry.id("diamond"), LegacyJewelcraft.gemId(tag("{gem:\"Bad Gem\"}")));
        assertEquals(ImmersiveJewelry.id("emerald"), LegacyJewelcraft.gemId(
                tag("{gem:\"diamond\",inset:{id:\"minecraft:emerald\",Count:3b}}")), "a known inset wins over the name");
        assertEquals(ImmersiveJewelry.id("diamond"), LegacyJewelcraft.gemId(
                tag("{gem:\"diamond\",inset:{id:\"minecraft:gunpowder\",Count:1b}}")));

        // A legacy amulet tag with copper, onyx and a five-item emerald inset.
        JewelryItem item = (JewelryItem) ModItems.AMULET.get();
        CompoundTag tag = tag("{JewelcraftMaterials:{metal:\"copper\",gem:\"onyx\",inset:{id:\"minecraft:emerald\",Count:5b}}}");
        // With conversion off the tag stays untouched; the flag is restored in finally because
        // config values are shared.
        CommonConfig.ENABLE_LEGACY_CONVERSION.set(false);
        try {
            LegacyJewelcraft.convertInPlace(item, tag);
            assertFalse(tag.m_128441_("immersive_jewelry"), "conversion is off");
        } finally {
            CommonConfig.ENABLE_LEGACY_CONVERSION.set(true);
        }
        // Conversion removes the legacy compound and writes the new root, which is moved onto a
        // real stack here so it can be read back.
        LegacyJewelcraft.convertInPlace(item, tag);
        assertFalse(tag.m_128441_(LegacyJewelcraft.LEGACY_TAG));
        ItemStack amulet = new ItemStack(item);
        amulet.m_41784_().m_128365_(JewelryNbt.ROOT, tag.m_128469_("immersive_jewelry"));
        JewelryData data = JewelryData.get(amulet).orElseThrow();
        // The form comes from the item, the metal becomes minecraft:copper, and the gem comes from
        // the inset rather than onyx.
        assertEquals(List.of(ImmersiveJewelry.id("amulet"), rl("minecraft:copper"), ImmersiveJewelry.id("emerald")),
                List.of(data.form(), data.metal().id(), data.principal().gem()));
        assertTrue(data.legacyConverted());
        // Converted pieces take 0.65 for each workmanship input.
        assertEquals(Workmanship.compute(0.65f, 0.65f, 0.65f), data.workmanship());
        // legacyInset returns the stored inset item as a single item although five were stored,
        // and an empty stack for an item without data.
        ItemStack inset = LegacyJewelcraft.legacyInset(amulet);
        assertSame(Items.f_42616_, inset.m_41720_());
        assertEquals(1, inset.m_41613_());
        assertTrue(LegacyJewelcraft.legacyInset(new ItemStack(item)).m_41619_());

        // A tag that already has the new root is not converted, so its legacy compound stays.
        CompoundTag again = tag("{JewelcraftMaterials:{metal:\"gold\"},immersive_jewelry:{Form:\"immersive_jewelry:ring\"}}");
        LegacyJewelcraft.convertInPlace(item, again);
        assertTrue(again.m_128441_(LegacyJewelcraft.LEGACY_TAG), "a converted tag is never converted twice");
    }

    @Test
    void factoryDerivesWorkmanshipAndPicksCuts() {
        // Uses the server definitions loaded from the mod's own data.
        JewelryDefinitions defs = JewelryDefinitions.server();
        ResourceLocation g = ImmersiveJewelry.id("ruby");
        ResourceLocation round = ImmersiveJewelry.id("round");
        List<GemData> gems = List.of(GemData.rough(g, 1f, 0.5f, 0f).withCut(round, 0.8f, 1f, null, 1f),
                GemData.rough(g, 1f, 0.5f, 0f).withCut(round, 0.4f, 1f, null, 1f));
        // Workmanship takes smithing 0.9, the mean cut quality (0.8 + 0.4) / 2 = 0.6, and 0.3;
        // with no stones the middle term is 0.
        JewelryData made = JewelryData.get(JewelryFactory.jewelry(ImmersiveJewelry.id("ring"), MetalRef.UNKNOWN, gems,
                null, null, 0.9f, 0.3f, "Dev")).orElseThrow();
        assertEquals(Workmanship.compute(0.9f, 0.6f, 0.3f), made.workmanship(), 1e-6f);
        assertEquals(Workmanship.compute(0.9f, 0f, 0.3f), JewelryData.get(JewelryFactory.jewelry(ImmersiveJewelry.id("ring"),
                MetalRef.UNKNOWN, List.of(), null, null, 0.9f, 0.3f, null)).orElseThrow().workmanship(), 1e-6f);
        // Unknown form ids give no item and an empty stack, while a form with no definition falls
        // back to the item registered under its id.
        assertNull(JewelryFactory.itemFor(rl("rulestest:nothing")));
        assertTrue(JewelryFactory.stack(new JewelryData(rl("rulestest:nothing"), MetalRef.UNKNOWN, List.of(), null, null,
                1f, 1f, 1f, 1f, 0, Set.of(), null, false, null)).m_41619_());
        assertSame(ModItems.RING_BLANK.get(), JewelryFactory.itemFor(ImmersiveJewelry.id("ring_blank")),
                "a form without a definition uses the item under its own id");
        // Gold's colour comes from its definition, and an undefined metal gets -1.
        assertEquals(0xF2C94C, JewelryFactory.metal(defs, rl("minecraft:gold")).color());
        assertEquals(-1, JewelryFactory.metal(defs, rl("mymod:tin")).color());

        // favored_cuts lists an unknown cut first, so preferredCut takes the first listed cut that
        // exists.
        GemDefinition favoring = GemDefinition.parse(rl("rulestest:f"), json("{\"favored_cuts\": [\"rulestest:nope\", "
                + "\"immersive_jewelry:emerald\"], \"appraisal\": {\"size_min\": 0.5, \"size_max\": 1.5}, "
                + "\"cutting\": {\"size_retention\": 0.9}}"));
        assertEquals(ImmersiveJewelry.id("emerald"), JewelryFactory.preferredCut(defs, favoring).id());
        // The loaded ruby prefers round and the loaded onyx prefers cabochon.
        assertEquals(round, JewelryFactory.preferredCut(defs, defs.gem(ImmersiveJewelry.id("ruby"))).id());
        assertEquals(ImmersiveJewelry.id("cabochon"), JewelryFactory.preferredCut(defs, defs.gem(ImmersiveJewelry.id("onyx"))).id());
        // sampleCut starts from an originalSize of 1, the middle of 0.5 to 1.5, shrinks to a size
        // of 0.72 and keeps the given quality of 0.7.
        GemData sample = JewelryFactory.sampleCut(favoring, defs.cut(ImmersiveJewelry.id("emerald")), 0.7f);
        assertEquals(1f, sample.originalSize());
        assertEquals(0.72f, sample.size(), 1e-6f);
        assertEquals(0.7f, sample.cutQuality());
    }
}
