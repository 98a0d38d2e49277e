package com.klg.dratafen.coverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of the runtime information collected when a switch is hit at an execution point.
 */
public class SwitchData {
    /** unique id of the method being executed */
    private final long mMethodId;
    /** line index of the method executed */
    private final int mLineIndex;
    /** total number of cases in this switch */
    private final int mCaseNumber;
    /** index of the first case represented in this data */
    private final int mFirstCaseIndex;
    /** number of cases missed */
    private int mMissedCaseNumber;
    /** whether the default was hit */
    private final boolean mWasDefaultHit;
    /** list of {@link CaseData} */
    private final List mCaseData;

    /**
     * creates switch data from the snapshot switch data
     */
    public SwitchData(com.dratafen.datasource.session.cov.SwitchData snapshotData) {
        // Builds the case list from the snapshot. caseValues must hold at least as many entries as
        // caseHits. The missed count is the number of unhit cases, plus one if default was not
        // hit. For example, 3 cases with 1 hit and default missed gives 3.
        long id = snapshotData.getMethod().getID();
        mMethodId = id;
        mLineIndex = snapshotData.getLineNumber();
        // Must be set before the loop, because addCase asserts against it.
        mCaseNumber = snapshotData.numCases();
        mCaseData = new ArrayList();
        boolean[] caseHits = snapshotData.getCaseHits();
        int[] caseValues = snapshotData.getCaseValues();
        // caseHits.length must not exceed numCases(), or the assert in addCase fails when
        // assertions are enabled.
        for (int i = 0; i < caseHits.length; ++i) {
            addCase(new CaseData(caseValues[i], caseHits[i]));
        }
        mWasDefaultHit = snapshotData.wasDefaultHit();
        if (!mWasDefaultHit) {
            ++mMissedCaseNumber;
        }

        // Always 0 here, so this data starts at the first case.
        mFirstCaseIndex = 0;
    }

    /**
     * default constructor
     */
    public SwitchData() {
        // Leaves mCaseData null, so addCase and toString must not be called on an instance built
        // this way.
        mMethodId = 0L;
        mLineIndex = 0;
        mCaseNumber = 0;
        mFirstCaseIndex = 0;
        mWasDefaultHit = false;
        mCaseData = null;
    }


    /**
     * gets the unique id of the method represented by this data
     *
     * @return      id of method represented by this data
     */
    public long getMethodId()
    {
        return mMethodId;
    }



    /**
     * gets the line index of this data
     *
     * @return      line index of this data
     */
    public int getLineIndex()
    {
        return mLineIndex;
    }



    /**
     * gets the number of cases in this switch
     *
     * @return      number of cases
     */
    public int getCaseNumber()
    {
        return mCaseNumber;
    }



    /**
     * gets the index into the total number of cases where the first case represented in 
     * this data appears
     *
     * @return      index into total number of cases
     */
    protected int getFirstCaseIndex()
    {
        return mFirstCaseIndex;
    }



    /**
     * gets the number of cases *not* hit in this data
     *
     * @return      number of cases not hit
     */
    public int getMissedCaseNumber()
    {
        return mMissedCaseNumber;
    }



    /**
     * determines if the default case was hit
     *
     * @return      whether the default case was hit
     */
    public boolean wasDefaultHit()
    {
        return mWasDefaultHit;
    }



    /**
     * gets the list of {@link CaseData}
     *
     * @return      case data list
     */
    public List getCaseData()
    {
        return mCaseData;
    }



    /**
     * adds a new {@link CaseData} to this switch data
     *
     * @param   pCase   {@link CaseData} to add
     */
    protected void addCase(CaseData pCase)
    {
        // Rejects a case once the list already holds mCaseNumber entries.
        assert mCaseNumber > mCaseData.size();
        mCaseData.add(pCase);
        if (!pCase.wasHit())
            ++mMissedCaseNumber;
    }



    /**
     * returns a printable representation of this object
     *
     * @return      String representation of object
     */
    public String toString()
    {
        // One header line, then one line per case.
        StringBuffer buffer = new StringBuffer();

        buffer.append(" method=");
        buffer.append(mMethodId);
        buffer.append(" line=");
        buffer.append(mLineIndex);
        buffer.append(" case=");
        buffer.append(mCaseNumber);
        buffer.append(" missed=");
        buffer.append(mMissedCaseNumber);
        buffer.append(" default=");
        buffer.append(mWasDefaultHit);

        for(int i=0;i<mCaseData.size();i++)
        {
            buffer.append("\n");
            buffer.append((CaseData)mCaseData.get(i));
        }

        return buffer.toString();
    }
}
