package com.dratafen.datasource.session.cov;

/**
 * A conditional branch of a coverage snapshot, the head of the chain that ends with next.
 */
public class CovCondition implements ConditionData
{
    private final int line;
    private final int opcode;
    private final boolean trueHit;
    private final boolean falseHit;
    CovCondition next;
    CovMethod method;

    /**
     * @param next the next condition of the same line, or null
     */
    public CovCondition (int line, int opcode, boolean trueHit, boolean falseHit, CovCondition next)
    {
        this.line = line;
        this.opcode = opcode;
        this.trueHit = trueHit;
        this.falseHit = falseHit;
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

    public int getOpcode ()
    {
        return opcode;
    }

    public boolean wasTrueHit ()
    {
        return trueHit;
    }

    public boolean wasFalseHit ()
    {
        return falseHit;
    }

    public int remaining ()
    {
        return next == null ? 0 : next.remaining() + 1;
    }

    public ConditionData next ()
    {
        return next;
    }
}
