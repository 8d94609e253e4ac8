// Stand-in for net.minecraft.commands.BrigadierExceptions (Minecraft 1.20.1): the game's wording of Brigadier's
// dispatcher errors (installed by Commands), other messages as Brigadier's own.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

public class BrigadierExceptions extends BuiltInExceptions {
    /**
     * Each message here carries an English fallback, where the game's versions use the bare
     * translation key.
     */
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            Component.m_264568_("command.unknown.command", "Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            Component.m_264568_("command.unknown.argument", "Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            Component.m_264568_("command.expected.separator", "Expected whitespace to end one argument, but found trailing data"));

    @Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
    @Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
    @Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }
}
