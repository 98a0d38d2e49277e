package com.klg.dratafen.coverage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Model the condition coverage data for a line in a method
 */
public class LineConditionCovData {
    
    /**
     * Total number of conditions in the line.
     */
    private int totalConditionCount = 0;
    /**
     * Number of outcomes (out of totalConditionCount) that have not been hit during execution.
     */
    private int missedConditionCount = 0;
    /**
     * All Conditional entries for this line.
     */
    private final List data = new ArrayList();
    
    /*
     * Getter 
     */
    
    /**
     * @return Number of not hit outcomes in this line
     */
    public int getMissedConditionCount() {
        return missedConditionCount;
    }
    /**
     * @return total number of conditions in this line
     */
    public int getTotalConditionCount() {
        return totalConditionCount;
    }
    /**
     * @return Iterator to access all collected data
     */
    public Iterator getConditionData() {
        return data.iterator();
    }
    
    /*
     * Configuration
     */
    
    
    /**
     * @param conditionalData New Conditional data.
     */
    public void addConditionData (ConditionalData conditionalData)
    {
        data.add(conditionalData);
        // A condition has two outcomes, true and false, and each one never taken counts as missed,
        // e.g. neither taken gives total 2 and missed 2.
        totalConditionCount+=2;
    	if (!conditionalData.wasFalseHit())
    		missedConditionCount++;
    	if (!conditionalData.wasTrueHit())
    		missedConditionCount++;
    }
    

    /**
     * Add new case iterator information into the total coverage data.
     * @param switchData New switch data.
     */
    public void addSwitchData (SwitchData switchData)
    {
        // The list mixes ConditionalData and SwitchData in insertion order, so readers of
        // getConditionData must check each element's type.
        data.add(switchData);
        totalConditionCount+=switchData.getCaseNumber();
    	missedConditionCount+=switchData.getMissedCaseNumber();
    } 
}
