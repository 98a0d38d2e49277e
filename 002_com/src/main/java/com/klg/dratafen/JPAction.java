package com.klg.dratafen;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

/** JPAction is an extension of the swing Action class
 * which allows for UI components to update themselves.
 * When using actions, you don't reference GUI components
 * at all; instead, you register a component with the action
 * manager.
 */
public class JPAction extends AbstractAction {
  public static class StateChangeException extends Exception {}
                            
  protected boolean cancelled = false;                            
  protected String[] extraLabels;
  protected boolean async = false;
  protected Vector recoverables = new Vector();
   
  public JPAction(String name) {
    this(name, false);
  }


  /** Create an action with the given name and initial enabled state.
   */
  public JPAction(String name, boolean enabled) {
    this(name, enabled, 2);
  }
  
   /** Create an action with the given name and initial enabled state
    * and a fixed number of extra labels
   */
  public JPAction(String name, boolean enabled, int numExtras) {
    super(name);
    setEnabledReal(enabled);
    extraLabels = new String[numExtras];

  }

  /** get the name of this action */
  public String getName() {
    return (String)getValue(Action.NAME);
  }

  protected void setParameter(Object param) {
  }
   
  /**
   * Routes the change through the action manager so registered components follow it. The equality
   * check stops repeated propagation. The local state is also set here because the manager may
   * defer its own update to the event dispatch thread.
   */
  public void setEnabled(boolean b) {
    if (b != isEnabled()) {
      if (JPApplication.getActionManager() != null) {
        JPApplication.getActionManager().setEnabled(this, b);
      }
      setEnabledReal(b);
    }
  }
  
  /**
   * Changes only this action's own state. The manager calls this instead of setEnabled so the
   * change does not come back into the manager.
   */
  public void setEnabledReal(boolean b) {
    super.setEnabled(b);
  }
   
  public boolean wasCancelled() {
    return cancelled;
  }
  
  /**
   * Actions with the same name are equal, and the manager also keys actions by name.
   */
  public boolean equals(Object that) {
    return (that instanceof JPAction) && getName().equals(((JPAction)that).getName());
  }
  public void actionPerformed(ActionEvent e) {
  }
        
  /** update a label with a given string. Updates the label on
   * all components registered under the global action manager 
   */
  public void setExtraLabel(int index, String label) {
    // index must be below the count given at construction (2 by default), or the array access
    // throws.
    extraLabels[index] = label;
    updateAllComponents(); 
  }
  
  public String[] getExtraLabels() {
    return extraLabels;
  }

  /** override this to do something when a new component is added */
  public void newComponentAdded(Object comp) {
     updateComponent(comp);
  }
  
   
  public void updateAllComponents() {
    Vector comps = JPApplication.getActionManager().getActionComponents(getName());
    if (comps != null) {
      for (int i=0; i < comps.size(); ++i) {
        updateComponent(comps.get(i));
      }
    }
  }
   
  /**
   * Only menu items are relabelled, and only once the first extra label is set. The text is the
   * resource message looked up with the action name and the extra labels.
   */
  public void updateComponent(Object comp) {
    if (comp instanceof JMenuItem) {
      if (extraLabels != null && extraLabels.length > 0 && extraLabels[0] != null) {
        ((JMenuItem)comp).setText(JPUtil.removeMnemonic(JPResourceManager.getInstance().getMessage(getName(), extraLabels)));
      }
      return;
    }
    return;
  }

  public String toString() {
    return new StringBuffer().append(getName()).append(" ").append(isEnabled()).toString();
  }

  public boolean isAsync() {
    return async;
  }
  
  public boolean canBeCancelled() {
    return false;
  }

  public static interface Recoverable {
    public void saveState() throws StateChangeException;
    public void restoreState() throws StateChangeException;
    public void clearState();
  }

  /** add a recoverable requesting the ability to rollback an action
   */
  public void addRecoverable(Recoverable rec) {
    recoverables.add(rec);
  }

  /**
   * Recoverables run in registration order. The first exception stops the loop, so later ones are
   * not saved. restoreState works the same way.
   */
  public void saveState() throws StateChangeException {
     for (Enumeration recs = recoverables.elements(); recs.hasMoreElements(); ) {
       Recoverable rec = (Recoverable)recs.nextElement();
       rec.saveState();
     }
  }

  public void restoreState() throws StateChangeException {
     for (Enumeration recs = recoverables.elements(); recs.hasMoreElements(); ) {
       Recoverable rec = (Recoverable)recs.nextElement();
       rec.restoreState();
     }
  }

 public void clearState() {
    for (Enumeration recs = recoverables.elements(); recs.hasMoreElements(); ) {
       Recoverable rec = (Recoverable)recs.nextElement();
       rec.clearState();
     }
  }

}
