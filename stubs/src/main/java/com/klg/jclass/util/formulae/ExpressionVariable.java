/*
 * Stand-in for the formula variables of the maker's separately sold formula library
 * (com.klg.jclass.util.formulae), which is not available. Variables are kept per context object,
 * so each table has its own "currentRow" and "currentColumn".
 */
package com.klg.jclass.util.formulae;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Named values that expressions read, scoped by a context object.
 */
public class ExpressionVariable {

    protected static final Map contexts = new WeakHashMap();

    /** Sets a variable for the given context. */
    public static synchronized void setVariable(Object context, String name, MathScalar value) {
        Map vars = (Map) contexts.get(context);
        if (vars == null) {
            vars = new HashMap();
            contexts.put(context, vars);
        }
        vars.put(name, value);
    }

    /** Returns a variable of the given context, or null. */
    public static synchronized MathScalar getVariable(Object context, String name) {
        Map vars = (Map) contexts.get(context);
        return vars == null ? null : (MathScalar) vars.get(name);
    }
}
