/*
 * Keeps one switch's coverage for a SnapshotMethod. The constructor copies the case hit flags,
 * case values, default-hit flag, line number, next link and remaining count from another
 * SwitchData. merge ORs a second switch's default and case hits into the held caseHits array.
 */
package com.klg.dratafen.coverage.merge;

import com.dratafen.datasource.session.cov.MethodData;
import com.dratafen.datasource.session.cov.SwitchData;

class SnapshotSwitch implements SwitchData{

  private boolean[] caseHits;
  private boolean defaultHit;
  private int numCases;
  private int[] caseValues;
  private SwitchData next;
  private int lineNumber;
  private int remaining;
  private MethodData owningMethod;

  public SnapshotSwitch(MethodData md, SwitchData s){
    caseHits = s.getCaseHits();
    caseValues = s.getCaseValues();
    numCases = s.numCases();
    next = s.next();
    lineNumber = s.getLineNumber();
    remaining = s.remaining();
    owningMethod = md;
    defaultHit = s.wasDefaultHit();
  }

  public boolean[] getCaseHits(){
    return caseHits;
  }

  public int numCases(){
    return numCases;
  }

  public int[] getCaseValues(){
    return caseValues;
  }

  public SwitchData next(){
    return next;
  }

  public int getLineNumber(){
    return lineNumber;
  }

  public int remaining(){
    return remaining;
  }

  public MethodData getMethod(){
    return owningMethod;
  }

  public boolean wasDefaultHit(){
    return defaultHit;
  }

  /**
   * Changes caseHits in place, which is the array taken from the source's getCaseHits at
   * construction; md must list the same case values in the same order, as the assertions check
   * when enabled.
   */
  public void merge(SnapshotSwitch md){
    defaultHit = defaultHit || md.wasDefaultHit();

    boolean[] hits = md.getCaseHits();
    int[] vals = md.getCaseValues();
    assert(hits.length == caseHits.length);
    assert(vals.length == caseValues.length);
    for(int i=0;i<caseHits.length;i++){
      assert(caseValues[i] == vals[i]);
      caseHits[i] = caseHits[i] || hits[i];
    }
  }
}
