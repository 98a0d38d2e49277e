package com.klg.dratafen;

/**
 * Descibes a single Filter for filtering profiling (class/method) data out
 * (usually) from reports. Includes methods for parsing the definition out of
 * JPL file value strings.
 */
public class ProfFilterData extends JPFilterData {
	/**
	 * TRACK_* values index visibility_actions, so these numbers and that array's order must change
	 * together.
	 */
	public final static int TRACK_SHOW_METHOD = 0;
	public final static int TRACK_SHOW_LINE = 1;
	public final static int TRACK_HIDE_METHOD = 2;
	public final static int TRACK_NATIVE_METHOD = 3;

	public final static String METHOD_LEVEL = "method";
	public final static String LINE_LEVEL = "line";
	public final static String ENCAPSULATE = "encapsulated";
	// old action name
	public final static String ENCAPSULATE_COMPATIBILITY = "encapsulate";
	public final static String TRACK_NATIVE = "native";
	
	/**
	 * Indexed by TRACK_*: 0 "method", 1 "line", 2 "encapsulated" (hide), 3 "native". Parsing
	 * matches only first letters, so they must stay distinct.
	 */
	public static final String [] visibility_actions = new String [] { METHOD_LEVEL, LINE_LEVEL, 
		ENCAPSULATE, TRACK_NATIVE};

	public static EntryList entries = new EntryList();

	// Initiate static data
	static {
		entries.add(12,	"Enabled");
		entries.add(23,	"FDClass");
		entries.add(24,	"FDMethod");
		entries.add(44,	"FDFilterAction");
	}

	/**
	 * get the 'action' value of the filter
	 */
	public int getFilterActionValue()
	{
		return visibility;
	}

	public ProfFilterData() {
		// A filter with no stated action hides what it matches.
		visibility = TRACK_HIDE_METHOD;
	}

	/**
	 * construct from a class name or pattern and an optional method name,
	 * with the given visibility action
	 *
	 * @param classOrPattern
	 *            a java style name of the form class.methodname() when
	 *            methodName is null, otherwise a class name or pattern
	 * @param methodName
	 * @param isVisible
	 *            one of the TRACK_* values
	 */
	public ProfFilterData(String classOrPattern, String methodName, int isVisible) {
		if (methodName == null) {
			setPattern(classOrPattern);
		} else {
			setPattern(classOrPattern, methodName);
		}
		// Must be a TRACK_* value, because getAction and toParam use it as an index into
		// visibility_actions.
		this.visibility = isVisible;
	}

	public ProfFilterData(String javaString) {
		this(javaString, null, TRACK_HIDE_METHOD);
	}

	public ProfFilterData(String javaString, String action) {
		this(javaString);
		if (action == null)
			return;

		// Only the first character is compared, so the old "encapsulate" still maps to
		// TRACK_HIDE_METHOD. An unknown letter keeps the TRACK_HIDE_METHOD default. An empty
		// action makes charAt(0) throw.
		if( visibility_actions[TRACK_HIDE_METHOD].charAt(0) == action.charAt(0))
			this.visibility = TRACK_HIDE_METHOD;
		else
			if( visibility_actions[TRACK_SHOW_METHOD].charAt(0) == action.charAt(0))
				this.visibility = TRACK_SHOW_METHOD;
			else
				if( visibility_actions[TRACK_SHOW_LINE].charAt(0) == action.charAt(0))
					this.visibility = TRACK_SHOW_LINE;
				else
					if( visibility_actions[TRACK_NATIVE_METHOD].charAt(0) == action.charAt(0))
						this.visibility = TRACK_NATIVE_METHOD;
	}

	public ProfFilterData(String classOrPattern, String methodName, boolean enabled) {
		this(classOrPattern, methodName);
		this.enabled = enabled;
	}

	/**
	 * detect if this filter hides methods instead of showing them
	 *
	 * @return true if and only if the filter excludes a method from reporting
	 */
	public boolean isExcluding() {
		// Native tracking counts as excluding, as hiding does.
		return (this.visibility == TRACK_HIDE_METHOD || this.visibility == TRACK_NATIVE_METHOD);
	}
	

	/**
	 * Calculate the pattern from a class name and and optional method pattern.
	 */
	public void setPattern(String classNamePattern, String methodPattern) {
		// A null or empty part becomes "*", so (null, "run") gives "*.run".
		if (classNamePattern == null || classNamePattern.length() == 0)
			classNamePattern = "*";
		if (methodPattern == null || methodPattern.length() == 0)
			methodPattern = "*";
		pattern = new StringBuffer().append(classNamePattern).append('.').append(methodPattern).toString();
	}

	/**
	 * Create a name from a method name of the form classname.methodname
	 */
	public void setPattern(String classDotMethodName) {
		if (classDotMethodName == null) {
			classDotMethodName = "*";
		}
		String className = classDotMethodName;
		String methodName = "*";
		// Only a name ending in "()" is split at its last dot: "a.b.C.run()" gives "a.b.C" and
		// "run". Such a name must contain a dot, or substring throws. Any other string becomes the
		// class part with method "*": "a.b.C" gives "a.b.C.*".
		if (className.endsWith("()")){
			className = classDotMethodName.substring(0, classDotMethodName.lastIndexOf("."));
			methodName = classDotMethodName.substring(classDotMethodName.lastIndexOf(".")+1, classDotMethodName.length()-2);
		}
		
		pattern = new StringBuffer().append(className).append('.').append(methodName).toString();
	}

	/**
	 * Return the pattern as a name of the form classname.methodname()
	 */
	public String getName() {
		// Reverses setPattern(String): pattern "a.b.C.run" gives "a.b.C.run()".
		return new StringBuffer().append(getPatternClass()).append('.')
				.append(getPatternMethod()).append("()").toString();
	}

	public String getPatternClass() {
		if (pattern == null)
			return "";
		// Splits at the last dot, so "a.b.C.*" gives class "a.b.C" and method "*".
		return pattern.substring(0, pattern.lastIndexOf("."));
	}

	public String getPatternMethod() {
		if (pattern == null)
			return "";
		return pattern.substring(pattern.lastIndexOf(".") + 1);
	}

	/**
	 * Convert this data to a jpl parameter for saving a jpl file.
	 */
	public String toParam() {
		// For example "a.b.C.run():encapsulated". The action word is read back through its first
		// letter.
		return new StringBuffer().append(getName()).append(':').append(visibility_actions[getFilterActionValue()])
				.toString();
	}

	/**
	 * get a string describing this filter's action
	 */
	public String getAction()
	{
		return visibility_actions[visibility];
	}

	/**
	 * Builds a new instance and copies only pattern, visibility and enabled.
	 */
	public synchronized Object clone() {
		ProfFilterData rc = new ProfFilterData();
		rc.pattern = pattern;
		rc.visibility = visibility;
		rc.enabled = enabled;
		return rc;
	}

	/**
	 * Checks the name of the filter, the visibility and the enabled flag and
	 * if they're the same then objects are the same.
	 */
	public boolean equals(Object filter) {
		if (!(filter instanceof ProfFilterData))
			return false;
		ProfFilterData f = (ProfFilterData) filter;
		// Patterns are compared through getName, so two filters match when their class.method()
		// form, action and enabled flag are the same.
		return (f.getName().equals(this.getName()) && f.visibility == this.visibility && f.enabled == this.enabled);
	}

	public String toString() {
		return new StringBuffer().append(getName()).append(" ").append(getAction()).toString();
	}
}
