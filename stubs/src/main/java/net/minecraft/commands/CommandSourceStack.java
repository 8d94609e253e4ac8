// Stand-in for net.minecraft.commands.CommandSourceStack (Minecraft 1.20.1): plain working replacement.
// Whatever the command tells its source goes to the feedback sink given at construction.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81287_ = new SimpleCommandExceptionType(Component.m_264568_("permissions.requires.player", "A player is required to run this command here"));
    public static final SimpleCommandExceptionType f_81288_ = new SimpleCommandExceptionType(Component.m_264568_("permissions.requires.entity", "An entity is required to run this command here"));

    @Nullable private final Entity entity;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final int permissionLevel;
    /**
     * Every message meant for the source goes here unfiltered; unlike Minecraft, sendSuccess
     * ignores allowLogging and never broadcasts to operators, and suppressed output is made by
     * swapping in a sink that drops everything.
     */
    private final Consumer<Component> feedback;

    /** source: the player or entity running the command (null for the server console). */
    public CommandSourceStack(@Nullable Entity entity, MinecraftServer server, ServerLevel level, int permissionLevel, Consumer<Component> feedback) {
        this.entity = entity;
        this.server = server;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.feedback = feedback;
    }

    /** withEntity */ public CommandSourceStack m_81329_(Entity e) { return new CommandSourceStack(e, server, level, permissionLevel, feedback); }
    /** withLevel */ public CommandSourceStack m_81327_(ServerLevel l) { return new CommandSourceStack(entity, server, l, permissionLevel, feedback); }
    /** withPermission */ public CommandSourceStack m_81325_(int p) { return new CommandSourceStack(entity, server, level, p, feedback); }
    /** withSuppressedOutput */ public CommandSourceStack m_81324_() { return new CommandSourceStack(entity, server, level, permissionLevel, c -> {}); }

    @Override public boolean m_6761_(int level) { return permissionLevel >= level; }
    public int permissionLevel() { return permissionLevel; }
    /** getEntity */ @Nullable public Entity m_81373_() { return entity; }
    /** getPlayer */ @Nullable public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }
    /** isPlayer */ public boolean m_230897_() { return entity instanceof ServerPlayer; }
    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw f_81287_.create();
    }
    /** getServer */ public MinecraftServer m_81377_() { return server; }
    /** getLevel */ public ServerLevel m_81372_() { return level; }
    /** getTextName */ public String m_81368_() { return entity == null ? "Server" : entity.m_7755_().getString(); }
    /** getDisplayName */ public Component m_81357_() { return entity == null ? Component.m_237113_("Server") : entity.m_7755_(); }

    /** sendSuccess(message supplier, broadcast to ops) */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { feedback.accept(message.get()); }
    /** sendFailure: shown in red */
    public void m_81352_(Component message) { feedback.accept(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED)); }
    /** sendSystemMessage */
    public void m_243053_(Component message) { feedback.accept(message); }

    @Override public Collection<String> m_5982_() {
        List<String> names = new ArrayList<>();
        if (server != null) for (ServerPlayer p : server.m_6846_().m_11314_()) names.add(p.m_7755_().getString());
        return names;
    }
}
