/*
 * Defines two fixed sets of filter actions, each action carrying a numeric value handed to
 * ProbeAction. The profiler set has four detail levels and the coverage set has include, exclude
 * and native. getActions picks the set for a mode, and the two toAction methods search that set by
 * name or by value, falling back to the mode's default action.
 */
package com.klg.dratafen.wizard;

/**
 * Code filter actions for the profiler and coverage
 *
 */
public class FilterAction extends ProbeAction {
    //
    // Profiler filter actions
    //
    static final FilterAction LOW_DETAIL = 
	new FilterAction("encapsulated",
			 2, "low.gif", "EncapsulatedTooltip");
    
    /**
     * Values do not follow display order: MEDIUM is 0, HIGH 1 and LOW 2, so lookups go by value,
     * never by array position.
     */
    static final FilterAction MEDIUM_DETAIL = 
	new FilterAction("method", 0,
			 "med.gif", "MethodTooltip");
    static final FilterAction HIGH_DETAIL = 
	new FilterAction("line", 1, 
			 "hi.gif", "LineTooltip");
    static final FilterAction NATIVE_METHOD = 
	new FilterAction("native", 3,
			 "native.gif", "NativeTooltip");
    
    //
    // Coverage filter actions
    //
    static final FilterAction INCLUDE = 
	new FilterAction("include",
			 0, null, "includeTooltip");

    static final FilterAction EXCLUDE = 
	new FilterAction("exclude",
			 1, null, "excludeTooltip");

    /**
     * Shares the name native with NATIVE_METHOD; name lookups still find one action because they
     * search only one mode's set.
     */
    static final FilterAction NATIVE = 
	new FilterAction("native", 
			 2, null, "NativeTooltip");
    

    static final FilterAction[] perfActions = {
	HIGH_DETAIL, MEDIUM_DETAIL, LOW_DETAIL, NATIVE_METHOD
    };

    static final FilterAction[] coverageActions = {
	INCLUDE, EXCLUDE, NATIVE
    };

    public FilterAction(String  name,
		     int    value,
		     String  iconName,
		     String  tooltipKey
		     ) 
    {
	super(name, value, iconName, tooltipKey);
    }

    public static final FilterAction[] getActions(int function) {
	if (function == PERFORMANCE_MODE) {
	    return perfActions;
	}
	if (function == COVERAGE_MODE) {
	    return coverageActions;
	}
	// Any mode other than the two yields null, so both toAction methods require one of the two
	// modes.
	return null;
    }

    /**
     * An unknown name, for example "foo" in performance mode, returns MEDIUM_DETAIL.
     */
    public static final FilterAction toAction(String name, int function) {
	FilterAction[] actions = getActions(function);
	for (int i = 0; i < actions.length; i++) {
	    if (name.equals(actions[i].getName())) {
		return actions[i];
	    }
	}
	return getDefaultAction(function);
    }


    public static final FilterAction toAction(int action, int function) {
	FilterAction[] actions = getActions(function);

	for (int i = 0; i < actions.length; i++) {
	    if (action == actions[i].getValue()) {
		return actions[i];
	    }
	}
	return getDefaultAction(function);
    }


    public static final FilterAction getDefaultAction(int function) {
	if (function == PERFORMANCE_MODE) {
	    return MEDIUM_DETAIL;
	}
	else if (function == COVERAGE_MODE) {
	    return INCLUDE;
	}
	return null;
    }
}
