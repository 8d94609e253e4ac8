// Stand-in for net.minecraft.commands.arguments.selector.EntitySelector (Minecraft 1.20.1): plain working replacement.
// Supports a player name or UUID, and @s, @p, @r, @a, @e without [..] filters.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntitySelector {
    private final char kind;
    @Nullable private final String name;

    /** kind: 's', 'p', 'r', 'a', 'e', or 0 with a player name / UUID. */
    public EntitySelector(char kind, @Nullable String name) { this.kind = kind; this.name = name; }

    public boolean includesEntities() { return kind == 'e'; }
    public boolean singleTarget() { return kind == 0 || kind == 's' || kind == 'p' || kind == 'r'; }

    private static List<ServerPlayer> players(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        // No permission check runs before matching in this stub, unlike Minecraft, which rejects
        // selectors for sources below permission level 2.
        List<ServerPlayer> all = players(source);
        switch (kind) {
            case 0: {
                for (ServerPlayer p : all) {
                    if (p.m_7755_().getString().equalsIgnoreCase(name) || p.m_20148_().toString().equalsIgnoreCase(name)) return List.of(p);
                }
                return List.of();
            }
            case 's': return source.m_81373_() instanceof ServerPlayer p ? List.of(p) : List.of();
            case 'p': {
                Entity from = source.m_81373_();
                ServerPlayer best = null;
                double bestDist = Double.MAX_VALUE;
                for (ServerPlayer p : all) {
                    // Distance is taken from the source entity, and with no entity every distance
                    // is 0, so the first listed player wins; Minecraft measures from the source
                    // position instead.
                    double d = from == null ? 0 : p.m_20275_(from.m_20185_(), from.m_20186_(), from.m_20189_());
                    if (d < bestDist) { bestDist = d; best = p; }
                }
                return best == null ? List.of() : List.of(best);
            }
            case 'r': {
                if (all.isEmpty()) return List.of();
                return List.of(all.get(source.m_81372_().f_46441_.m_188503_(all.size())));
            }
            default: return all;
        }
    }
    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> list = m_121166_(source);
        if (list.size() != 1) throw EntityArgument.f_91439_.create();
        return list.get(0);
    }
}
