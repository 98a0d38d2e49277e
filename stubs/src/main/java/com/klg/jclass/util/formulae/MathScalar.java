/*
 * Stand-in for the scalar value of the maker's separately sold formula library
 * (com.klg.jclass.util.formulae), which is not available. Only the members that are called.
 */
package com.klg.jclass.util.formulae;

/**
 * A single number used as a formula value.
 */
public class MathScalar {

    protected double value;

    public MathScalar(int value) {
        this.value = value;
    }

    public MathScalar(double value) {
        this.value = value;
    }

    public double doubleValue() {
        return value;
    }

    public String toString() {
        return (value == Math.rint(value)) ? Long.toString((long) value) : Double.toString(value);
    }
}
