// Stand-in for com.eliotlash.mclib.math.IValue (MoLang value of GeckoLib's mclib): plain working replacement.
package com.eliotlash.mclib.math;

/** A value that a keyframe reads when it is sampled. */
public interface IValue {
    double get();
}
