package com.selradex.immersivejewelry.data;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.data.trait.TraitDefinition;
import com.selradex.immersivejewelry.data.work.WorkProfile;
import com.selradex.immersivejewelry.util.Inventories;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.util.thread.EffectiveSide;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The resolved, side-local registry: the parsed definitions plus the derived lookups.
 */
public final class JewelryDefinitions {

    /** An empty registry, for use before the first reload. */
    public static final JewelryDefinitions EMPTY =
            new JewelryDefinitions(new EnumMap<>(DefinitionKind.class), s -> {});

    /**
     * Each side keeps its own registry, so a client and a server in one process can hold different
     * data. Each is replaced whole, never edited.
     */
    private static volatile JewelryDefinitions server = EMPTY;
    private static volatile JewelryDefinitions client = EMPTY;

    /**
     * Built from every loaded file, so it also holds the text of definitions that later fail to
     * parse.
     */
    private final Map<DefinitionKind, Map<ResourceLocation, String>> raw;

    private final Map<ResourceLocation, FormDefinition> forms;
    private final Map<ResourceLocation, CutDefinition> cuts;
    private final Map<ResourceLocation, FinishDefinition> finishes;
    private final Map<ResourceLocation, MetalDefinition> metals;
    private final Map<ResourceLocation, TraitDefinition> traits;
    private final Map<ResourceLocation, GemDefinition> gems;
    private final Map<ResourceLocation, WorkProfile> workProfiles;

    /**
     * Filled in form order. When two forms name the same item, the later form in that order wins.
     */
    private final Map<Item, FormDefinition> formsByItem = new HashMap<>();
    private final Map<Item, FormDefinition> formsByBlank = new HashMap<>();

    /** gem-source item → gem. Built on first lookup. */
    private volatile Map<Item, GemDefinition> gemsBySource;

    private JewelryDefinitions(Map<DefinitionKind, Map<ResourceLocation, JsonObject>> json, Consumer<String> errors) {
        // Each definition's JSON, kept as text.
        raw = new EnumMap<>(DefinitionKind.class);
        for (DefinitionKind kind : DefinitionKind.values()) {
            Map<ResourceLocation, String> texts = new LinkedHashMap<>();
            // The text is the object re-serialized with toString, so it is compact and does not
            // keep the file's own formatting.
            json.getOrDefault(kind, Map.of()).forEach((id, object) -> texts.put(id, object.toString()));
            raw.put(kind, texts);
        }

        forms = parse(json, DefinitionKind.FORMS, FormDefinition::parse, FormDefinition::sortOrder, errors);
        cuts = parse(json, DefinitionKind.CUTS, CutDefinition::parse, CutDefinition::sortOrder, errors);
        finishes = parse(json, DefinitionKind.FINISHES, FinishDefinition::parse, FinishDefinition::sortOrder, errors);
        // A constant order key leaves metals sorted by id text alone.
        metals = parse(json, DefinitionKind.METALS, MetalDefinition::parse, m -> 0, errors);
        traits = parse(json, DefinitionKind.TRAITS, TraitDefinition::parse, t -> 0, errors);
        // Non-auto gems (key 0) sort before auto gems (key 1). That decides which gem wins a
        // shared source item in gemForSource.
        Map<ResourceLocation, GemDefinition> parsedGems = parse(json, DefinitionKind.GEMS,
                GemDefinition::parse, g -> g.auto() ? 1 : 0, errors);

        // Report gems that name an unknown trait or cut; they are still kept.
        Map<ResourceLocation, GemDefinition> checked = new LinkedHashMap<>();
        parsedGems.forEach((id, gem) -> {
            if (!traits.containsKey(gem.trait())) {
                errors.accept("Gem " + id + " uses unknown trait " + gem.trait()
                        + "; it keeps the generic trait");
            }
            for (ResourceLocation cut : gem.supportedCuts()) {
                if (!cuts.containsKey(cut)) {
                    errors.accept("Gem " + id + " lists unknown cut " + cut);
                }
            }
            checked.put(id, gem);
        });
        gems = checked;

        workProfiles = parse(json, DefinitionKind.WORK_PROFILES, WorkProfile::parse, w -> 0, errors);

        // A form with an unknown item or blank is reported and left out of that lookup only. It
        // stays in forms().
        for (FormDefinition form : forms.values()) {
            Item item = ForgeRegistries.ITEMS.getValue(form.item());
            Item blank = ForgeRegistries.ITEMS.getValue(form.blank());
            if (item == null || item == Items.f_41852_) {
                errors.accept("Form " + form.id() + " names unknown item " + form.item());
            } else {
                formsByItem.put(item, form);
            }
            if (blank == null || blank == Items.f_41852_) {
                errors.accept("Form " + form.id() + " names unknown blank " + form.blank());
            } else {
                formsByBlank.put(blank, form);
            }
        }
    }

