package com.klg.dratafen;

public abstract class JPFilterData implements Cloneable{

	public String pattern;
	public boolean enabled = true;
	public int visibility;
	public static final String WILDCARD = "*";

	public abstract Object clone();

	public abstract boolean isExcluding();

	public abstract boolean equals(Object o);

	/**
	 * Without a '.', an empty string is returned. For example, "a.B.m" gives
	 * "a.B".
	 */
	public String getPatternClass(){
	//return everything up until the last period
		if (pattern == null) {
			return "";
		}else {
			int dot = pattern.lastIndexOf(".");
			return dot < 0 ? "" : pattern.substring(0,dot);
		}
	}

	/**
	 * Without a '.', the whole pattern is returned.
	 */
	public String getPatternMethod(){
	//return everything after the last period
		if (pattern == null) {
			return "";
		}else{return pattern.substring(pattern.lastIndexOf(".") + 1);}
	}

	public boolean isEnabled(){
		return enabled;
	}

	public int getFilterActionValue(){
		return 0;
	}

	public abstract String toString();

	public abstract String toParam();

	/**
	 * A disabled filter gets ":disable" appended, e.g. "p" becomes "p:disable".
	 */
	public String toFullParam(){
		String s = toParam();
		if (!enabled){ s += ":disable"; }
		return s;
	}
}
