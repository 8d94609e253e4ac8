// Stand-in for Patchouli's API implementation and book loader (Patchouli 1.20.1): books read from the classpath.
package vazkii.patchouli.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Opens books and entries (recording what is open) and builds an entry's custom components the way the
 * book screen does. A book is {@code data/<ns>/patchouli_books/<book>/book.json}; its entries are
 * {@code assets/<ns>/patchouli_books/<book>/en_us/entries/<entry path>.json}, templates beside them in
 * {@code templates/}. Pages of type {@code patchouli:custom} (or template pages holding such components)
 * create the class named in "class", get their fields from the JSON, then build and onVariablesAvailable.
 */
public class ClasspathPatchouliAPI implements IPatchouliAPI {
    public static final String CUSTOM = "patchouli:custom";

    public record Opening(ResourceLocation book, @Nullable ResourceLocation entry, int page) {}

    private static final Gson GSON = new Gson();

    private final List<Opening> openings = new ArrayList<>();
    @Nullable private ResourceLocation openBook;
    @Nullable private ResourceLocation openEntry;
    private int openPage;
    private List<ICustomComponent> openComponents = List.of();

    @Override
    public void openBookGUI(ResourceLocation book) {
        book(book);
        openBook = book;
        openEntry = null;
        openPage = 0;
        openComponents = List.of();
        openings.add(new Opening(book, null, 0));
    }

    @Override
    public void openBookEntry(ResourceLocation book, ResourceLocation entry, int page) {
        List<ICustomComponent> components = buildEntry(book, entry);
        openBook = book;
        openEntry = entry;
        openPage = page;
        openComponents = components;
        openings.add(new Opening(book, entry, page));
    }

    /** Opens the entry and returns its built custom components. */
    public List<ICustomComponent> openEntryComponents(ResourceLocation book, ResourceLocation entry) {
        openBookEntry(book, entry, 0);
        return openComponents;
    }

    /** Closes the book screen, as the player pressing escape would. */
    public void closeBookGUI() {
        openBook = null;
        openEntry = null;
        openPage = 0;
        openComponents = List.of();
    }

    @Override
    @Nullable
    public ResourceLocation getOpenBookGui() {
        return openBook;
    }

    @Nullable
    public ResourceLocation getOpenEntry() {
        return openEntry;
    }



    /** Every open request that succeeded, oldest first. */
    public List<Opening> openings() {
        return openings;
    }

    /** The book's book.json; throws if the book is not on the classpath. */
    public JsonObject book(ResourceLocation book) {
        JsonObject json = read("data/" + book.m_135827_() + "/patchouli_books/" + book.m_135815_() + "/book.json");
        if (json == null) {
            json = read("assets/" + book.m_135827_() + "/patchouli_books/" + book.m_135815_() + "/book.json");
        }
        if (json == null) throw new IllegalArgumentException("Book " + book + " not found");
        return json;
    }

    /** The entry's JSON; throws if the book or the entry is missing. */
    public JsonObject entry(ResourceLocation book, ResourceLocation entry) {
        book(book);
        JsonObject json = read(bookAssets(entry.m_135827_(), book) + "entries/" + entry.m_135815_() + ".json");
        if (json == null && !entry.m_135827_().equals(book.m_135827_())) {
            json = read(bookAssets(book.m_135827_(), book) + "entries/" + entry.m_135815_() + ".json");
        }
        if (json == null) throw new IllegalArgumentException("Entry " + entry + " not found in book " + book);
        return json;
    }

    /** Builds every custom component of the entry's pages, in page order, without opening it. */
    public List<ICustomComponent> buildEntry(ResourceLocation book, ResourceLocation entry) {
        JsonObject json = entry(book, entry);
        List<ICustomComponent> out = new ArrayList<>();
        if (!json.has("pages")) return out;
        int pageNum = 0;
        for (JsonElement pageElement : json.getAsJsonArray("pages")) {
            if (pageElement.isJsonObject()) {
                JsonObject page = pageElement.getAsJsonObject();
                String type = type(page);
                UnaryOperator<IVariable> lookup = lookup(page);
                if (CUSTOM.equals(type)) {
                    out.add(create(page, pageNum, lookup));
                } else if (!type.startsWith("patchouli:")) {
                    ResourceLocation template = new ResourceLocation(type);
                    JsonObject t = read(bookAssets(template.m_135827_(), book) + "templates/" + template.m_135815_() + ".json");
                    if (t == null) throw new IllegalArgumentException("Template " + template + " not found for " + entry);
                    // Only a template's own components are read here; Patchouli also pulls in the
                    // templates listed under its "include" key.
                    if (t.has("components")) {
                        for (JsonElement c : t.getAsJsonArray("components")) {
                            if (c.isJsonObject() && CUSTOM.equals(type(c.getAsJsonObject()))) {
                                out.add(create(c.getAsJsonObject(), pageNum, lookup));
                            }
                        }
                    }
                }
            }
            pageNum++;
        }
        return out;
    }

    /** Creates, fills, builds and resolves one custom component from its JSON. */
    public static ICustomComponent create(JsonObject json, int pageNum, UnaryOperator<IVariable> lookup) {
        String className = json.has("class") ? json.get("class").getAsString() : null;
        if (className == null) throw new IllegalArgumentException("Custom component without a class: " + json);
        ICustomComponent component;
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Patchouli builds the component with Gson from this JSON; here the class must declare
            // a no-argument constructor, which Gson does not need.
            Class<?> cls = Class.forName(className, true, loader != null ? loader : ClasspathPatchouliAPI.class.getClassLoader());
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            component = (ICustomComponent) ctor.newInstance();
            fill(component, json);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Could not create custom component " + className, e);
        }
        int x = json.has("x") ? json.get("x").getAsInt() : 0;
        int y = json.has("y") ? json.get("y").getAsInt() : 0;
        component.build(x, y, pageNum);
        component.onVariablesAvailable(lookup);
        return component;
    }

    /** Variables "#name" resolve to the page's "name" value; anything else stays as it is. */
    public static UnaryOperator<IVariable> lookup(JsonObject page) {
        // Only whole "#name" strings resolve here; Patchouli also runs a template's processor on
        // its variables.
        return v -> {
            JsonElement e = v.unwrap();
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                String s = e.getAsString();
                if (s.startsWith("#") && page.has(s.substring(1))) return IVariable.wrap(page.get(s.substring(1)));
            }
            return v;
        };
    }

    private static void fill(Object component, JsonObject json) throws IllegalAccessException {
        for (Class<?> c = component.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                SerializedName sn = f.getAnnotation(SerializedName.class);
                JsonElement value = null;
                if (sn != null) {
                    value = json.get(sn.value());
                    for (int i = 0; value == null && i < sn.alternate().length; i++) value = json.get(sn.alternate()[i]);
                } else {
                    value = json.get(f.getName());
                }
                if (value == null) continue;
                f.setAccessible(true);
                f.set(component, f.getType() == IVariable.class ? IVariable.wrap(value)
                        : GSON.fromJson(value, f.getGenericType()));
            }
        }
    }

    private static String type(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        return type.contains(":") ? type : "patchouli:" + type;
    }

    private static String bookAssets(String namespace, ResourceLocation book) {
        // Always en_us here; Patchouli reads the player's language folder first and falls back to
        // en_us.
        return "assets/" + namespace + "/patchouli_books/" + book.m_135815_() + "/en_us/";
    }

    @Nullable
    private static JsonObject read(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClasspathPatchouliAPI.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return null;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }
}
