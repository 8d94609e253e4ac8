// Stand-in for com.eliotlash.mclib.math.Constant (mclib): plain working replacement.
package com.eliotlash.mclib.math;

/** A fixed number. */
public class Constant implements IValue {
    private double value;

    public Constant(double value) {
        this.value = value;
    }

    @Override
    public double get() {
        return value;
    }

    public void set(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
