package com.klg.dratafen.profiler;

import com.klg.dratafen.JPTrigger;

public class JPPerfTrigger extends JPTrigger {

	/**
	 * getActions returns this same array, not a copy, so changing it affects every trigger.
	 */
	public static final String[] actions= new String[] {"start_use_case", "finish_use_case", "take_snapshot", "clear"};

	public JPPerfTrigger() {
	}

	public JPPerfTrigger(String name, String action, byte system, byte attributes, String argument, Integer index1, Integer index2, Integer index3, Integer index4) {
		super(name, action, system, attributes, argument, index1, index2, index3, index4);
	}

	/**
	 * Creates an instance of the appropriate trigger.
	 * @return  an instance of the appropriate trigger.
	 */
	public JPTrigger create() {
		// Returns a new empty trigger of this subclass, so callers get these actions from
		// getActions.
		return new JPPerfTrigger();
	}

    /**
     * Returns an array of the possible action as Strings.
	 * @return  an array of the possible action as Strings.
	 */
	public String[] getActions() {
		return actions;
	}
}
