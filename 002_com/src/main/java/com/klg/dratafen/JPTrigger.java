/*
 * Describes a trigger as a class/method pattern plus an entry or exit event, an action index, an
 * optional parameter and a firing schedule (first fire, frequency, count, type). Subclasses supply
 * the action names through getActions and a blank instance through create, and clone fills that
 * instance with this trigger's fields. Patterns are stored as "class.method", with "*" for an
 * empty part. getTriggerString builds the text form name:event(first;freq;num):action[:param], and
 * toString adds ":disable" when the trigger is off.
 */
package com.klg.dratafen;

public abstract class JPTrigger implements Cloneable {
  static final public Integer FREQUENCY_TRIGGER_DEFAULT = Integer.valueOf(1);
  static final public Integer FREQUENCY_TRIGGER_FIRE_ONCE = Integer.valueOf(2);
  static final public Integer FREQUENCY_TRIGGER_START_HERE = Integer.valueOf(3);
  static final public Integer FREQUENCY_TRIGGER_CUSTOM = Integer.valueOf(4);
  /**
   * The time default shares the value 1 with the frequency default, so a default trigger is
   * written without any 'm' suffix in getTriggerString.
   */
  static final public Integer TIME_TRIGGER_DEFAULT = FREQUENCY_TRIGGER_DEFAULT;
  static final public Integer TIME_TRIGGER_FIRE_ONCE = Integer.valueOf(5);
  static final public Integer TIME_TRIGGER_START_HERE = Integer.valueOf(6);
  static final public Integer TIME_TRIGGER_CUSTOM = Integer.valueOf(7);
  static final public Integer DEFAULT_FIRST_FIRE = Integer.valueOf(1);
  static final public Integer DEFAULT_FIRE_FREQUENCY = DEFAULT_FIRST_FIRE;
  /**
   * A fire count of -1 is written as "all" by getTriggerString.
   */
  static final public Integer DEFAULT_FIRE_NUM = Integer.valueOf(-1);
  static final public Integer DEFAULT_TRIGGER_TYPE = FREQUENCY_TRIGGER_DEFAULT;

  /**
   * These values index the events array, so event must be 0 or 1 for getTriggerString to work.
   */
  static final public byte ENTRY = 0;
  static final public byte EXIT = 1;

  static final public String METHOD_ENTRY = "entry";
  static final public String METHOD_EXIT = "exit";
  static final public String METHOD_ENTRY_ABBREVIATION = "en";
  static final public String METHOD_EXIT_ABBREVIATION = "ex";

  static final public String[] events = {METHOD_ENTRY, METHOD_EXIT};

  static final public String CLEAR_ACTION = "clear";
  static final public String SNAPSHOT_ACTION = "take_snapshot";
  static final public String EXIT_RUN_ACTION = "end";
  static final public String START_USE_CASE_ACTION = "start_use_case";
  static final public String FINISH_USE_CASE_ACTION = "finish_use_case";
  static final public String PAUSE_ACTION = "pause";
  static final public String RESUME_ACTION = "resume";

  static final public byte START_USE_CASE = 0;
  static final public byte FINISH_USE_CASE = 1;
  static final public byte SNAPSHOT = 2;
  static final public byte CLEAR = 3;

  public JPClass clazz;

  public String pattern;
  public boolean enabled = true;
  public byte event = 0;
  /**
   * Index into the subclass's getActions() array, read by getTriggerString.
   */
  public byte action;
  public String parameter = "";

  public Integer firstFire = DEFAULT_FIRST_FIRE;
  public Integer fireFrequency = DEFAULT_FIRE_FREQUENCY;
  public Integer fireNum = DEFAULT_FIRE_NUM;
  public Integer triggerType = DEFAULT_TRIGGER_TYPE;

  public JPTrigger() {
  }

  /**
   * A null methodName sends clsName through the one-argument setPattern, which also accepts a
   * combined "Cls.meth()" form. The Integer arguments are stored as given, and getTriggerString
   * and equals call methods on them, so they must not be null there.
   */
  public JPTrigger(String clsName, String methodName, byte event, byte action, String param, Integer firstFire, Integer fireFreq, Integer fireNum, Integer triggerType) {
    if (methodName == null) {
      setPattern(clsName);
    } else {
      setPattern(clsName, methodName);
    }

    this.event = event;
    this.action = action;
    this.parameter = param;
    this.firstFire = firstFire;
    this.fireFrequency = fireFreq;
    this.fireNum = fireNum;
    this.triggerType = triggerType;
  }

  public abstract String[] getActions();

  public abstract JPTrigger create();

  /**
   * A null or empty part becomes "*", so (null, "run") gives the pattern "*.run".
   */
  public void setPattern(String clsName, String methodName) {
    if ((clsName == null) || (clsName.length() == 0)) {
      clsName = "*";
    }

    if ((methodName == null) || (methodName.length() == 0)) {
      methodName = "*";
    }

    pattern = new StringBuffer().append(clsName).append('.').append(methodName).toString();
  }

