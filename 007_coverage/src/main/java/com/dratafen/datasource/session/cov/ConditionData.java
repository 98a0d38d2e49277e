package com.dratafen.datasource.session.cov;

/**
 * One conditional branch (JVM opcodes 153-166, 198, 199) and which of its outcomes were taken.
 * Conditions of the same line are chained through next().
 */
public interface ConditionData
{
    MethodData getMethod ();

    /**
     * @return the line offset in the method
     */
    int getLineNumber ();

    int getOpcode ();

    boolean wasTrueHit ();

    boolean wasFalseHit ();

    /**
     * @return how many conditions follow this one in the chain
     */
    int remaining ();

    /**
     * @return the next condition of the same line, or null
     */
    ConditionData next ();
}
