// Stand-in for com.mojang.datafixers.kinds.Applicative (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> extends K1 {
    interface Mu extends K1 {}

    <A> App<F, A> point(A a);
    <A, R> App<F, R> ap(App<F, Function<A, R>> func, App<F, A> arg);
    /**
     * map is derived here from point and ap, whereas in DataFixerUpper Applicative extends Functor
     * and each instance supplies its own map.
     */
    default <A, R> App<F, R> map(Function<? super A, ? extends R> func, App<F, A> arg) {
        return ap(point(a -> func.apply(a)), arg);
    }
}