    /**
     * Parse failures and bad references go to errors rather than being thrown. The result is
     * always a usable registry, possibly with entries missing.
     */
    public static JewelryDefinitions build(Map<DefinitionKind, Map<ResourceLocation, JsonObject>> json,
            Consumer<String> errors) {
        return new JewelryDefinitions(json, errors);
    }

    /** @return the server registry. */
    public static JewelryDefinitions server() {
        return server;
    }

    /** @return the client registry. */
    public static JewelryDefinitions client() {
        return client;
    }

    public static void setServer(JewelryDefinitions definitions) {
        server = definitions;
    }

    public static void setClient(JewelryDefinitions definitions) {
        client = definitions;
    }

    /** Resolve by the current effective side: the client registry on the client, else the server one. */
    public static JewelryDefinitions current() {
        // This depends on the calling thread's side, not on any level. Use get(Level) when a level
        // is at hand.
        return EffectiveSide.get().isClient() ? client : server;
    }

    /**
     * Resolve by the side of {@code level} if one is given; otherwise fall back to {@link #current()}.
     */
    public static JewelryDefinitions get(@Nullable Level level) {
        if (level == null) {
            return current();
        }
        return level.f_46443_ ? client : server;
    }

    /** Every definition's source JSON as text, by kind. */
    public Map<DefinitionKind, Map<ResourceLocation, String>> raw() {
        return raw;
    }

    public boolean isEmpty() {
        // Only gems and forms are counted, so a registry that holds only cuts, metals or traits
        // still reports empty.
        return gems.isEmpty() && forms.isEmpty();
    }

    /** @return every form, in parse order. */
    public Collection<FormDefinition> forms() {
        return forms.values();
    }

    public Collection<CutDefinition> cuts() {
        return cuts.values();
    }

    public Collection<FinishDefinition> finishes() {
        return finishes.values();
    }

    public Collection<MetalDefinition> metals() {
        return metals.values();
    }

    public Collection<TraitDefinition> traits() {
        return traits.values();
    }

    public Collection<GemDefinition> gems() {
        return gems.values();
    }

    /** @return the named form, or {@code null} for an id this side's data does not define. */
    @Nullable
    public FormDefinition form(@Nullable ResourceLocation id) {
        return id == null ? null : forms.get(id);
    }

    /** @return every work profile. */
    public Collection<WorkProfile> workProfiles() {
        return workProfiles.values();
    }

    /**
     * The named profile if it exists and is for {@code interaction}; otherwise the default profile
     * for that interaction. {@code null} when the default is missing or is for another interaction.
     */
    @Nullable
    public WorkProfile workProfile(@Nullable ResourceLocation named, WorkProfile.Interaction interaction) {
        WorkProfile profile = named == null ? null : workProfiles.get(named);
        if (profile != null && profile.interaction() == interaction) {
            return profile;
        }
        // A named profile for another interaction is ignored without a report, and the default is
        // tried instead.
        WorkProfile fallback = workProfiles.get(WorkProfile.defaultId(interaction));
        return fallback != null && fallback.interaction() == interaction ? fallback : null;
    }

    /** @return the named cut, or {@code null} for an id this side's data does not define. */
    @Nullable
    public CutDefinition cut(@Nullable ResourceLocation id) {
        return id == null ? null : cuts.get(id);
    }

    /** @return the named finish, or {@code null} for an id this side's data does not define. */
    @Nullable
    public FinishDefinition finish(@Nullable ResourceLocation id) {
        return id == null ? null : finishes.get(id);
    }

    /** @return the named trait, or {@code null} for an id this side's data does not define. */
    @Nullable
    public TraitDefinition trait(@Nullable ResourceLocation id) {
        return id == null ? null : traits.get(id);
    }

    @Nullable
    public GemDefinition gem(@Nullable ResourceLocation id) {
        return id == null ? null : gems.get(id);
    }

    /** The named gem, falling back to {@link GemDefinition#generic} on an unknown id. */
    public GemDefinition gemOrGeneric(ResourceLocation id) {
        GemDefinition gem = gems.get(id);
        return gem != null ? gem : GemDefinition.generic(id);
    }

