/*
 * Keeps a merged copy of one method's coverage. The constructor that takes a MethodData copies its
 * name, signature, checksums, per-line hit, catch-block and has-code flags, and its condition and
 * switch records. merge then folds more MethodData for the same method into that copy by OR-ing
 * the hit flags. Line, condition and switch data are each copied whole from the first source that
 * has them and OR-ed index by index after that, so later sources must use the same array sizes and
 * order. Duplicates with other checksums can be attached and listed with this method unless it is
 * marked discarded.
 */
package com.klg.dratafen.coverage.merge;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.ConditionData;
import com.dratafen.datasource.session.cov.MethodData;
import com.dratafen.datasource.session.cov.SwitchData;

import java.util.ArrayList;
import java.util.List;

public class SnapshotMethod implements MethodData{
  /**
   * Shared counter behind newMethodId; ids handed out by the MethodData constructor start at 1 and
   * rise by one per instance across all instances.
   */
  private static long newId = 0;
  private long methodId;

  private String methodName;
  private String signature;

  private int numLines;
  private int startingLine;
  private boolean hit;
  private boolean hasLineData;
  private int levelOfDetail;
  /**
   * Ranks each level-of-detail value for merge, indexed by level: levels 1 and 2 swap places, so
   * level 1 ranks above level 2, while 0, 3 and 4 keep their own rank.
   */
  private int[] levelOfDetailMap = {0,2,1,3,4};
  private long methodChecksum;
  private long lineChecksum;

  private boolean[] linesHit;
  private boolean[] linesInCatchBlock;
  private boolean[] lineHasCode;
  private ClassData owningClass;

  private boolean hasConditions;
  private boolean hasSwitches;
  private ConditionData[] conditions;
  private SwitchData[] switches;
  /**
   * Methods attached by addDuplicateMethod; findDuplicateMethod and getCompleteMethodList cast
   * every entry to SnapshotMethod, so only that type may be added.
   */
  private List duplicateMethods;
  private boolean discarded;

  /**
   * The flags are copied before addLineData, addConditionData and addSwitchData run, and numLines
   * must already be set because addLineData sizes its arrays by it.
   */
  public SnapshotMethod(ClassData cd, MethodData m){
    methodId = newMethodId();
    methodName = m.getName();
    signature = m.getSig();
    numLines = m.getNumLines();
    startingLine = m.getStartLine();
    hit = m.wasHit();
    owningClass = cd;
    hasLineData = m.hasLineData();
    hasConditions = m.hasConditions();
    hasSwitches = m.hasSwitches();
    levelOfDetail = m.levelOfDetail();
    methodChecksum = m.getMethodChecksum();
    lineChecksum = m.getLineChecksum();

    /* store various data */
    addLineData(m);
    addConditionData(m);
    addSwitchData(m);
    duplicateMethods = new ArrayList();
    discarded = false;
  }

  /**
   * Builds an empty record for a given id instead of drawing one from the counter; line data
   * counts as present only at level 1, hit and catch flags start false, has-code flags stay unset
   * until setLineHasCode, and conditions and switches stay absent until a merge brings them.
   */
  public SnapshotMethod(long id, String mname, String mstring,
                        int methodLines, int linenum, int level,
                        long mChecksum, long lChecksum){
    methodId = id;
    methodName = mname;
    signature = mstring;
    numLines = methodLines;
    startingLine = linenum;
    levelOfDetail = level;
    hasLineData = (levelOfDetail == 1);
    methodChecksum = mChecksum;
    lineChecksum = lChecksum;


    linesHit = new boolean[numLines];
    linesInCatchBlock = new boolean[numLines];
    for(int i=0;i<linesHit.length;i++){
      linesHit[i] = false;
      linesInCatchBlock[i] = false;
    }
    duplicateMethods = new ArrayList();
    discarded = false;
  }

  public long getID(){
    return methodId;
  }

  public boolean wasHit(){
    return hit;
  }

  /**
   * Indexes the stored array directly, so linenum must lie in 0 to numLines-1 and line data must
   * have been stored.
   */
  public boolean lineInCatchBlock(int linenum){
    return linesInCatchBlock[linenum];
  }

  public ClassData getOwningClass(){
    return owningClass;
  }

  public int getNumLines(){
    return numLines;
  }

  public int getStartLine(){
    return startingLine;
  }

  public SwitchData[] getSwitchData(){
    return switches;
  }

  public boolean hasLineData(){
    return hasLineData;
  }

  public boolean hasConditions(){
    return hasConditions;
  }

  public boolean hasSwitches() {
    return hasSwitches;
  }

  public String getSig(){
    return signature;
  }

  public boolean lineHit(int linenum){
    return linesHit[linenum];
  }

  public int levelOfDetail() {
    return levelOfDetail;
  }

  public String getName(){
    return methodName;
  }

  public long getMethodChecksum(){
    return methodChecksum;
  }

  public long getLineChecksum(){
    return lineChecksum;
  }

  public boolean lineHasCode(int linenum){
    return lineHasCode[linenum];
  }

  /**
   * Keeps the given array itself, which lineHasCode reads and merge updates in place.
   */
  public void setLineHasCode(boolean[] hasLine){
    lineHasCode = hasLine;
  }

  public ConditionData[] getConditions(){
    return conditions;
  }

  public boolean isDiscarded(){
    return discarded;
  }
  public void setDiscarded(boolean d){
    discarded = d;
  }

  public void addDuplicateMethod(MethodData md){
    duplicateMethods.add(md);
  }

