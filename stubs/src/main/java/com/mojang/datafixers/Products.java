// Stand-in for com.mojang.datafixers.Products (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.*;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface Products {
    final class P1<F extends K1, T1> {
        private final App<F, T1> t1;
        public P1(App<F, T1> t1) { this.t1 = t1; }
        public App<F, T1> t1() { return t1; }
        public <T2> P2<F, T1, T2> and(App<F, T2> t2) { return new P2<>(t1, t2); }
        public <T2, T3> P3<F, T1, T2, T3> and(P2<F, T2, T3> p) { return new P3<>(t1, p.t1, p.t2); }
        public <T2, T3, T4> P4<F, T1, T2, T3, T4> and(P3<F, T2, T3, T4> p) { return new P4<>(t1, p.t1, p.t2, p.t3); }
        public <T2, T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P4<F, T2, T3, T4, T5> p) { return new P5<>(t1, p.t1, p.t2, p.t3, p.t4); }
        public <T2, T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P5<F, T2, T3, T4, T5, T6> p) { return new P6<>(t1, p.t1, p.t2, p.t3, p.t4, p.t5); }
        public <T2, T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P6<F, T2, T3, T4, T5, T6, T7> p) { return new P7<>(t1, p.t1, p.t2, p.t3, p.t4, p.t5, p.t6); }
        public <T2, T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P7<F, T2, T3, T4, T5, T6, T7, T8> p) { return new P8<>(t1, p.t1, p.t2, p.t3, p.t4, p.t5, p.t6, p.t7); }
        /**
         * Lifts the function with point and applies it with one ap call, where DataFixerUpper's P1
         * maps the function over t1 with the instance's map; the result is the same only when the
         * instance's map agrees with point followed by ap.
         */
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) {
            App<F, Function<T1, R>> f0 = instance.point(a1 -> function.apply(a1));
            App<F, R> f1 = instance.ap(f0, t1);
            return f1;
        }
    }
    final class P2<F extends K1, T1, T2> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        public P2(App<F, T1> t1, App<F, T2> t2) { this.t1 = t1; this.t2 = t2; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public <T3> P3<F, T1, T2, T3> and(App<F, T3> t3) { return new P3<>(t1, t2, t3); }
        public <T3, T4> P4<F, T1, T2, T3, T4> and(P2<F, T3, T4> p) { return new P4<>(t1, t2, p.t1, p.t2); }
        public <T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P3<F, T3, T4, T5> p) { return new P5<>(t1, t2, p.t1, p.t2, p.t3); }
        public <T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P4<F, T3, T4, T5, T6> p) { return new P6<>(t1, t2, p.t1, p.t2, p.t3, p.t4); }
        public <T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P5<F, T3, T4, T5, T6, T7> p) { return new P7<>(t1, t2, p.t1, p.t2, p.t3, p.t4, p.t5); }
        public <T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P6<F, T3, T4, T5, T6, T7, T8> p) { return new P8<>(t1, t2, p.t1, p.t2, p.t3, p.t4, p.t5, p.t6); }
        /**
         * Curries the function and feeds t1, then t2, through single ap calls; DataFixerUpper
         * instead hands all the values to the Applicative's multi-argument helpers, which
         * instances such as the codec builder can override, so an instance that relies on those
         * overrides behaves differently with this stub.
         */
        public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) {
            App<F, Function<T1, Function<T2, R>>> f0 = instance.point(a1 -> a2 -> function.apply(a1, a2));
            App<F, Function<T2, R>> f1 = instance.ap(f0, t1);
            App<F, R> f2 = instance.ap(f1, t2);
            return f2;
        }
    }
    final class P3<F extends K1, T1, T2, T3> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) { this.t1 = t1; this.t2 = t2; this.t3 = t3; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public <T4> P4<F, T1, T2, T3, T4> and(App<F, T4> t4) { return new P4<>(t1, t2, t3, t4); }
        public <T4, T5> P5<F, T1, T2, T3, T4, T5> and(P2<F, T4, T5> p) { return new P5<>(t1, t2, t3, p.t1, p.t2); }
        public <T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P3<F, T4, T5, T6> p) { return new P6<>(t1, t2, t3, p.t1, p.t2, p.t3); }
        public <T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P4<F, T4, T5, T6, T7> p) { return new P7<>(t1, t2, t3, p.t1, p.t2, p.t3, p.t4); }
        public <T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P5<F, T4, T5, T6, T7, T8> p) { return new P8<>(t1, t2, t3, p.t1, p.t2, p.t3, p.t4, p.t5); }
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1, T2, T3, R> function) {
            App<F, Function<T1, Function<T2, Function<T3, R>>>> f0 = instance.point(a1 -> a2 -> a3 -> function.apply(a1, a2, a3));
            App<F, Function<T2, Function<T3, R>>> f1 = instance.ap(f0, t1);
            App<F, Function<T3, R>> f2 = instance.ap(f1, t2);
            App<F, R> f3 = instance.ap(f2, t3);
            return f3;
        }
    }
    final class P4<F extends K1, T1, T2, T3, T4> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public <T5> P5<F, T1, T2, T3, T4, T5> and(App<F, T5> t5) { return new P5<>(t1, t2, t3, t4, t5); }
        public <T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P2<F, T5, T6> p) { return new P6<>(t1, t2, t3, t4, p.t1, p.t2); }
        public <T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P3<F, T5, T6, T7> p) { return new P7<>(t1, t2, t3, t4, p.t1, p.t2, p.t3); }
        public <T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P4<F, T5, T6, T7, T8> p) { return new P8<>(t1, t2, t3, t4, p.t1, p.t2, p.t3, p.t4); }
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) {
            App<F, Function<T1, Function<T2, Function<T3, Function<T4, R>>>>> f0 = instance.point(a1 -> a2 -> a3 -> a4 -> function.apply(a1, a2, a3, a4));
            App<F, Function<T2, Function<T3, Function<T4, R>>>> f1 = instance.ap(f0, t1);
            App<F, Function<T3, Function<T4, R>>> f2 = instance.ap(f1, t2);
            App<F, Function<T4, R>> f3 = instance.ap(f2, t3);
            App<F, R> f4 = instance.ap(f3, t4);
            return f4;
        }
    }
    final class P5<F extends K1, T1, T2, T3, T4, T5> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;
        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public App<F, T5> t5() { return t5; }
        public <T6> P6<F, T1, T2, T3, T4, T5, T6> and(App<F, T6> t6) { return new P6<>(t1, t2, t3, t4, t5, t6); }
        public <T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P2<F, T6, T7> p) { return new P7<>(t1, t2, t3, t4, t5, p.t1, p.t2); }
        public <T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P3<F, T6, T7, T8> p) { return new P8<>(t1, t2, t3, t4, t5, p.t1, p.t2, p.t3); }
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, R>>>>>> f0 = instance.point(a1 -> a2 -> a3 -> a4 -> a5 -> function.apply(a1, a2, a3, a4, a5));
            App<F, Function<T2, Function<T3, Function<T4, Function<T5, R>>>>> f1 = instance.ap(f0, t1);
            App<F, Function<T3, Function<T4, Function<T5, R>>>> f2 = instance.ap(f1, t2);
            App<F, Function<T4, Function<T5, R>>> f3 = instance.ap(f2, t3);
            App<F, Function<T5, R>> f4 = instance.ap(f3, t4);
            App<F, R> f5 = instance.ap(f4, t5);
            return f5;
        }
    }
    final class P6<F extends K1, T1, T2, T3, T4, T5, T6> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;
        private final App<F, T6> t6;
        public P6(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public App<F, T5> t5() { return t5; }
        public App<F, T6> t6() { return t6; }
        public <T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(App<F, T7> t7) { return new P7<>(t1, t2, t3, t4, t5, t6, t7); }
        public <T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P2<F, T7, T8> p) { return new P8<>(t1, t2, t3, t4, t5, t6, p.t1, p.t2); }
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, Function<T6, R>>>>>>> f0 = instance.point(a1 -> a2 -> a3 -> a4 -> a5 -> a6 -> function.apply(a1, a2, a3, a4, a5, a6));
            App<F, Function<T2, Function<T3, Function<T4, Function<T5, Function<T6, R>>>>>> f1 = instance.ap(f0, t1);
            App<F, Function<T3, Function<T4, Function<T5, Function<T6, R>>>>> f2 = instance.ap(f1, t2);
            App<F, Function<T4, Function<T5, Function<T6, R>>>> f3 = instance.ap(f2, t3);
            App<F, Function<T5, Function<T6, R>>> f4 = instance.ap(f3, t4);
            App<F, Function<T6, R>> f5 = instance.ap(f4, t5);
            App<F, R> f6 = instance.ap(f5, t6);
            return f6;
        }
    }
    final class P7<F extends K1, T1, T2, T3, T4, T5, T6, T7> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;
        private final App<F, T6> t6;
        private final App<F, T7> t7;
        public P7(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; this.t7 = t7; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public App<F, T5> t5() { return t5; }
        public App<F, T6> t6() { return t6; }
        public App<F, T7> t7() { return t7; }
        public <T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(App<F, T8> t8) { return new P8<>(t1, t2, t3, t4, t5, t6, t7, t8); }
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, Function<T6, Function<T7, R>>>>>>>> f0 = instance.point(a1 -> a2 -> a3 -> a4 -> a5 -> a6 -> a7 -> function.apply(a1, a2, a3, a4, a5, a6, a7));
            App<F, Function<T2, Function<T3, Function<T4, Function<T5, Function<T6, Function<T7, R>>>>>>> f1 = instance.ap(f0, t1);
            App<F, Function<T3, Function<T4, Function<T5, Function<T6, Function<T7, R>>>>>> f2 = instance.ap(f1, t2);
            App<F, Function<T4, Function<T5, Function<T6, Function<T7, R>>>>> f3 = instance.ap(f2, t3);
            App<F, Function<T5, Function<T6, Function<T7, R>>>> f4 = instance.ap(f3, t4);
            App<F, Function<T6, Function<T7, R>>> f5 = instance.ap(f4, t5);
            App<F, Function<T7, R>> f6 = instance.ap(f5, t6);
            App<F, R> f7 = instance.ap(f6, t7);
            return f7;
        }
    }
    /**
     * P8 is the largest product here and has no and method, so grouping stops at eight values;
     * DataFixerUpper's Products continues up to P16.
     */
    final class P8<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;
        private final App<F, T6> t6;
        private final App<F, T7> t7;
        private final App<F, T8> t8;
        public P8(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; this.t7 = t7; this.t8 = t8; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public App<F, T5> t5() { return t5; }
        public App<F, T6> t6() { return t6; }
        public App<F, T7> t7() { return t7; }
        public App<F, T8> t8() { return t8; }
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, Function<T6, Function<T7, Function<T8, R>>>>>>>>> f0 = instance.point(a1 -> a2 -> a3 -> a4 -> a5 -> a6 -> a7 -> a8 -> function.apply(a1, a2, a3, a4, a5, a6, a7, a8));
            App<F, Function<T2, Function<T3, Function<T4, Function<T5, Function<T6, Function<T7, Function<T8, R>>>>>>>> f1 = instance.ap(f0, t1);
            App<F, Function<T3, Function<T4, Function<T5, Function<T6, Function<T7, Function<T8, R>>>>>>> f2 = instance.ap(f1, t2);
            App<F, Function<T4, Function<T5, Function<T6, Function<T7, Function<T8, R>>>>>> f3 = instance.ap(f2, t3);
            App<F, Function<T5, Function<T6, Function<T7, Function<T8, R>>>>> f4 = instance.ap(f3, t4);
            App<F, Function<T6, Function<T7, Function<T8, R>>>> f5 = instance.ap(f4, t5);
            App<F, Function<T7, Function<T8, R>>> f6 = instance.ap(f5, t6);
            App<F, Function<T8, R>> f7 = instance.ap(f6, t7);
            App<F, R> f8 = instance.ap(f7, t8);
            return f8;
        }
    }
}
