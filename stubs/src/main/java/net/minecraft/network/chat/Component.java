// Stand-in for net.minecraft.network.chat.Component (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface Component extends Message, FormattedText {
    /** getStyle */
    Style m_7383_();
    /** getContents */
    ComponentContents m_214077_();
    /** getSiblings */
    List<Component> m_7360_();

    default ComponentContents getContents() { return m_214077_(); }
    default MutableComponent copy() { return m_6881_(); }
    @Override default String getString() { return FormattedText.super.getString(); }
    /** getString(maxLength) */
    default String m_130668_(int max) {
        String s = getString();
        return s.length() > max ? s.substring(0, max) : s;
    }
    /** plainCopy: same contents, no style or siblings. */
    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }
    /** copy: same contents, style and (copied) siblings. */
    default MutableComponent m_6881_() {
        // Each sibling is copied in turn, so the new component shares no nested components with
        // this one; vanilla copy puts the same sibling objects into a fresh list, so there a later
        // change to a sibling shows in both, but here it does not.
        List<Component> siblings = new ArrayList<>();
        for (Component c : m_7360_()) siblings.add(c.m_6881_());
        return new MutableComponent(m_214077_(), siblings, m_7383_());
    }
    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        // Parts come straight from a styled visit in logical order; vanilla routes this through
        // Language, whose client side reorders bidirectional text.
        m_5651_((style, text) -> { parts.add(FormattedCharSequence.m_13714_(text, style)); return Optional.empty(); }, Style.f_131099_);
        return FormattedCharSequence.m_13722_(parts);
    }

    @Override default <T> Optional<T> m_5651_(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style style = m_7383_().m_131146_(parent);
        Optional<T> r = m_214077_().m_213724_(consumer, style);
        if (r.isPresent()) return r;
        for (Component c : m_7360_()) { r = c.m_5651_(consumer, style); if (r.isPresent()) return r; }
        return Optional.empty();
    }
    @Override default <T> Optional<T> m_5655_(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = m_214077_().m_213874_(consumer);
        if (r.isPresent()) return r;
        for (Component c : m_7360_()) { r = c.m_5655_(consumer); if (r.isPresent()) return r; }
        return Optional.empty();
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    /** translatable(key) */
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, null, TranslatableContents.f_237494_)); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    /** translatableWithFallback(key, fallback) */
    static MutableComponent m_264568_(String key, @Nullable String fallback) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, TranslatableContents.f_237494_)); }
    /** translatableWithFallback(key, fallback, args) */
    static MutableComponent m_264642_(String key, @Nullable String fallback, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, args)); }
    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }
    static MutableComponent empty() { return m_237119_(); }
    /** nullToEmpty */
    static Component m_130674_(@Nullable String s) { return s != null ? m_237113_(s) : m_237119_(); }

    /** JSON form of components, as in chat and item names. */
    class Serializer {
        private Serializer() {}

        /** fromJson(element): null for JSON null. */
        @Nullable public static MutableComponent m_130691_(@Nullable JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            return read(e);
        }
        /** fromJson(string) */
        @Nullable public static MutableComponent m_130701_(String json) { return m_130691_(JsonParser.parseString(json)); }
        /** fromJsonLenient */
        @Nullable public static MutableComponent m_130714_(String json) { return m_130701_(json); }
        /** toJson(component) */
        public static String m_130703_(Component c) { return m_130716_(c).toString(); }
        /** toJsonTree(component) */
        public static JsonElement m_130716_(Component c) { return write(c); }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement x : e.getAsJsonArray()) {
                    MutableComponent c = read(x);
                    if (out == null) out = c; else out.m_7220_(c);
                }
                if (out == null) throw new JsonParseException("Unexpected empty array of components");
                return out;
            }
            if (!e.isJsonObject()) throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            // Only text and translate objects are read here; vanilla also reads score, selector,
            // keybind and nbt objects, which fall through to the exception below in this stub.
            if (o.has("text")) {
                String text = o.get("text").getAsString();
                c = text.isEmpty() ? m_237119_() : m_237113_(text);
            } else if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                String fallback = o.has("fallback") && !o.get("fallback").isJsonNull() ? o.get("fallback").getAsString() : null;
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    Object[] args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a.isJsonPrimitive() && !a.getAsJsonPrimitive().isString() ? a.getAsJsonPrimitive().getAsString() : read(a);
                        if (args[i] instanceof MutableComponent mc && mc.m_7383_().m_131179_() && mc.m_7360_().isEmpty()
                                && mc.m_214077_() instanceof LiteralContents lit) args[i] = lit.text();
                    }
                    c = m_264642_(key, fallback, args);
                } else c = m_264568_(key, fallback);
            } else throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            if (o.has("extra")) {
                JsonArray extra = o.getAsJsonArray("extra");
                if (extra.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                for (JsonElement x : extra) c.m_7220_(read(x));
            }
            c.m_6270_(readStyle(o));
            return c;
        }

        /**
         * Reads colour, the five format flags and insertion only; clickEvent, hoverEvent and font,
         * which vanilla's style reader handles, are skipped without error.
         */
        private static Style readStyle(JsonObject o) {
            Style s = Style.f_131099_;
            if (o.has("color")) {
                TextColor color = TextColor.m_131268_(o.get("color").getAsString());
                if (color == null) throw new JsonParseException("Invalid color name: " + o.get("color").getAsString());
                s = s.m_131148_(color);
            }
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.m_131162_(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.m_178522_(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.m_178524_(o.get("obfuscated").getAsBoolean());
            if (o.has("insertion")) s = s.m_131138_(o.get("insertion").getAsString());
            return s;
        }

        /**
         * Writes only what this stub's Style and its two contents types hold: no click or hover
         * events and no font, and any other contents become an empty text.
         */
        private static JsonElement write(Component c) {
            JsonObject o = new JsonObject();
            Style s = c.m_7383_();
            if (s.color != null) o.addProperty("color", s.color.m_131274_());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.insertion != null) o.addProperty("insertion", s.insertion);
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component x : c.m_7360_()) extra.add(write(x));
                o.add("extra", extra);
            }
            ComponentContents contents = c.m_214077_();
            if (contents instanceof LiteralContents lit) o.addProperty("text", lit.text());
            else if (contents instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_264577_() != null) o.addProperty("fallback", t.m_264577_());
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : t.m_237523_()) {
                        if (a instanceof Component ac) with.add(write(ac));
                        else with.add(new JsonPrimitive(String.valueOf(a)));
                    }
                    o.add("with", with);
                }
            } else o.addProperty("text", "");
            return o;
        }
    }
}
