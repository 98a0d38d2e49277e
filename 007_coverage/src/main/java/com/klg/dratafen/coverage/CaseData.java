package com.klg.dratafen.coverage;

/**
 * Stores the information about a case
 *
 */
public class CaseData {

    /**
     * The case in the conditional statement
     */
    private final int mCase;

    /**
     * If the mCase has been run.
     */
    private final boolean mWasHit;

    /**
     * Constructs a case data object.
     *
     * @param caseNumber the case number
     * @param wasHit     this case was run
     */
    public CaseData(int caseNumber, boolean wasHit) {
        // Fields are final, so a CaseData never changes after construction.
        mCase = caseNumber;
        mWasHit = wasHit;

    }

    /**
     * Gets the case for this case
     *
     * @return the case number in the conditional statement
     */
    public int getCase() {
        return mCase;
    }

    /**
     * Gets whether this case was hit or not
     *
     * @return true if this case was hit, false otherwise
     */
    public boolean wasHit() {
        return mWasHit;
    }

    /**
     * Returns a string representation of this case data
     *
     * @return the string representation
     */
    public String toString() {
        // Produces, for example, "Case3 wasHit=true", with no space between the word and the
        // number.
        StringBuffer buf = new StringBuffer();

        buf.append("Case");
        buf.append(mCase);

        buf.append(" wasHit=");
        buf.append(mWasHit);

        return buf.toString();
    }
}
