package com.klg.jclass.util.swing;

import com.klg.jclass.util.JCEnvironment;
import com.klg.jclass.util.JCVersion;
import com.klg.jclass.util.swing.resources.LocaleBundle;
import com.klg.jclass.util.value.AbstractValueModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueModel;

import java.awt.Component;

/**
* A simple number entry component. May be used to enter integers, floating point 
* values, or other numbers.
*
*
* JCSpinNumberBox
*/
public class JCSpinNumberBox extends AbstractSpinBox {
 /**
  * An operation modifier to indicate entry of integers.
  * @see #setOperation
  * @see #getOperation
  */
 public static final int INTEGER = 1;

 /**
  * An operation modifier to indicate entry of floating point values.
  * @see #setOperation
  * @see #getOperation
  */
 public static final int FLOATING_POINT = 2;

 /**
  * A simple class which contains a maximum and minimum value.
  */
public static class Range implements java.io.Serializable {
  public Number min;
  public Number max;
  
  /**
   * Creates a new Range.
   * @param min The minimum value of the range
   * @param max The maximum value of the range
   */
  public Range(Number min, Number max) {
    this.max = max;
    this.min = min;
  }
}

 /**
  * Selects long or double arithmetic for comparing, spinning, formatting and parsing.
  */
 protected int operation = INTEGER;
 
 protected java.text.NumberFormat format = java.text.NumberFormat.getNumberInstance();
 
 protected Number step = new Integer(1);
 
 /**
  * The default range is the full long range; in FLOATING_POINT mode the bounds are compared as
  * doubles.
  */
 protected Number max = new Long(Long.MAX_VALUE);
 protected Number min = new Long(Long.MIN_VALUE);

 static Class loadClass(String clazz) {
   try {
     return Class.forName(clazz);
   } catch (ClassNotFoundException e) {
     throw new NoClassDefFoundError(e.getMessage());
   }
 }
 /**
  * Cached on the first call to NumberModel.getValueClass.
  */
 private static Class numberClass = null;

 public JCSpinNumberBox() {
   setEditor(new NumberEditor(this));
   setValueModel(new NumberModel());

 }
 /**
  * Sets the operation modifier.
  * Valid arguments are INTEGER and FLOATING_POINT.
  */
 public void setOperation(int op) {
  if (op != INTEGER && op != FLOATING_POINT) {
   throw new IllegalArgumentException(LocaleBundle.string("operation must be one of INTEGER or FLOATING_POINT"));
  }
  if (operation == op) {
    return;
  }  
  int old = operation;
  operation = op;
  firePropertyChange("operation", old, op);
 }
 
 /**
  * Returns the operation modifier.
  * Valid return values are INTEGER and FLOATING_POINT.
  */
 public int getOperation() {
  return operation;
 }
 
 /**
  * Not used.
  */
public void setAbout(String about) {
}

 /**
  * Returns the About string.
  */
 public String getAbout() {
  return JCVersion.getVersionString();
 }

 /**
  * Sets the Spin increment value.
  * The argument must be an instance of Number.
  */
 public void setSpinStep(Number n) {
  step = n;
 }
 
 /**
  * Returns the Spin step.
  */
 public Number getSpinStep() {
  return step;
 }

 public void setValue(Object v) {
  if (!(v instanceof Number)) {
   throw new IllegalArgumentException(LocaleBundle.string("Value for JCSpinNumberBox must be of type Number"));
  }
  setValue((Number)v);
 }

 public void setValue(Number val) {
  if (val != null) {
    // If the given value is outside the range, ignore it
    if (compare(val, max) > 0 || compare(val, min) < 0) {
      return;
    }
  }
  
  Number old = (Number)valueModel.getValue();
  // Values equal under the current operation are skipped, so no event fires; with INTEGER, 3.9
  // over a stored 3 is ignored. A null value still replaces a non-null one.
  if (old != null && compare(val, old) == 0) {
    return;
  }
  valueModel.setValue(val);
 }
  
 /**
  * Returns the value of the JCSpinNubmerBox as a Number.
  */
 public Number getValue() {
  return (Number)valueModel.getValue();
 }
 
 /**
  * Sets the minimum and maximum values in the acceptable range of values.
  */
 public void setValueRange(Number min, Number max) {
  // min equal to max is allowed. The current value is not checked against the new range.
  if (compare(min, max) > 0) {
   throw new IllegalArgumentException(LocaleBundle.string("Min must be less than Max"));
  }
  this.max = max;
  this.min = min;
 }

 /**
  * Sets a range containing the minimum and maximum values in the acceptable range of values.
  */
 public void setValueRange(Range r) {
  setValueRange(r.min, r.max);
 }
 
 /**
  * Returns the maximum value allowed.
  */
 public Number getMaximumValue() {
  return max;
 }

 /**
  * Returns the minimum value allowed.
  */
 public Number getMinimumValue() {
  return min;
 }
 
 /**
  * Sets the format used to calculate the String to be displayed.
  */
 public void setNumberFormat(java.text.NumberFormat fmt) {
  if (fmt == null) {
   throw new NullPointerException(LocaleBundle.string("NumberFormat must be non-null"));
  }
  format = fmt;
 }
 
 /**
  * Returns the format used to calculate the String to be displayed.
  */
 public java.text.NumberFormat getNumberFormat() {
  return format;
 }

