// Stand-in for com.mojang.brigadier.Message (Brigadier, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
