/*
 * Holds one method of a coverage snapshot as fixed values plus three per-line flag arrays indexed
 * by line offset. At construction it walks every condition and switch chain and sets itself as
 * their method. Its own owner is filled in later by the CovClass that receives it. The line
 * accessors read the arrays directly, so callers check hasLineData first.
 */
package com.dratafen.datasource.session.cov;

/**
 * A method of a coverage snapshot. The line arrays are null for a method without line data,
 * the condition and switch arrays null for one without conditions or switches.
 */
public class CovMethod implements MethodData
{
    private final long id;
    private final String name;
    private final String sig;
    private final int startLine;
    private final int numLines;
    private final boolean hit;
    private final int level;
    private final long methodChecksum;
    private final long lineChecksum;
    private final boolean[] lineHasCode;
    private final boolean[] lineHit;
    private final boolean[] lineInCatchBlock;
    private final CovCondition[] conditions;
    private final CovSwitch[] switches;
    /**
     * Package-private and set by the CovClass constructor; it stays null until the method is
     * handed to a class.
     */
    CovClass owner;

    /**
     * Makes this method the owner of every condition and switch in the chains of the arrays.
     */
    public CovMethod (long id, String name, String sig, int startLine, int numLines, boolean hit,
                      int level, long methodChecksum, long lineChecksum, boolean[] lineHasCode,
                      boolean[] lineHit, boolean[] lineInCatchBlock, CovCondition[] conditions,
                      CovSwitch[] switches)
    {
        this.id = id;
        this.name = name;
        this.sig = sig;
        this.startLine = startLine;
        this.numLines = numLines;
        this.hit = hit;
        this.level = level;
        this.methodChecksum = methodChecksum;
        this.lineChecksum = lineChecksum;
        this.lineHasCode = lineHasCode;
        this.lineHit = lineHit;
        this.lineInCatchBlock = lineInCatchBlock;
        this.conditions = conditions;
        this.switches = switches;
        // Because the null test is part of the loop condition, a null array means no iterations.
        // The inner loop follows next, so every link of a chain gets its method, not just the
        // head. A null head, left by a chain of length 0, is skipped. For example, [a->b, null]
        // sets method on both a and b.
        for (int i = 0; conditions != null && i < conditions.length; i++) {
            for (CovCondition c = conditions[i]; c != null; c = c.next) {
                c.method = this;
            }
        }
        // Switch chains are linked to this method the same way.
        for (int i = 0; switches != null && i < switches.length; i++) {
            for (CovSwitch s = switches[i]; s != null; s = s.next) {
                s.method = this;
            }
        }
    }

    public long getID ()
    {
        return id;
    }

    public String getName ()
    {
        return name;
    }

    public String getSig ()
    {
        return sig;
    }

    public int getStartLine ()
    {
        return startLine;
    }

    public int getNumLines ()
    {
        return numLines;
    }

    public boolean wasHit ()
    {
        return hit;
    }

    public int levelOfDetail ()
    {
        return level;
    }

    /**
     * Only lineHit is tested, because readMethod creates all three line arrays together or leaves
     * all three null.
     */
    public boolean hasLineData ()
    {
        return lineHit != null;
    }

    /**
     * The index must lie between 0 and getNumLines() - 1, as writeMethod uses it, and line data
     * must be present; otherwise the array access throws.
     */
    public boolean lineHasCode (int line)
    {
        return lineHasCode[line];
    }

    public boolean lineHit (int line)
    {
        return lineHit[line];
    }

    public boolean lineInCatchBlock (int line)
    {
        return lineInCatchBlock[line];
    }

    /**
     * An empty array still counts as having conditions and is written as a chain count of 0.
     */
    public boolean hasConditions ()
    {
        return conditions != null;
    }

    public boolean hasSwitches ()
    {
        return switches != null;
    }

    /**
     * The array itself is returned, so the caller sees and shares this method's chains.
     */
    public ConditionData[] getConditions ()
    {
        return conditions;
    }

    public SwitchData[] getSwitchData ()
    {
        return switches;
    }

    public long getMethodChecksum ()
    {
        return methodChecksum;
    }

    public long getLineChecksum ()
    {
        return lineChecksum;
    }

    public ClassData getOwningClass ()
    {
        return owner;
    }
}