    /** @return the metal entry, or {@code null} for an id this side's data does not define. */
    @Nullable
    public MetalDefinition metalDefinition(@Nullable ResourceLocation id) {
        return id == null ? null : metals.get(id);
    }

    /** @return the metal entry, falling back to {@link MetalDefinition#generic} on an unknown id. */
    public MetalDefinition metal(MetalRef ref) {
        MetalDefinition def = metals.get(ref.id());
        return def != null ? def : MetalDefinition.generic(ref);
    }

    @Nullable
    public FormDefinition formForItem(Item item) {
        return formsByItem.get(item);
    }

    @Nullable
    public FormDefinition formForBlank(Item item) {
        return formsByBlank.get(item);
    }

    /**
     * The trait a gem carries, falling back to the generic trait on an unknown id; {@code null}
     * if neither is defined.
     */
    @Nullable
    public TraitDefinition traitFor(GemDefinition gem) {
        TraitDefinition trait = traits.get(gem.trait());
        // When neither the gem's trait nor the generic trait is defined, the result is null, and
        // callers must handle that.
        return trait != null ? trait : traits.get(GemDefinition.GENERIC_TRAIT);
    }

    /**
     * @return the first gem, in gem order, whose ingredient matches the stack's item; {@code null}
     *         for an empty stack or an item no gem is made from.
     */
    @Nullable
    public GemDefinition gemForSource(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        // The volatile field is read once into a local, so a concurrent invalidateSources cannot
        // null it between the check and the use.
        Map<Item, GemDefinition> map = gemsBySource;
        // Threads racing here may each build a map from the same gems. Either map may end up
        // stored.
        if (map == null) {
            map = new HashMap<>();
            for (GemDefinition gem : gems.values()) {
                for (ItemStack s : Inventories.items(gem.ingredient())) {
                    // putIfAbsent keeps the first gem in gem order for an item shared by several
                    // ingredients.
                    map.putIfAbsent(s.m_41720_(), gem);
                }
            }
            // The map is published only after it is complete, so other threads never see a partly
            // filled one.
            gemsBySource = map;
        }
        return map.get(stack.m_41720_());
    }

    /** Rebuild the source map on the next lookup. */
    public void invalidateSources() {
        // The source map reflects the ingredients' items at the time of its first lookup. Call
        // this when those may have changed.
        gemsBySource = null;
    }

    /** @return every cut a gem supports, in cut order. */
    public List<CutDefinition> cutsFor(GemDefinition gem) {
        List<CutDefinition> out = new ArrayList<>();
        // The result follows cut order (sort order, then id text), not the order of the gem's
        // supported list.
        for (CutDefinition cut : cuts.values()) {
            if (gem.supports(cut.id())) {
                out.add(cut);
            }
        }
        return out;
    }

    /**
     * Ids are sorted by the order key, then by id text, so the result does not depend on pack
     * listing order. Keys 1,0,0 with ids c,b,a give a,b,c.
     */
    private static <T> Map<ResourceLocation, T> parse(Map<DefinitionKind, Map<ResourceLocation, JsonObject>> json,
                                                      DefinitionKind kind,
                                                      BiFunction<ResourceLocation, JsonObject, T> parser,
                                                      ToIntFunction<T> order,
                                                      Consumer<String> errors) {
        List<Map.Entry<ResourceLocation, T>> parsed = new ArrayList<>();
        json.getOrDefault(kind, Map.of()).forEach((id, object) -> {
            try {
                // Only RuntimeException is caught. The failing entry is dropped and reported, and
                // the other entries still load.
                parsed.add(Map.entry(id, parser.apply(id, object)));
            } catch (RuntimeException e) {
                errors.accept("Invalid " + kind.folder() + " definition " + id + ": " + e.getMessage());
            }
        });
        parsed.sort(Comparator.comparingInt((Map.Entry<ResourceLocation, T> e) -> order.applyAsInt(e.getValue()))
                .thenComparing(e -> e.getKey().toString()));
        Map<ResourceLocation, T> out = new LinkedHashMap<>();
        parsed.forEach(e -> out.put(e.getKey(), e.getValue()));
        return out;
    }

    /** Logs the definition problems, if any, for the given side. */
    public static void logErrors(List<String> errors, String side) {
        // With no problems, nothing is logged, not even the header line.
        if (errors.isEmpty()) {
            return;
        }
        ImmersiveJewelry.LOGGER.warn("{} jewelry definition problem(s) ({}):", errors.size(), side);
        errors.forEach(e -> ImmersiveJewelry.LOGGER.warn("  {}", e));
    }
}
