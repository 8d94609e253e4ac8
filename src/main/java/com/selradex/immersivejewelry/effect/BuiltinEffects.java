/*
 * Delegates built-in effect registration to BuiltinEffectTypes; the private constructor stops
 * instantiation.
 */
package com.selradex.immersivejewelry.effect;

import com.selradex.immersivejewelry.effect.builtin.BuiltinEffectTypes;

/** Registers the built-in effect types. */
public final class BuiltinEffects {

    public static void register() {
        BuiltinEffectTypes.register();
    }

    private BuiltinEffects() {
    }
}