 protected void checkArrowButtons() {
  // An arrow is disabled once one more step would leave the range.
  if (compare((Number)spinUp(), max) > 0) {
   setArrowEnabled(upArrow, false);
  } else {
   setArrowEnabled(upArrow, true);
  }
  if (compare((Number)spinDown(), min) < 0) {
   setArrowEnabled(downArrow, false);
  } else {
   setArrowEnabled(downArrow, true);
  }
 }
 
 protected String format(Number n) {
  if (n == null) {
   return "";
  }
  String s = "";
  if (operation == INTEGER) {
   // In INTEGER mode the value is shown truncated toward zero.
   s = format.format(n.longValue());
  } else {
   s = format.format(n.doubleValue());
  }
  return s;
 }

 protected Number parse(String s) {
  Number n = null;
  if (operation == INTEGER) {
   // Changes the format in place, including one supplied through setNumberFormat.
   format.setParseIntegerOnly(true);
  } else {
   format.setParseIntegerOnly(false);
  }
  try {
    // Text that cannot be parsed from its start yields null; any characters after a leading number
    // are ignored.
    n = format.parse(s);
  } catch (java.text.ParseException e) {
  }
  return n;
 }
 
 protected int preferredWidthOfView() {
  int width = 0;
  if (isEditable()) {
   Component view = editor.getEditorComponent();
   // The width is the widest of max, min and, for floating point, one step inside each bound; the
   // current value is restored afterwards.
   editor.setItem(max);
   width = view.getPreferredSize().width;
   editor.setItem(min);
   width = Math.max(width, view.getPreferredSize().width);
   if (operation == FLOATING_POINT) {
    Double n = new Double(min.doubleValue() + step.doubleValue());
    editor.setItem(n);
    width = Math.max(width, view.getPreferredSize().width);
    n = new Double(max.doubleValue() - step.doubleValue());
    editor.setItem(n);
    width = Math.max(width, view.getPreferredSize().width);
   }
   editor.setItem(getValue());
   
  } else {
   Component view = renderer.getComponent(this, max);
   width = view.getPreferredSize().width;
   // The returned component is not used, so the renderer must reconfigure the same view it
   // returned for max.
   renderer.getComponent(this, min);
   width = Math.max(width, view.getPreferredSize().width);
   if (operation == FLOATING_POINT) {
    Double n = new Double(min.doubleValue() + step.doubleValue());
    renderer.getComponent(this, n);
    width = Math.max(width, view.getPreferredSize().width);
    n = new Double(max.doubleValue() - step.doubleValue());
    renderer.getComponent(this, n);
    width = Math.max(width, view.getPreferredSize().width);
   }
   renderer.getComponent(this, getValue());
  }
  return width + JCEnvironment.isWorking("MotifPreferedWidthAjustment");
 }
 
 protected Object spinUp() {
  Number n = (Number)valueModel.getValue();
  if (n == null) {
   // With no value, both directions yield the step itself.
   n = step;
  } else if (operation == INTEGER) {
   long val = n.longValue();
   val += step.longValue();
   n = new Long(val);
  } else {
   double val = n.doubleValue();
   val += step.doubleValue();
   n = new Double(val);
  }
  return n;
 }

 protected Object spinDown() {
  Number n = (Number)valueModel.getValue();
  if (n == null) {
   n = step;
  } else if (operation == INTEGER) {
   long val = n.longValue();
   val -= step.longValue();
   n = new Long(val);
  } else {
   double val = n.doubleValue();
   val -= step.doubleValue();
   n = new Double(val);
  }
  return n;
 }
 
 protected void processValueChanged(JCValueEvent e) {
  Object val = e.getNewValue();
  // The editor and renderer are updated before listeners are notified.
  editor.setItem(val);
  renderer.getComponent(this, val);
  super.processValueChanged(e);
 }
 
 /**
  * null ranks below any number. NaN in either operand compares as 1.
  */
 protected int compare(Number n1, Number n2) {
  int i = 0;
  if (n1 == null) {
   if (n2 == null) {
    i = 0;
   } else {
    i = -1;
   }
  } else if (n2 == null) {
   i = 1;
  } else {
   if (operation == INTEGER) {
    long i1 = n1.longValue();
    long i2 = n2.longValue();
    i = (i1 < i2) ? -1 : i1 == i2 ? 0 : 1;
   } else {
    double i1 = n1.doubleValue();
    double i2 = n2.doubleValue();
    i = (i1 < i2) ? -1 : i1 == i2 ? 0 : 1;
   }
  }
  return i;
 }

 static class NumberModel extends AbstractValueModel implements JCValueModel, java.io.Serializable {
  public Class getValueClass() {
    return numberClass == null ? numberClass = loadClass("java.lang.Number") : numberClass;
  }
 }

 static class NumberEditor extends javax.swing.JTextField implements JCSpinBoxEditor {
  private final JCSpinNumberBox box;
  
  NumberEditor(JCSpinNumberBox box) {
   this.box = box;
  }
  
  public Component getEditorComponent() {
   return this;
  }
  
  public void setItem(Object anObject) {
   if (anObject == null) {
    setText("");
   } else {
    setText(box.format((Number)anObject));
   }
  }
  
  public Object getItem() {
   Object val = box.parse(getText());
   if (val == null) {
    // Unparsable text is replaced by the last stored value, but null is still returned.
    setItem(box.valueModel.getValue());
   }
   return val;
  }
 }
}
