// Stand-in for com.mojang.datafixers.kinds.K1 (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.datafixers.kinds;

public interface K1 {}
