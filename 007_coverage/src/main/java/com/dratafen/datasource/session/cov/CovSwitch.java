package com.dratafen.datasource.session.cov;

/**
 * A switch statement of a coverage snapshot, the head of the chain that ends with next.
 */
public class CovSwitch implements SwitchData
{
    private final int line;
    private final int numCases;
    private final int[] caseValues;
    private final boolean[] caseHits;
    private final boolean defaultHit;
    CovSwitch next;
    CovMethod method;

    /**
     * @param numCases the number of outcomes of the switch, at least caseHits.length
     * @param next the next switch of the same line, or null
     */
    public CovSwitch (int line, int numCases, int[] caseValues, boolean[] caseHits, boolean defaultHit,
                      CovSwitch next)
    {
        this.line = line;
        this.numCases = numCases;
        this.caseValues = caseValues;
        this.caseHits = caseHits;
        this.defaultHit = defaultHit;
        this.next = next;
    }

    public MethodData getMethod ()
    {
        return method;
    }

    public int getLineNumber ()
    {
        return line;
    }

    public int numCases ()
    {
        return numCases;
    }

    public int[] getCaseValues ()
    {
        return caseValues;
    }

    public boolean[] getCaseHits ()
    {
        return caseHits;
    }

    public boolean wasDefaultHit ()
    {
        return defaultHit;
    }

    public int remaining ()
    {
        return next == null ? 0 : next.remaining() + 1;
    }

    public SwitchData next ()
    {
        return next;
    }
}
