/*
 * Copies the fields of one ConditionData into a mutable object tied to a given MethodData, so the
 * hit flags, line number and opcode can be changed during a merge. The next link is the source's
 * own ConditionData, not a copy, so walking next() leaves these copies.
 */
package com.klg.dratafen.coverage.merge;

import com.dratafen.datasource.session.cov.ConditionData;
import com.dratafen.datasource.session.cov.MethodData;

public class SnapshotCondition implements ConditionData
{
    private MethodData method = null;

    private int lineNo;
    private int opCode;

    private boolean trueHit;
    private boolean falseHit;

    private int remaining;

    private ConditionData next = null;

    public SnapshotCondition(MethodData md, ConditionData cd) {
        this.method = md;
        this.lineNo = cd.getLineNumber();
        this.opCode = cd.getOpcode();
        this.trueHit = cd.wasTrueHit();
        this.falseHit = cd.wasFalseHit();
        this.remaining = cd.remaining();
        // Stores the source's next node as is, so the chain after this node is not wrapped.
        this.next = cd.next();
    }
    
    public String getName() {
        return "Condition data";
    }

    public MethodData getMethod() {
        return this.method;
    }

    public int getLineNumber() {
        return this.lineNo;
    }

    public int getOpcode() {
        return this.opCode;
    }

    public boolean wasTrueHit() {
        return this.trueHit;
    }

    public void setTrueHit(boolean b) {
        this.trueHit = b;
    }
    
    public boolean wasFalseHit() {
        return this.falseHit;
    }

    public void setFalseHit(boolean b) {
        this.falseHit = b;
    }

    public int remaining() {
        return this.remaining;
    }

    public ConditionData next() {
        return this.next;
    }

    public void setLineNo(int l) {
        this.lineNo = l;
    }

    public void setOpCode(int op) {
        this.opCode = op;
    }


}
