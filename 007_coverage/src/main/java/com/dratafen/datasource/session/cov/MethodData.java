package com.dratafen.datasource.session.cov;

/**
 * Coverage data of one method. Line indexes are offsets from the start line, 0 to
 * getNumLines()-1.
 */
public interface MethodData
{
    /**
     * @return the method id, unique in the snapshot
     */
    long getID ();

    String getName ();

    /**
     * @return the JVM method descriptor
     */
    String getSig ();

    int getStartLine ();

    int getNumLines ();

    boolean wasHit ();

    /**
     * @return 0 none (filtered), 1 line, 2 method, 3 condition, 4 native
     */
    int levelOfDetail ();

    /**
     * @return true when the per-line arrays are present (levels 1 and 3)
     */
    boolean hasLineData ();

    boolean lineHasCode (int line);

    boolean lineHit (int line);

    boolean lineInCatchBlock (int line);

    boolean hasConditions ();

    boolean hasSwitches ();

    /**
     * @return one entry per line offset: the first condition of that line, or null
     */
    ConditionData[] getConditions ();

    /**
     * @return one entry per line offset: the first switch of that line, or null
     */
    SwitchData[] getSwitchData ();

    long getMethodChecksum ();

    long getLineChecksum ();

    ClassData getOwningClass ();
}
