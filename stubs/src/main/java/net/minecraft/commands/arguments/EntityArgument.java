// Stand-in for net.minecraft.commands.arguments.EntityArgument (Minecraft 1.20.1): plain working replacement.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType f_91436_ = new SimpleCommandExceptionType(Component.m_264568_("argument.entity.toomany", "Only one entity is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType f_91437_ = new SimpleCommandExceptionType(Component.m_264568_("argument.player.toomany", "Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType f_91438_ = new SimpleCommandExceptionType(Component.m_264568_("argument.player.entities", "Only players may be affected by this command, but the provided selector includes entities"));
    public static final SimpleCommandExceptionType f_91439_ = new SimpleCommandExceptionType(Component.m_264568_("argument.entity.notfound.player", "No player was found"));
    public static final SimpleCommandExceptionType f_91440_ = new SimpleCommandExceptionType(Component.m_264568_("argument.entity.notfound.entity", "No entity was found"));
    public static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(s -> Component.m_264642_("argument.entity.selector.unknown", "Unknown selector type '%s'", s));
    public static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(Component.m_264568_("argument.entity.invalid", "Invalid name or UUID"));

    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    /** entity() */ public static EntityArgument m_91449_() { return new EntityArgument(true, false); }
    /** entities() */ public static EntityArgument m_91460_() { return new EntityArgument(false, false); }
    /** player() */ public static EntityArgument m_91466_() { return new EntityArgument(true, true); }
    /** players() */ public static EntityArgument m_91470_() { return new EntityArgument(false, true); }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        return c.getArgument(name, EntitySelector.class).m_121163_(c.getSource());
    }
    /** getPlayers: fails when nobody matches. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        List<ServerPlayer> list = c.getArgument(name, EntitySelector.class).m_121166_(c.getSource());
        if (list.isEmpty()) throw f_91439_.create();
        return list;
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // A lone '@' raises the unknown-selector error with "@" in this stub, unlike
            // Minecraft, which reports a missing selector type.
            if (!reader.canRead()) throw UNKNOWN_SELECTOR.createWithContext(reader, "@");
            char kind = reader.read();
            if ("sprae".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
            }
            // Only the single selector letter is consumed, so bracketed filters such as the
            // '@e[type=foo]' example stay unread in the reader, unlike Minecraft, which parses
            // them into the selector.
            selector = new EntitySelector(kind, null);
        } else {
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String name = reader.getString().substring(start, reader.getCursor());
            if (name.isEmpty() || name.length() > 36) {
                reader.setCursor(start);
                throw INVALID_NAME.createWithContext(reader);
            }
            selector = new EntitySelector((char) 0, name);
        }
        if (single && !selector.singleTarget()) {
            reader.setCursor(start);
            throw (playersOnly ? f_91437_ : f_91436_).createWithContext(reader);
        }
        if (playersOnly && selector.includesEntities()) {
            reader.setCursor(start);
            throw f_91438_.createWithContext(reader);
        }
        return selector;
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>(List.of("@p", "@r", "@s"));
        if (!single) options.add("@a");
        if (!single && !playersOnly) options.add("@e");
        if (context.getSource() instanceof SharedSuggestionProvider p) options.addAll(p.m_5982_());
        return SharedSuggestionProvider.m_82970_(options, builder);
    }
    @Override public Collection<String> getExamples() { return List.of("Player", "0123", "@e", "@e[type=foo]", "dd12be42-52a9-4a91-a8a1-11c01849e498"); }
}
