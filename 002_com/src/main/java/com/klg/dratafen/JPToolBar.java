package com.klg.dratafen;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.licenseui.TrialPatch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Toolbar panel. The constructor builds a row of buttons named in the resources.
 * populateMainToolbar adds a grid of the runtime group, the analysis group and the fixed options.
 */
public class JPToolBar extends JPPanel {
  private JPPanel panel;
  private TrialPatch trialPatch;

  /**
   * Creates a help button.
   *
   * @return help button
   */
  public static AbstractButton createHelpButton() {
    return JPToolBarButton.create("helpOnToolbar");
  }

  /**
   * Creates an options button.
   *
   * @return options button
   */
  public static AbstractButton createOptionsButton() {
    return JPToolBarButton.create("options");
  }

  /**
   * Creates an messageList button.
   *
   * @return message list button
   */
  public static AbstractButton createMessageListButton() {
    AbstractButton b = JPToolBarButton.create("showMessageList");
    b.setIcon(SystemMessageList.getInstance().getCurrentToolbarIcon());
    b.setEnabled(SystemMessageList.getInstance().getCurrentEnabledState());
    return b;
  }

  /**
   * This sets up the toolBar and populates it with controls from appropriate buttongroups.
   */
  public void populateMainToolbar(Factory factory) {
    JPToolBar toolbar = this;
    JPPanel grid = new JPPanel();
    JPPanel rtp = factory.produceRuntimeGroup();
    JPPanel ap = factory.produceAnalysisGroup();

    grid.setLayout(new GridBagLayout());
    // One constraints object is reused for every cell. Only gridx and weightx change between adds,
    // so each cell keeps the other settings from this line.
    GridBagConstraints gc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

    grid.add(rtp, gc);
    grid.add(new JToolBar.Separator());

    gc.gridx = 1;

    grid.add(ap, gc);

    // add fixed options
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(createMessageListButton());
    panel.add(createOptionsButton());
    panel.add(createHelpButton());

    // Kept in a field for getTrialPatch, which returns null until this method has run.
    trialPatch = new TrialPatch();
    panel.add(trialPatch);

    gc.gridx = 2;
    // Only the last cell takes extra width. The two groups stay at preferred width and the fixed
    // options absorb the rest.
    gc.weightx = 1.0;

    grid.add(panel, gc);

    toolbar.add(grid);
  }

  /**
   * Creates a toolbar with buttons based on the tools returned from the resource file
   *
   * @return the new <CODE>JPToolBar</CODE>
   */
  public static JPToolBar createToolBar(String toolBarName) {
    return new JPToolBar(toolBarName);
  }

  /**
   * A null name leaves the button panel empty; buttons can still be added later with addButton.
   */
  protected JPToolBar(String toolBarName) {
    setLayout(new BorderLayout());
    panel = new JPPanel();
    panel.setLayout(new JCGridLayout(1, 0));

    if (toolBarName != null) {
      addButtons(toolBarName);
    }

    add(panel, BorderLayout.CENTER);
  }

  protected TrialPatch getTrialPatch() {
    return trialPatch;
  }

  /**
   * Only adjusts the size under a FlowLayout. It estimates how many rows the wrapped children need
   * and multiplies the one-row height by that count. Example: width 100 and three children each 40
   * wide (insets and gap included) sum to 120, which is over 100, so the height is twice the
   * one-row height.
   */
  public Dimension getPreferredSize() {
    Dimension actualSize = super.getPreferredSize();

    if (getLayout() instanceof FlowLayout) {
      int width = getWidth();

      // Everything already fits on one row.
      if (width >= actualSize.width) {
        return actualSize;
      }

      Component[] comp = getComponents();
      int hgap = ((FlowLayout)getLayout()).getHgap();

      // A width of 0 means the panel has not been laid out yet, so the plain preferred size is
      // used.
      if ((comp != null) && (width > 0)) {
        int currentX = 0;
        int maxX = 0;
        int maxY = 1;

        for (int i = 0; i < comp.length; i++) {
          // The overflow check runs before the next child is added, so the child that overflowed
          // starts the new row's running width.
          if (width < maxX) {
            maxX = currentX;
            maxY++;
          }

          Insets ci = (comp[i] instanceof Container) ? ((Container)comp[i]).getInsets() : new Insets(0, 0, 0, 0);
          currentX = comp[i].getPreferredSize().width + ci.left + ci.right + hgap;
          maxX += currentX;
        }

        if (width < maxX) {
          maxY++;
        }

        return new Dimension(width, maxY * actualSize.height);
      } else {
        return actualSize;
      }
    } else {
      return actualSize;
    }
  }

