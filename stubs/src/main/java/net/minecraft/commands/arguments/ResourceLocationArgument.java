// Stand-in for net.minecraft.commands.arguments.ResourceLocationArgument (Minecraft 1.20.1): plain working replacement.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.List;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id() */
    public static ResourceLocationArgument m_106984_() { return new ResourceLocationArgument(); }
    /** getId */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> c, String name) { return c.getArgument(name, ResourceLocation.class); }

    @Override public ResourceLocation parse(StringReader reader) throws CommandSyntaxException { return ResourceLocation.m_135818_(reader); }
    @Override public Collection<String> getExamples() { return List.of("foo", "foo:bar", "012"); }
}
