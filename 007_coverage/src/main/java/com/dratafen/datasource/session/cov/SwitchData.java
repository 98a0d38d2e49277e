package com.dratafen.datasource.session.cov;

/**
 * One switch statement and which of its cases were taken. Switches of the same line are
 * chained through next().
 */
public interface SwitchData
{
    MethodData getMethod ();

    /**
     * @return the line offset in the method
     */
    int getLineNumber ();

    int numCases ();

    int[] getCaseValues ();

    /**
     * @return the hit flag of each case, in the order of getCaseValues()
     */
    boolean[] getCaseHits ();

    boolean wasDefaultHit ();

    /**
     * @return how many switches follow this one in the chain
     */
    int remaining ();

    /**
     * @return the next switch of the same line, or null
     */
    SwitchData next ();
}