  /**
   * Sets the pattern that this trigger will match.
   *
   * @param pattern the String that represents this pattern
   * @return true if a class match pattern was set, false if a method match pattern was set
   */
  public boolean setPattern(String pattern) {
    if (pattern == null) {
      pattern = "*";
    }

    // Without a trailing "()" the whole text is taken as the class and the method is "*", so
    // "com.a.B" becomes "com.a.B.*" and the method returns true.
    String cls = pattern;
    String method = "*";

    // The split is at the last dot and the "()" is cut off, so "com.a.B.run()" gives class
    // "com.a.B" and method "run".
    if (pattern.endsWith("()")) {
      cls = pattern.substring(0, pattern.lastIndexOf("."));
      method = pattern.substring(pattern.lastIndexOf(".") + 1, pattern.length() - 2);
    }

    this.pattern = new StringBuffer().append(cls).append('.').append(method).toString();

    return method.equals("*");
  }

  public String getName() {
    // When no class is attached, the pattern is shown with "()" added, so "com.a.B.*" gives
    // "com.a.B.*()".
    return (clazz != null) ? (clazz.getName()) : (new StringBuffer().append(getPatternClass()).append('.').append(getPatternMethod()).append("()").toString());
  }

  public void setFirstFire(Integer first) {
    firstFire = first;
  }

  public void setFireFrequency(Integer freq) {
    fireFrequency = freq;
  }

  public void setFireNum(Integer num) {
    fireNum = num;
  }

  public void setTriggerType(Integer type) {
    triggerType = type;
  }

  public void setEvent(byte e) {
    event = e;
  }

  public void setAction(byte a) {
    action = a;
  }

  public void setParameter(String s) {
    this.parameter = s;
  }

  public String getPatternClass() {
    if (pattern == null) {
      return "";
    }

    // Splits at the last dot, so "com.a.B.run" gives "com.a.B" here and "run" from
    // getPatternMethod.
    return pattern.substring(0, pattern.lastIndexOf("."));
  }

  public String getPatternMethod() {
    if (pattern == null) {
      return "";
    }

    return pattern.substring(pattern.lastIndexOf(".") + 1);
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * With pattern "A.run", event EXIT, firstFire 2, fireFrequency 5, fireNum -1 and type
   * TIME_TRIGGER_CUSTOM, this gives "A.run():exit(2m;5m;all):" followed by the action name. No 'm'
   * follows "all".
   */
  public StringBuffer getTriggerString() {
    StringBuffer sb = new StringBuffer(100);

    sb.append(getName());
    sb.append(':');
    sb.append(events[event]);
    sb.append('(');
    sb.append(firstFire);

    if (triggerType.equals(TIME_TRIGGER_START_HERE) || triggerType.equals(TIME_TRIGGER_FIRE_ONCE) || triggerType.equals(TIME_TRIGGER_CUSTOM)) {
      sb.append('m');
    }

    sb.append(';');
    sb.append(fireFrequency);

    if (triggerType.equals(TIME_TRIGGER_CUSTOM)) {
      sb.append('m');
    }

    sb.append(';');

    if (fireNum.intValue() == -1) {
      sb.append("all");
    } else {
      sb.append(fireNum);
    }

    if (triggerType.equals(TIME_TRIGGER_CUSTOM) && !(fireNum.intValue() == -1)) {
      sb.append('m');
    }

    sb.append(')');

    sb.append(':');
    sb.append(getActions()[action]);

    if ((parameter != null) && (parameter.length() != 0)) {
      sb.append(':');
      sb.append(parameter);
    }

    return sb;
  }

  /**
   * Starting from create() keeps the subclass type. Field values are copied as references and are
   * not duplicated.
   */
  public synchronized Object clone() {
    JPTrigger t = create();

    t.pattern = pattern;
    t.clazz = clazz;

    t.action = action;
    t.event = event;
    t.parameter = parameter;

    t.enabled = enabled;
    t.fireFrequency = fireFrequency;
    t.fireNum = fireNum;
    t.firstFire = firstFire;
    t.triggerType = triggerType;

    return t;
  }

  public boolean equals(Object obj) {
    if (obj instanceof JPTrigger) {
      JPTrigger t = (JPTrigger)obj;
      // Names are compared through getName, so a trigger with an attached class is compared by
      // that class's name and not by its pattern. The Integer fields are compared by value.
      return t.getName().equals(getName()) &&
      (t.action == action) &&
      (t.event == event) &&
      (t.parameter == null ? parameter == null : t.parameter.equals(parameter)) &&
      (t.enabled == enabled) &&
      t.fireFrequency.equals(fireFrequency) &&
      t.fireNum.equals(fireNum) &&
      t.firstFire.equals(firstFire) &&
      t.triggerType.equals(triggerType);
    }

    return false;
  }

  public String toString() {
    StringBuffer sb = getTriggerString();

    if (!enabled) {
      sb.append(":disable");
    }

    return sb.toString();
  }
}
