/*
 * Describes one coverage filter as a class.method pattern plus an action that includes, excludes
 * or marks native the matching code. It converts that filter between constructor arguments, a
 * display name, a parameter string and labelled text. The pattern, visibility and enabled fields
 * come from JPFilterData. Both setPattern overloads store the two halves joined by a dot, and the
 * getters split on the last dot. The visibility value doubles as an index into visibility_actions
 * and visibility_action_strings, so it must stay 0, 1 or 2.
 */
package com.klg.dratafen;

public class CovFilterData extends JPFilterData
{
  /**
   * The three action codes are positions in both string arrays below, in the same order.
   */
  static public final int INCLUDE = 0;
  static public final int EXCLUDE = 1;
  static public final int NATIVE_METHOD = 2;
  
  static public final String INCLUDE_VALUE = "include";
  static public final String EXCLUDE_VALUE = "exclude";
  static public final String NATIVE_VALUE =  "native";
  static public final String[] visibility_actions = new String[] 
                                                     { 
                                                       INCLUDE_VALUE,
                                                       EXCLUDE_VALUE,
                                                       NATIVE_VALUE 
                                                     };
  public String [] visibility_action_strings = new String[]
                                                            {
                                                                "FDinclude",
                                                                "FDexclude",
                                                                "FDnative"
                                                            };
  
  /**
   * Static table shared by every instance, each entry pairing a number with a label key.
   */
  static public EntryList entries = null;
  static {
    entries = new EntryList();
    entries.add(12,"Enabled");
    entries.add(23,"FDClass");
    entries.add(24,"FDMethod");
    entries.add(14,"Visibility");
  }

  public CovFilterData() {
    visibility = INCLUDE;
  }
  public CovFilterData( String class_name, String method_name, int action ) {
    // A null method name sends the class name through the one-argument setPattern, which accepts a
    // full "Class.method()" name; otherwise the two parts are joined directly, and the action is
    // stored unchecked.
    if ((method_name) == null)
      setPattern(class_name);
    else
      setPattern(class_name,method_name);
    visibility = action;
  }
  
  public CovFilterData( String name ) {
    this(name,null,INCLUDE);
  }
  
  public CovFilterData( String name, String action_string ) {
    this(name);
    // If no action provided keep the default visibility
    if (action_string == null) {
      return;
    }
    // Only the first character is compared, so any string starting with 'e' gives EXCLUDE and one
    // starting with 'n' gives NATIVE_METHOD; anything else, including "include", keeps the INCLUDE
    // set by this(name).
    if ( (visibility_actions[EXCLUDE].charAt(0)) == action_string.charAt(0) ) {
      visibility = EXCLUDE;
    } else if ( 
                  (visibility_actions[NATIVE_METHOD].charAt(0)) == action_string.charAt(0)
    ){
      visibility = NATIVE_METHOD;
    }
  }
  
  public CovFilterData( String name, String action_string, boolean method_enabled ) {
    this(name, action_string);
    enabled = method_enabled;
  }
  
  /****************************************************************
  // setting the class name and method name and updating the pattern
  // string
  *****************************************************************/  
  public void setPattern(String new_class, String new_method) {
   // Null or empty parts become the wildcard "*", so setPattern(null, "run") stores "*.run".
   if (new_class == null || new_class.length() == 0) new_class = "*";
   if (new_method == null || new_method.length() == 0) new_method = "*";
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
    // Example: "com.a.B.run()" splits at the last dot into class "com.a.B" and method "run",
    // stored as "com.a.B.run"; "com.a.B" has no "()" and becomes "com.a.B.*", and null becomes
    // "*.*".
    if ( new_class.endsWith("()") ){
      new_class = classname.substring(0,classname.lastIndexOf("."));
      new_method =  classname.substring(classname.lastIndexOf(".")+1,classname.length()-2); 
    }
    pattern = new StringBuffer().append(new_class).append('.').append(new_method).toString();
  }
  
  public String getName() {
    // Appending "()" means the result, such as "com.a.B.*()", gives back the same pattern when
    // passed to setPattern(String).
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
  
  public int getFilterActionValue() {
    return visibility;
  }
  
  public void setFilterActionValue(int value) {
    visibility = value;
  }

  public boolean isExcluding() {
    return (visibility == EXCLUDE);
  }
  
  public String toParam() {
    // Gives, for example, "com.a.B.run():exclude"; the two-string constructor reads back only the
    // first letter of the action part.
    return new StringBuffer().append(getName()).append(':').append(visibility_actions[visibility]).toString();
  }
  


  public String getActionString() {
    // Both the prefix and the action name are resource labels rather than fixed text.
    StringBuffer buffer = new StringBuffer(JPResourceManager.getInstance().getLabel("Visibility"));
    buffer.append('=');
    buffer.append(JPResourceManager.getInstance().getLabel(visibility_action_strings[visibility]));
    return buffer.toString();
   }
  
  public synchronized Object clone() {
    // The no-argument constructor sets INCLUDE, which the copied visibility then overwrites.
    CovFilterData cd = new CovFilterData();
    cd.pattern = pattern;
    cd.visibility = visibility;
    cd.enabled = enabled;
    return cd;
  }
  /**
   * compare two CovFilterData object.
   * @return true if patterns,action,enabled_state match
   */
  public boolean equals(Object o){
    if((o instanceof CovFilterData)== false)return false;
    CovFilterData rhs =(CovFilterData)o;
    // Two filters are equal only when their names, actions and enabled flags all match.
    return (rhs.getName().equals(getName()) &&
    				rhs.visibility == visibility &&
    				rhs.enabled == enabled);
  }
  
  public String toString() {
    return new StringBuffer().append(getName()).append(" ").append(getActionString()).toString();
  }
}
