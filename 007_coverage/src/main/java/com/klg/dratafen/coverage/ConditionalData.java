/*
 * Holds one condition's coverage result as values copied once from a ConditionData record at
 * construction: the method id, line number, branch opcode, and whether the true and false outcomes
 * were hit.
 */
package com.klg.dratafen.coverage;

import com.dratafen.datasource.session.cov.ConditionData;

public class ConditionalData {

    private final long mMethodId;
    private final int mLineIndex;
    private final int mOpCode;
    private final boolean mTrueHit;
    private final boolean mFalseHit;

    public ConditionalData(final ConditionData condData) {
        mMethodId = condData.getMethod().getID();
        mLineIndex = condData.getLineNumber();
        mOpCode = condData.getOpcode();
        mTrueHit = condData.wasTrueHit();
        mFalseHit = condData.wasFalseHit();
    }

    public long getMethodId() {
        return mMethodId;
    }

    public int getLineIndex() {
        return mLineIndex;
    }

    public int getOpCode() {
        return mOpCode;
    }

    public boolean wasTrueHit() {
        return mTrueHit;
    }

    public boolean wasFalseHit() {
        return mFalseHit;
    }

    /**
     * Output starts with a space and shows the raw opcode number, e.g. " method=7 line=12 op=153
     * true hit=true false hit=false".
     */
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(" method=");
        buf.append(mMethodId);
        buf.append(" line=");
        buf.append(mLineIndex);
        buf.append(" op=");
        buf.append(mOpCode);
        buf.append(" true hit=");
        buf.append(mTrueHit);
        buf.append(" false hit=");
        buf.append(mFalseHit);
        return buf.toString();
    }
}
