// Stand-in for com.mojang.brigadier.context.SuggestionContext (Brigadier, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class SuggestionContext<S> {
    public final CommandNode<S> parent;
    public final int startPos;
    public SuggestionContext(CommandNode<S> parent, int startPos) { this.parent = parent; this.startPos = startPos; }
}