  /**
   * Returns the first attached duplicate whose method checksum equals checksum, or null when none
   * matches; this method's own checksum is not compared.
   */
  public SnapshotMethod findDuplicateMethod(long checksum){
    SnapshotMethod sm;
    for(int i=0;i<duplicateMethods.size();i++){
      sm = (SnapshotMethod)duplicateMethods.get(i);
      if(sm.getMethodChecksum() == checksum){
        return sm;
      }
    }
    return null;
  }

  /**
   * Builds a new list with this method first and its duplicates after it in the order they were
   * added; a discarded method yields an empty list, so its duplicates are left out too.
   */
  public List getCompleteMethodList(){
    List ret = new ArrayList();
    if(!isDiscarded()){
      ret.add(this);
      for(int i=0;i<duplicateMethods.size();i++){
        ret.add((SnapshotMethod)duplicateMethods.get(i));
      }
    }
    return ret;
  }

  /**
   * Replaces all three line arrays with new ones of this method's numLines and fills each index
   * from m, so m must answer for indices 0 to numLines-1; if m has no line data, nothing changes.
   */
  public void addLineData(MethodData m){
    if(m.hasLineData()){
      linesHit = new boolean[numLines];
      linesInCatchBlock = new boolean[numLines];
      lineHasCode = new boolean[numLines];
      for(int i=0;i<numLines;i++){
        linesHit[i] = m.lineHit(i);
        linesInCatchBlock[i] = m.lineInCatchBlock(i);
        lineHasCode[i] = m.lineHasCode(i);
      }
    }
  }

  /**
   * Wraps each non-null condition of m in a new SnapshotCondition owned by this method; null slots
   * stay null so the indices keep matching m's.
   */
  public void addConditionData(MethodData m){
    if(m.hasConditions()){
      ConditionData[] cond = m.getConditions();
      conditions = new ConditionData[cond.length];
      for(int i=0; i<cond.length;i++){
        if(cond[i] != null){
          conditions[i] = new SnapshotCondition(this, cond[i]);
        }
      }
    }
  }

  public void addSwitchData(MethodData m){
    if(m.hasSwitches()){
      SwitchData[] m_switches = m.getSwitchData();
      this.switches = new SwitchData[m_switches.length];
      for(int i=0;i<m_switches.length;i++){
        if(m_switches[i] != null){
          this.switches[i] = new SnapshotSwitch(this, m_switches[i]);
        }
      }
    }
  }

  public void merge(MethodData md){
    // The level is used as an index into the map, so it must be 0 to 4.
    assert(this.levelOfDetail < levelOfDetailMap.length);

    //use lev map, not data level
    if(levelOfDetailMap[this.levelOfDetail] < levelOfDetailMap[md.levelOfDetail()]){
      this.levelOfDetail = md.levelOfDetail();
    }

    this.hit = this.hit || md.wasHit();

    //for each line, OR all the fields
   if(md.hasLineData()){
      // The first source with line data is copied whole; after that, lines are OR-ed, so a line
      // once hit stays hit.
      if(!this.hasLineData){
        this.hasLineData = true;
        this.addLineData(md);
      }else{
        for(int i=0; i<this.linesHit.length; i++){
          this.linesHit[i] = this.linesHit[i] || md.lineHit(i);
          this.linesInCatchBlock[i] = this.linesInCatchBlock[i] || md.lineInCatchBlock(i);
          //this can only have value changed here, cannot get more code
          this.lineHasCode[i] = this.lineHasCode[i] || md.lineHasCode(i);
        }
      }
    }

    //for each condition, OR all the fields
    if(md.hasConditions()){
      if(!this.hasConditions){
        this.hasConditions = true;
        this.addConditionData(md);
      }else{
        ConditionData[] cds = this.getConditions();
        ConditionData[] mds = md.getConditions();
        // Walks this method's condition slots and reads md's slot at the same index, so md needs
        // at least as many; the cast requires md's entries to be SnapshotCondition objects.
        for(int i=0; i<cds.length; i++){
          SnapshotCondition scd = (SnapshotCondition)cds[i];
          SnapshotCondition smd = (SnapshotCondition)mds[i];
          //ensure the opcodes match
          assert(scd == null || smd == null || scd.getOpcode() == smd.getOpcode());
          if(scd != null || smd != null){
            // A slot that is empty here but filled in md gets a new copy of md's condition; a slot
            // filled only here keeps its own flags.
            if(scd == null){
              cds[i] = new SnapshotCondition(this, smd);
            }else{
              scd.setTrueHit(scd.wasTrueHit() || (smd!=null && smd.wasTrueHit()));
              scd.setFalseHit(scd.wasFalseHit() || (smd!=null && smd.wasFalseHit()));
            }
          }
        }
      }
    }

    //merge the switches too
    if(md.hasSwitches()){
      if(!this.hasSwitches){
        this.hasSwitches = true;
        this.addSwitchData(md);
      }else{
        SwitchData[] sweet = getSwitchData();
        SwitchData[] fresh = md.getSwitchData();

        for(int i=0;i<sweet.length;i++){
          SnapshotSwitch smd = (SnapshotSwitch)sweet[i];
          SnapshotSwitch emd = (SnapshotSwitch)fresh[i];
          // The test holds only when md has a switch in this slot: an empty slot here takes a copy
          // of md's switch, a filled one ORs md's hits in, and a slot md leaves empty stays as it
          // is.
          if((smd != null || emd != null) && emd != null){
            if(smd == null){
              sweet[i] = new SnapshotSwitch(this, emd);
            }else{
              smd.merge(emd);
            }
          }
        }
      }
    }
  }

  private static long newMethodId(){
    return ++newId;
  }
}
