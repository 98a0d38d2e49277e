/*
 * Maps action names to an entry holding a JPAction and its registered buttons, and acts as the
 * single ActionListener on those buttons. A click reaches actionPerformed, which looks the action
 * up by the event's action command and runs it on the event dispatch thread with the wait cursor
 * shown. Enabling goes through an entry, which sets the action with setEnabledReal and copies the
 * state to every registered button; requests from other threads are queued with invokeLater. An
 * action must be added before its buttons, since addComponent ignores names with no entry.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** ActionManager maps a key (typically a menu item name) to an action
 */
public class JPActionManager implements ActionListener {
  private static final Logger GENERAL_LOG;
  
  static {
    GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());
  }
  /**
   * Keyed by action name, each value an Entry; Hashtable rejects null keys, so every lookup needs
   * a non-null name.
   */
  private Hashtable actions = new Hashtable();
    
      
  /** register a component (typically a menu item) under a name */
  public void addComponent(AbstractButton comp, String actionName) {
    Entry entry = (Entry) actions.get(actionName);
    if (entry == null) {
       GENERAL_LOG.finer(new StringBuffer().append("WARNING: adding component, no action for: ").append(actionName).append(" addComponent request IGNORED").toString());
       return;  
    }
    entry.addComponent(comp);
  }
  public void removeComponent(AbstractButton comp) {
    // The lookup key here is the button's action command, so removal finds the entry only when
    // that command equals the name the button was added under.
    String name = comp.getActionCommand();
    if (name == null) {
        GENERAL_LOG.finer(new StringBuffer().append("WARNING: removing component, no actionName for ").append(comp.getName()).toString());
        return;
    }
    Entry entry = (Entry) actions.get(name);
    if (entry == null) {
       return; // wasn't registered, no problem
    }
    entry.removeComponent(comp);
  }

  public void addAction(JPAction action) {
    // Re-adding a name keeps the existing buttons, swaps in the new action and pushes its enabled
    // state to them.
    Entry entry = (Entry) actions.get(action.getName());
    if (entry != null) {
       entry.resetAction(action);
       return;
    }
    entry = new Entry(action);
    actions.put(action.getName(), entry);
  }
    
  public void removeAction(JPAction action) {
    Entry entry = (Entry) actions.get(action.getName());
    if (entry == null) {
        GENERAL_LOG.finer(new StringBuffer().append("ERROR: can't remove action, none registered for name ").append(action.getName()).toString()); 
        return;
     }
    // A different action under the same name is only logged; the entry is removed by name
    // regardless.
    if (entry.action != action) {
        GENERAL_LOG.finer(new StringBuffer().append("WARNING: action removed for \"").append(action.getName()).append("\" not action requested").toString());
     }
     removeAction(action.getName());
  }
    
  public void removeAction(String name) {
     Entry entry = (Entry) actions.get(name);
     if (entry == null) {
        GENERAL_LOG.finer(new StringBuffer().append("ERROR: can't remove action, none registered for name ").append(name).toString());
        return;
    }
    // Buttons are detached first, so the manager stops listening to them before the entry
    // disappears.
    if (entry.components.size() != 0) {
        GENERAL_LOG.warning(new StringBuffer().append("WARNING: removing action ").append(name).append(" with ").append(entry.components.size()).append(" components registered!").toString());
        entry.removeAllComponents();
    }
    actions.remove(name);
  }

  public JPAction getAction(String action) {
    Entry entry = (Entry) actions.get(action);
    if (entry == null) {
       return null;
    }
    return entry.action;
  }
    
  /** get all components registered with the given action.
    * returns null if no action is registered under the name
    */
  public Vector getActionComponents(String name) {
    Entry entry = (Entry) actions.get(name);
    if (entry == null || entry.components == null) {
       return null;
    }
    
    // Returns the entry's own Vector, so changes made by the caller affect the registration.
    return entry.components;
  } 
  
  public void setEnabled(JPAction action, boolean enable) {
    String name = action.getName();
    setEnabled(name, enable);
  }

  /** enable / disable all components registered under key
   */
  public void setEnabled(String name, boolean enable) {
    if (name == null) {
       GENERAL_LOG.finer("ERROR in JPActionManager.setEnabled: null command");
       return;
    }
    Entry entry = (Entry) actions.get(name);
    if (entry == null) {
       GENERAL_LOG.finer(new StringBuffer().append("WARNING: JPActionManager.setEnabled: no action registered for name: ").append(name).toString());
       return;
    }
    // Swing components are updated on the event dispatch thread; from any other thread the change
    // is queued and applied later.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater( new PendingEnable(entry, enable) );
    } else {
      entry.setEnabled( enable );
    }
  }
    
  /* implement the ActionListener interface */
  public void actionPerformed(ActionEvent e) {
    // The button's action command doubles as the action name; a command with no registered action
    // is logged and dropped.
    JPAction action = getAction( e.getActionCommand() );
    if (action != null) {
      invokeAction(action, e);
    } else {
      GENERAL_LOG.finer(new StringBuffer().append("WARNING: no action registered for: ").append(e.getActionCommand()).toString()); 
    }
  }
    
  public void setActionParameter(String name, Object param) {
    JPAction action = getAction(name);
    if ( action == null ) {
       GENERAL_LOG.finer(new StringBuffer().append("WARNING: no registered action: ").append(name).toString());
       return;
    }
    // Forwards to the action's setParameter; JPAction's own version does nothing, so only
    // subclasses that override it use the value.
    action.setParameter(param);
  }

  /** invoke an action on the event dispatch thread.
  */
  public void invokeAction(String name) {
    invokeAction(name, null);
  }

  /** invoke an action on the event dispatch thread.
  */
  public void invokeAction(String name, ActionEvent event) {
    JPAction action = getAction(name);
    if ( action == null ) {
      GENERAL_LOG.finer(new StringBuffer().append("WARNING: no registered action: ").append(name).toString());
      return;
    }
    invokeAction(action, event);
  }

  public void invokeAction(JPAction action, ActionEvent event) {
    //Off the event dispatch thread, hand the action over via a PendingAction.
    if (!SwingUtilities.isEventDispatchThread()) {
       SwingUtilities.invokeLater(new PendingAction(action, event));
    } else {
       // On the event dispatch thread the action runs at once, and finally clears the wait cursor
       // even when actionPerformed throws.
       try {
          JPApplication.appl.setWaitCursor(true);
          action.actionPerformed(event);
       } finally {
          JPApplication.appl.setWaitCursor(false);
       } 
    }
  }
    
  /** Pending action is created off the event dispatch thread,
    * it's used to pass an action and an event back to the event
    * dispatch thread. 
    */
  protected static class PendingAction implements Runnable {
    protected ActionEvent event;
    protected JPAction action;
      
    PendingAction(JPAction action, ActionEvent event) {
      this.action = action;
      this.event = event;
    }

    /**
     * Runs on the event dispatch thread with the same wait-cursor handling as the direct path in
     * invokeAction.
     */
    public void run() {
       try {
          JPApplication.appl.setWaitCursor(true);
          action.actionPerformed(event);
       } finally {
         JPApplication.appl.setWaitCursor(false);
       } 
    }
    JPAction getAction() {
      return action;
    }
    ActionEvent getEvent() {
      return event;
    }
  }    
 
  /* PendingEnable is a Runnable to make sure we can always
   * call an action's (or action component's) setEnabled 
   * method on the event dispatch thread.
   */
  private static class PendingEnable implements Runnable {
      private Entry entry;
      private boolean enabled;
      
      PendingEnable(Entry entry, boolean enabled) {
         this.entry = entry;
         this.enabled = enabled;
      }

      /**
       * Applies the state captured at construction; queued runnables execute in order, so the last
       * pending request wins.
       */
      public void run() {
         entry.setEnabled(enabled);
      }
  }
  
  /** a map entry is a simple key/value pair associating a set of
    * components with a specific key
    */
  private class Entry {
     JPAction action;
     Vector components;
      
      Entry(JPAction action) {
         this.action = action;
         components = new Vector();
     }
      
     /**
      * Only logs; then adopts the new action and applies its current enabled state to all
      * registered buttons.
      */
     void resetAction(JPAction action) {
        if (this.action == null) {
            GENERAL_LOG.finer(new StringBuffer().append("initiating action: ").append(action.getName()).append(" # components: ").append(components.size()).toString());
        } else if (components.size() != 0) {
            GENERAL_LOG.finer(new StringBuffer().append("replacing action: ").append(action.getName()).append(" # components: ").append(components.size()).toString());
        }
        this.action = action;
        setEnabled(action.isEnabled());
     }
         
     void addComponent(AbstractButton comp) {
        // A duplicate registration is ignored, so this entry never adds the manager as a listener
        // to the same button twice.
        if (components.contains(comp)) {
            return;
        }
        components.addElement(comp);
        // The new button takes the action's current enabled state and lets the action update its
        // label before the manager starts listening to it.
        if (action != null) {
            comp.setEnabled(action.isEnabled());
            action.newComponentAdded(comp);
         }
         comp.addActionListener(JPActionManager.this);
     }

     void setEnabled(boolean enabled) {
        if (action == null) {
           GENERAL_LOG.finer("ERROR: can't enable without action");
           return;
        }
        // setEnabledReal changes only the action itself; calling JPAction.setEnabled here would
        // call back into the manager.
        action.setEnabledReal(enabled);
        int numComps = components.size();
        for (int i=0; i < numComps; i++) {
            ((AbstractButton)components.elementAt(i)).setEnabled (enabled);
        }
     }
     void removeComponent(AbstractButton comp) {
       // The listener is removed only if the button was in the list, so unknown buttons are left
       // alone.
       if (components.removeElement(comp)) {
          comp.removeActionListener(JPActionManager.this);
       }
     }
     void removeAllComponents() {
         int numComps = components.size();
         for (int i=0; i < numComps; i++) {
             // Each removal shifts the list left, so index 0 is taken numComps times; with three
             // buttons, the first, then the next, then the last are removed.
             removeComponent((AbstractButton)components.elementAt(0));
         }
    }
  }
}
