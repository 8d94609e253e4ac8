// Stand-in for com.mojang.datafixers.kinds.App (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {}
