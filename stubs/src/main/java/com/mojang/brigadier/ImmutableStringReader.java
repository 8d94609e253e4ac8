// Stand-in for com.mojang.brigadier.ImmutableStringReader (Brigadier, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getRemainingLength();
    int getTotalLength();
    int getCursor();
    String getRead();
    String getRemaining();
    boolean canRead(int length);
    boolean canRead();
    char peek();
    char peek(int offset);
}
