package com.klg.dratafen.coverage;

import com.dratafen.datasource.session.cov.ConditionData;
import com.dratafen.datasource.session.cov.MethodData;
import com.klg.dratafen.JPMethod;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Coverage view of one method. Line entries are indexed by offset from the method's start line,
 * and the line and condition counters leave out filtered lines, so filter and resetFilter must
 * undo each other exactly.
 */
public class JPMethodNode
	implements CoverageConstants 
{
	
	public static Iterator emptyIterator = new EmptyIterator();
	
	JPMethod method;
	JPLineData[] lines;
	JPMethodData methodData;
	boolean is_included = true;
	int hit_lines; 
	int total_lines;
	boolean filtered;
	
	
	/**
	 * Constructs a JPMethodNode for the specified method and JPMethodNodeModel.  
	 */
    public JPMethodNode(JPMethodNodeModel model, JPMethod determ, boolean filtered) {
    	this.method = determ;
		// Links the method back to this node; building another node for the same method replaces
		// the link.
		determ.node = this;
		if (model != null) {
			model.addNode(this);
		}
		this.filtered = filtered;
    }
	/**
	 * Returns the JPMethod this node represents.
	 */
	public final JPMethod getMethod() {
		return method;
	}




	public void setMethodData(boolean hit)
	{
		this.methodData = new JPMethodData(hit);
		// Recording method hit data clears the filtered flag passed to the constructor.
		filtered = false; 
	}
	
	
	/**
	 * @return true if this method is filtered out
	 */
	public boolean isFiltered()
	{
		return filtered;
	}
	
	
/**
 * Add hit/never hit data for each line of code in this method.
 */
	public void addLineData(MethodData md) 
	{
		// The array is sized only on the first call; later calls reuse its length and refill every
		// entry.
		total_lines = 0;
		hit_lines = 0;
		totalConditionCount = 0;
		missedConditionCount = 0;
		lineConditionData = null;
		conditionDataKnown = false;
		if (lines == null) {
			lines = new JPLineData[md.getNumLines()];
		}		
		
		// get condition/switch data
		ConditionData[] conditionData = null;
		com.dratafen.datasource.session.cov.SwitchData[] switchData = null;
		// With no conditions or switches the condition data still counts as known, so the
		// condition getters answer 0 rather than NOVALUE.
		if (!md.hasConditions() && !md.hasSwitches()) {
			setNoConditionData();
		} else {
			conditionData = md.getConditions();
			switchData = md.getSwitchData();
		}
		
		// make master list of line data objects 
		for(int i=0; i < lines.length; i++) 
		{
			lines[i] = new JPLineData();
			// Lines without code end up as null entries below, so only code lines count toward
			// total_lines and hit_lines.
			lines[i].setHit(!md.lineHasCode(i) || md.lineHit(i));
			if(md.lineHasCode(i)) {
				total_lines++;
				if (lines[i].wasHit()) {
					hit_lines++;
				}
			}
			if (md.lineHasCode(i)) {
				if (md.lineInCatchBlock(i)) {
					// Type 2 marks a code line inside a catch block and 1 any other code line;
					// filter selects lines by these values.
					lines[i].setLineType(2);
				} else {
					lines[i].setLineType(1);
				}
			}
			else
				lines[i] = null;
		}

		// Runs after the line entries exist, because condition lookups index lines and skip null
		// entries. Conditions go before switches so addSwitchData can reuse the entry a line
		// already got.
		if (md.hasConditions())
			addConditionData(conditionData);

		if (md.hasSwitches())
			addSwitchData(switchData);
		
    }
	
	/**
	 * Removes every unfiltered line of the given type from the line and condition totals; a second
	 * call with the same type changes nothing.
	 */
	public void filter(int lineType)
	{
		if (lines == null)
			return;
		for(int i=0; i < lines.length; i++) {
			JPLineData lineData = lines[i];
			if (lineData != null && !lineData.isFiltered() && lineData.getLineType() == lineType) {
				// Looked up before the line is marked filtered, because getLineConditionData
				// returns null for filtered lines and the condition counts would then stay in the
				// totals.
				LineConditionCovData lccd = getLineConditionData(i);
				if (lccd != null) {
					totalConditionCount -= lccd.getTotalConditionCount();
					missedConditionCount -= lccd.getMissedConditionCount();
				}
				lineData.setFiltered(true);
				total_lines--;
				if (lineData.wasHit())
					hit_lines--;
			}
		}
		assert(total_lines >= 0);
		assert(hit_lines >= 0);		
		assert(totalConditionCount >= 0);		
		assert(missedConditionCount >= 0);		
	}
	
	public void resetFilter()
	{
		if (lines == null)
			return;
		for(int i=0; i < lines.length; i++) {
			JPLineData lineData = lines[i];
			if (lineData != null && lineData.isFiltered()) {
				lineData.setFiltered(false);
				total_lines++;
				if (lineData.wasHit())
					hit_lines++;
				// Looked up after the flag is cleared, for the same reason as in filter.
				LineConditionCovData lccd = getLineConditionData(i);
				if (lccd != null) {
					totalConditionCount += lccd.getTotalConditionCount();
					missedConditionCount += lccd.getMissedConditionCount();
				}
			}
		}
	}	
	/**
	 * @return true if this method has line data for this method
	 */
	public final boolean hasLineData()
    {
		return lines != null && lines.length > 0;
    }
	
	/**
	 * Returns hit line data for a line.  
	 *
	 * @param line Line number to retrieve data for.
	 */
	public final JPLineData getLineData(int line) {
		int index;

        if (lines == null) {
			return null;
        }
		// Converts the absolute line to an array index, e.g. start line 40 and line 42 give index
		// 2; lines outside the method give null.
		index = line-method.getStartLine();

		return (index >= 0 && index < lines.length ? lines[index] : null);
    }

	/**
	 * Returns the 1st line in this method.
	 */
	public final int getFirstLine() {
		return method.getStartLine();
	}


	/**
	 * Returns true if this node contains the given line.
	 *
	 * @param line Line number.
	 */
	public final boolean containsLine(int line) {
		int index = line-method.getStartLine();

		return (lines != null && index >= 0 && index < lines.length);
	}
	
	/**
	 * Returns status of line.
	 *
	 * @param line Line number to retrieve data for.
	 * @return One of { NOVALUE, 0, 1 }.
	 */
	public final int wasHit(int line) {		
		JPLineData lineData = getLineData(line);
		// Also NOVALUE for lines without code; a filtered line still reports its hit state.
		return lineData == null ? NOVALUE : (lineData.wasHit()?1:0);
	}
	
	/**
	 * Returns status of method.
	 *
	 * @return One of { NOVALUE, 0, 1 }.
	 */
	public final int wasHit() {		
		return (methodData == null ? NOVALUE : (methodData.getHit() ? 1 : 0));
	}
  

    /**
     * Returns total lines-of-code in this method with hit data.
     */
    public final int getTotalLines() {
	    // NOVALUE also when the array exists but is empty.
	    return hasLineData() ? total_lines : NOVALUE;
    }

  /**
   * Returns total hit lines in this method.
   */
  public final int getHitLines() {
	return hasLineData() ? hit_lines : NOVALUE;
  }
  
  
	private int totalConditionCount;
	private int missedConditionCount;
	/**
	 * Sentinel for "no data"; the counts are kept non-negative, so -1 does not collide with a real
	 * count.
	 */
	static final int NOVALUE = -1;
	/**
	 * Set once line data arrives, with or without conditions; until then every condition getter
	 * returns NOVALUE.
	 */
	private boolean conditionDataKnown = false;
  
	/**
	 * Returns total hit branches in this method.
	 */
	public int getHitConditionCount() {
		if (!conditionDataKnown)
			return NOVALUE;
		// Each condition counts two outcomes, e.g. 3 conditions give a total of 6, and with 2
		// untaken outcomes this returns 4.
		return totalConditionCount-missedConditionCount;
	}

	/**
	 * Returns total branches in this method.
	 */
	public int getTotalConditionCount() {
		if (!conditionDataKnown)
			return NOVALUE;
		return totalConditionCount;
	}
	
	public void setNoConditionData()
	{
		// Precondition: only valid while no condition or switch data has been added.
		assert(lineConditionData == null);
		conditionDataKnown = true;
	}

  
	/**
	 * Returns total hit branches in this method for a line.
	 * @param line Line Number of line we wish to retrieve the total hit branches for.
	 * @return Total hit branches in the specified line or NOVALUE if this method has not branching data.<br>
	 * <strong>Note:</strong> The <code>line</code> value uses an absolute numbering system and does not caclulate the 
	 * offset from the first line of the method.
	 */
	public int getHitConditionCount(int line) {
		
		int total = getTotalConditionCount(line);
		int missed = getMissedConditionCount(line); 
		if (total == NOVALUE || missed == NOVALUE) {
			return NOVALUE;
		}
		return total-missed;
	}

	/**
	 * Returns total not hit branches in this method for a line.
	 * @param line Line number of the line we wish to retrieve the not hit branches for.
	 * @return Total not hit branches in the specified line, 0 if this method or specific line has no non taken branching data
	 * or NOVALUE if this method has not branching data.
	 * <strong>Note:</strong> The <code>line</code> value uses an absolute numbering system and does not caclulate the 
	 * offset from the first line of the method.
	 */
	public int getMissedConditionCount(int line) {
		if (!conditionDataKnown)
			return NOVALUE;
		if (this.lineConditionData == null)
			return 0;
		// The line must lie inside the method; unlike getLineData, an out-of-range line is not
		// mapped to a default here.
		LineConditionCovData lcd = getLineConditionData(line-method.getStartLine());
		if (lcd == null)
			return 0;
		return lcd.getMissedConditionCount();
	}

	/**
	 * Returns total branches in this method for a line.
	 * @param line Line number of the line we wish to retrieve the total count of branches for.
	 * @return Total branches in the specified line or 0 if this method or specific line has no branching data
	 * or NOVALUE if this method has not branching data.
	 * <strong>Note:</strong> The <code>line</code> value uses an absolute numbering system and does not caclulate the 
	 * offset from the first line of the method.
	 */
	public int getTotalConditionCount(int line) {
		if (!conditionDataKnown)
			return NOVALUE;
		
		if (this.lineConditionData == null)
			return 0;
		
		LineConditionCovData lcd = getLineConditionData(line-method.getStartLine());
		if (lcd == null)
			return 0;
		return lcd.getTotalConditionCount();
	}

	/**
	 * Returns an Iterator to access all Branching for a specific line or 
	 * empty iterator if there is no branching data for that line.
	 * @param line Line number of the line we wish to access the branches for.
	 * <strong>Note:</strong> The <code>line</code> value uses an absolute numbering system and does not caclulate the 
	 * offset from the first line of the method.
	 */
	public Iterator getConditionData(int line) {
		if (!conditionDataKnown || this.lineConditionData == null)
			return emptyIterator;
		LineConditionCovData lcd = getLineConditionData(line-method.getStartLine());
		if (lcd == null) {
			return emptyIterator;
		}
		return lcd.getConditionData();
	}
	/**
	 * Keyed by Integer line offset, one entry per line with conditions or switches; null until
	 * such data is added, which is what hasConditionData reports.
	 */
	private Map lineConditionData = null; 
	
	private void initLinConditionData()
	{
		assert(lineConditionData == null);
		lineConditionData = new Hashtable();
	}
	
	private LineConditionCovData getLineConditionData(int line)
	{
		assert(line>= 0 && line<lines.length);
		if (lineConditionData == null)
			return null;
		// Lines without code and filtered lines give null, which the per-line getters turn into 0.
		if (lines[line] != null && !lines[line].isFiltered())
			return (LineConditionCovData)lineConditionData.get(Integer.valueOf(line));
		return null;
	}
	
	
	private LineConditionCovData createLineConditionData(int line)
	{
		assert(line>= 0 && line<lines.length);
		Integer key = Integer.valueOf(line);
		LineConditionCovData obj = new LineConditionCovData();
		// Precondition: each line offset gets one entry; a second create for the same line fails
		// this assertion.
		assert(lineConditionData.get(key) == null);;
		lineConditionData.put(key, obj);
		return obj;
	}
	
	public final boolean hasConditionData()
	{
		return (lineConditionData != null);
	}
	
	/**
	 * Entry i is the chain of conditions for line offset i, and a null chain leaves that line
	 * without an entry. Each condition adds two outcomes and one missed per untaken side, e.g.
	 * only true taken gives total +2 and missed +1.
	 */
	private void addConditionData(ConditionData[] conditionData) {
		
		if (lineConditionData == null) {
			initLinConditionData();
			conditionDataKnown = true;
		}
		for(int i=0; i < conditionData.length; i++) 
		{
			LineConditionCovData lcd = null;
			for(ConditionData de = conditionData[i]; de != null; de=de.next()) 
			{
				//lazy creation of line data
				if (lcd == null)
					lcd = createLineConditionData(i);
				ConditionalData conditional = new ConditionalData(de);
				lcd.addConditionData(conditional);				
				totalConditionCount+=2;
				//evaluate our counters
				if (!conditional.wasFalseHit())
					missedConditionCount++;
				if (!conditional.wasTrueHit())
					missedConditionCount++;
			}
		}
	}
	
	protected void addSwitchData(com.dratafen.datasource.session.cov.SwitchData[] switchData) {
		
		// The known flag and the map are set together here; setNoConditionData sets the flag
		// alone, and it is only called when there are no switches.
		assert((!conditionDataKnown && lineConditionData == null) || (conditionDataKnown && lineConditionData != null));
		
		if (lineConditionData == null) {
			initLinConditionData();
			conditionDataKnown = true;
		}
		for(int i=0; i < switchData.length; i++) 
		{
			if (switchData[i] != null) {
				// Reuses the entry addConditionData created for this line, if any.
				LineConditionCovData lcd = getLineConditionData(i);
				if (lcd == null)
					lcd = createLineConditionData(i);
			
				for(com.dratafen.datasource.session.cov.SwitchData de = switchData[i]; de != null; de = de.next()) 
				{
					SwitchData sd = new SwitchData(de);
					lcd.addSwitchData(sd);
					// A switch adds getCaseNumber outcomes, of which getMissedCaseNumber count as
					// missed.
					totalConditionCount+= sd.getCaseNumber();
					missedConditionCount+= sd.getMissedCaseNumber();
				}
			}
		}
	}	  
  
	 /**
	 * Returns the short name of the method this node represents.
	 */
	public String toString() {
		return( method.getShortName( true ));
	}

	/**
	 * Stateless, so the single shared instance serves every caller.
	 */
	private static class EmptyIterator 
		implements Iterator
	{
		public boolean hasNext() {
			return false;
		}
		public Object next() {
			throw new NoSuchElementException();
		}
		public void remove() {
			throw new NoSuchElementException();
		}	
	}
	
}
