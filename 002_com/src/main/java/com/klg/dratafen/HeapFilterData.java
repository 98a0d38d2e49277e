/*
 * Describes one heap filter as a class.method pattern with an enabled flag, read from and written
 * to parameter strings such as "com.a.B.*():true". visibility is used only to choose the label in
 * getActionString. The pattern, visibility and enabled fields come from JPFilterData, and the
 * pattern is joined and split at its last dot.
 */
package com.klg.dratafen;

public class HeapFilterData extends JPFilterData {
	static public final int SHOW_DATA=1;
	static public final String DO_NOT_SHOW_DATA_VALUE = "exclude";
	
	/**
	 * Static table shared by every instance, each entry pairing a number with a label key.
	 */
	static public EntryList entries = null;
	
	static {
		entries = new EntryList();
		entries.add(12,"Enabled");
		entries.add(23,"FDClass");
		entries.add(24,"FDMethod");
		entries.add(44,"FDFilterAction");

	}
	
	public HeapFilterData( String class_name,String method_name) {
		setPattern(class_name,method_name);

	}
	
	public HeapFilterData( String param) {
		// split to get the pattern and enabled state
		int start_index = param.lastIndexOf(':');
		if (start_index == -1) {
			//no enabled state
			setPattern(param);
		} else {
			setPattern(param.substring(0,start_index));
			// Any text starting with "true" enables the filter and anything else disables it;
			// without a colon, enabled keeps its inherited value.
			enabled = param.substring(start_index + 1).startsWith("true");
		}
		
	}
	
	public boolean isExcluding() {
		return false;   // Heap filters only show or hide data, they never exclude.
	}
	/****************************************************************
	// setting the class name and method name and updating the pattern
	// string
	*****************************************************************/	
	public void setPattern(String new_class, String new_method) {
		// Null or empty parts become "*", so setPattern("com.a.B", null) stores "com.a.B.*".
		if (new_class == null || new_class.length() == 0)
			new_class = "*";
		if (new_method == null || new_method.length() == 0)
			new_method = "*";
		pattern = new StringBuffer().append(new_class).append('.').append(new_method).toString();
	}
	/****************************************************************
	// setting the class name and method name and updating the pattern
	// string
	*****************************************************************/	
	public void setPattern(String classname) {
		String new_class = classname;
		if ( new_class == null ) new_class = "*";
		String new_method = "*";
		// A trailing "()" marks a full method name, so "com.a.B.run()" becomes class "com.a.B" and
		// method "run"; without it the whole string is the class and the method is "*".
		if ( new_class.endsWith("()") ){
			new_class = classname.substring(0,classname.lastIndexOf("."));
			new_method =  classname.substring(classname.lastIndexOf(".")+1,classname.length()-2); 
		}
		pattern = new StringBuffer().append(new_class).append('.').append(new_method).toString();
	}
	public String getName() {
		return new StringBuffer().append(getPatternClass()).append('.').append(getPatternMethod()).append("()").toString();
	}
	public String getPatternClass() {
		if (pattern == null) return "";
		int end_index = pattern.lastIndexOf(".");
		return pattern.substring(0,end_index);
	}
	public String getPatternMethod() {
		if (pattern == null) return "";
		int start_index = pattern.lastIndexOf(".") + 1;
		return pattern.substring(start_index);
	}

	public String toParam() {
		// Writes the enabled flag rather than the visibility, so the one-string constructor can
		// read back both the pattern and the flag.
		return new StringBuffer().append(getName()).append(':').append(enabled).toString();
	}
	
	public String getActionString() {
		StringBuffer buffer = new StringBuffer(JPResourceManager.getInstance().getLabel("heapShowData"));
		buffer.append('=');
		// Any visibility other than SHOW_DATA gives the not-shown label.
		buffer.append( visibility == SHOW_DATA ? 
				JPResourceManager.getInstance().getLabel("FDshowHeapData") :  JPResourceManager.getInstance().getLabel("FDdoNotShowHeapData"));
			return buffer.toString();
	}
	
	public synchronized Object clone() {
		// Passing nulls sets a "*.*" pattern, which the copied fields then replace.
		HeapFilterData fd = new HeapFilterData(null,null);
		fd.pattern = pattern;
		fd.visibility = visibility;
		fd.enabled = enabled;
		return fd;
	}
	/**
	 * compare two FilterData object.
	 * @return true if patterns and action match
	 */
	public boolean equals(Object o){
		if((o instanceof HeapFilterData)== false)return false;
		HeapFilterData rhs =(HeapFilterData)o;
		// Unlike CovFilterData, the enabled flag is not compared, so two filters that differ only
		// in that flag are equal.
		return (rhs.getName().equals(getName()) &&
						rhs.visibility == visibility);
	}
	public String toString() {
		return new StringBuffer().append(getName()).append(" ").append(getActionString()).toString();
	}
}