  /**
   * Adds a button to the ToolBar
   *
   * @param button button to add to the toolBar
   */
  public void addButton(AbstractButton button) {
    panel.add(button);
  }

  /**
   * Method to add a separator to the toolbar.
   */
  public void addSeparator() {
    panel.add(new JToolBar.Separator());
  }

  /**
   * This adds buttons to the toolbar based on a string from the properties list.
   *
   * @param barName bar to add buttons for
   */
  public void addButtons(String barName) {
    // The resource value is a comma-separated list of button names, and "-" stands for a
    // separator. Entries are not trimmed, so spaces next to commas stay in the name. A missing
    // entry adds nothing.
    String toolBar = JPResourceManager.getInstance().getToolBar(barName);

    if (toolBar != null) {
      String[] b = toolBar.split(",");

      for (int i = 0; i < b.length; i++) {
        if (b[i].equals("-")) { // it's a spacer
          panel.add(new JToolBar.Separator());
        } else {
          panel.add(JPToolBarButton.create(b[i]));
        }
      }
    }
  }

  /**
   * This finds a particular AbstractButton on the toolbar and returns it
   *
   * @param name name of the button on the toolbar
   * @return the button or null if not found
   */
  public AbstractButton getButton(String name) {
    // The AbstractButton class is looked up on first use and cached in the static field. The first
    // button whose name matches is returned.
    Component[] comp = JPUtil.getChildren(this, abstractButtonClass == null ? (abstractButtonClass = classForName("javax.swing.AbstractButton")) : abstractButtonClass);

    for (int i = 0; i < comp.length; i++) {
      String compName = comp[i].getName();

      if (compName.equals(name)) {
        return (AbstractButton)comp[i];
      }
    }

    return null;
  }

  /**
   * This gets all the buttons on the toolbar and removes their action
   */
  public void removeButtonsFromAction() {
    // Unregisters every AbstractButton under this toolbar, at any depth, from the action manager.
    Component[] comp = JPUtil.getChildren(this, abstractButtonClass == null ? (abstractButtonClass = classForName("javax.swing.AbstractButton")) : abstractButtonClass);

    for (int i = 0; i < comp.length; i++) {
      JPApplication.getActionManager().removeComponent((AbstractButton)comp[i]);
    }
  }

  /**
   * Recursive. A JPToolBarButton is deselected and its own children are not visited.
   */
  private void reset(Component c) {
    if (c instanceof JPToolBarButton) {
      ((JPToolBarButton)c).setSelected(false);
    } else if (c instanceof Container) {
      Container con = (Container)c;

      for (int i = 0; i < con.getComponentCount(); i++) {
        reset(con.getComponent(i));
      }
    }
  }

  /**
   * Reset all the buttons.
   */
  public void reset() {
    reset(this);
  }

  static Class abstractButtonClass;

  /**
   * This class provides the help on toolbar option
   */
  public static class HelpOnToolbarAction extends JPAction {
    /**
     * Action name.
     */
    public final static String ACTION_NAME = "helpOnToolbar";

    /**
     * Constructs an action for help on toolbar items.
     */
    public HelpOnToolbarAction() {
      super(ACTION_NAME, true);
    }

    /**
     * Executes the help on toolbar item
     *
     * @param event event
     */
    public void actionPerformed(ActionEvent event) {
      String name = null;

      // A source view is identified by its component name rather than its view name. Any name
      // without a help entry falls back to "main".
      if (JPConsole.instance.getSelectedView() != null) {
        name = JPConsole.instance.getSelectedView().getViewName();

        if (name.startsWith("source")) {
          name = ((Component)JPConsole.instance.getSelectedView()).getName();
        }
      } else {
        name = "main"; //If the Help on toolbar item is selected then when no selection is taken the main help file should be used
      }

      if (JPResourceManager.getInstance().getHelp(name) == null) {
        name = "main";
      }

      JPApplication.appl.getHelp().context(name);
    }
  }

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error and keeps the original cause.
      throw(NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  public abstract static class Factory {
    protected abstract JPToolBar produceToolBar(String toolBarName);
    protected abstract JPPanel produceRuntimeGroup();
    protected abstract JPPanel produceAnalysisGroup();
  }
}
