package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.logging.Logger;

import javax.help.BadIDException;
import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/** Utility class for handling all things related to Java Help

    This class give convenience methods to handle a number of operations
    involving Java Help:
    <UL>
      <LI> On-line help using Help window
      <LI> Context-sensitive help using a mapping of logical names to
           help ID's
    </UL>

    Objects that can have help implement the Listener interface and
    its hasHelp method. This method should return true or false depending
    on whether or not there is a help category pertaining to the object
    implementing this interface.
*/
public class JPJavaHelp {

  /**
   * The help window spans 60% of the screen width and 80% of its height. These values are
   * fractions of the screen size.
   */
  public static final double HELP_WIDTH = 0.6;
  public static final double HELP_HEIGHT = 0.8;
  /**
   * The top margin is half the leftover height, a tenth of the screen, so the window is centred
   * vertically.
   */
  public static final double HELP_TOP = (1 - HELP_HEIGHT) / 2;
  /**
   * A left edge at 40% of the width puts the right edge on the screen edge. For example, a screen
   * 1920 wide gives left 768 and width 1152.
   */
  public static final double HELP_LEFT = 1 - HELP_WIDTH;

  /** The Java Help object
  */
  protected static JPJavaHelp help = null;

  /**
   * Help sets that fail to load are logged here, at fine level only.
   */
  protected static final Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());

  /** The Java Help set */
  protected HelpSet hs;

  /** This object's HelpBroker */
  protected HelpBroker hb;

  /**
   * Created only once the broker exists. The contents, index, onHelp and key handlers all go
   * through it.
   */
  private CSH.DisplayHelpFromSource sourceListener;

  /** Whether or not Java Help is available */
  protected boolean helpAvailable;

  /** Java Help bounds */
  protected Rectangle helpBounds;

  /**
   * Tried in this order. The first set that loads becomes the primary set, and later ones are
   * merged into it.
   */
  private final String [] helpSets = {"userguide.hs",
                                      "tutorialhelp.hs",
                                      "appserverinhelp.hs",
                                      "idehelp.hs"};

  /**
   * Resolved once when the class is loaded, before any instance exists.
   */
  private static final String title = JPResourceManager.getInstance().getTitle("HelpWindow");

  /** Basic constructor */
  protected JPJavaHelp() {

    // For convenience
    help = this;

    // Default to help unavailable
    helpAvailable = false;

    // Set up whatever help sets are available
    setHelpSets();

    // Check if we were able to create a help set
    if (hs == null) {
      // If we couldn't then no help is available
      help = null;
      // With help back to null, getHelp returns null, and its next call tries to load the help
      // sets again.
      return;
    }

    // Set the help set title
    hs.setTitle(title);

    // Load the bounds
    loadBounds();

    // Create the help broker
    hb = hs.createHelpBroker();

    // Set the size of the help window
    hb.setSize(helpBounds.getSize());

    // Set the location of the help window
    hb.setLocation(helpBounds.getLocation());

    // Init the presentation
    hb.initPresentation();

    // Get the icon
    Image icon = JPResourceManager.getInstance().getImage(getIconKey());

    // Get the window presentation
    javax.help.WindowPresentation pres = ((DefaultHelpBroker)hb).getWindowPresentation();

    // See if it is a JFrame
    Window window = pres.getHelpWindow();
    // The presentation window is not always a JFrame, so the icon is set only when it is one.
    if (window instanceof JFrame) {
      // Set the icon
      JFrame help_frame = (JFrame)window;
      help_frame.setIconImage(icon);
    }

    // Create a source listener
    sourceListener = new DisplayFromSource(hb);

    // Help is available
    helpAvailable = true;
  }

  /**
   * Each set that throws HelpSetException is logged and skipped. hs stays null when every set
   * fails.
   */
  protected void setHelpSets() {

    int size = helpSets.length;

    for (int i=0; i < size; i++) {
      String help_name = helpSets[i];

      try {
        // Try loading the help from where we're originally loaded from
        URL helpURL = getClass().getClassLoader().getResource(help_name);

        if (hs == null) {
          // Assign to the primary help set
          hs = new HelpSet(null, helpURL);
        }
        else {
          // Add the help set
          hs.add(new HelpSet(null, helpURL));
        }
      }
      catch (HelpSetException hse) {
        // Just log a message...
        INIT_LOG.fine("Couldn't load " + helpSets[i]);
      }
    }
  }

  /**
   * Resource key of the help window icon; subclasses can return another key.
   */
  protected String getIconKey() {
    return "dratafen";
  }

  /** Get the java help object
  */
  public static JPJavaHelp getHelp() {
    // The constructor stores itself in help, so this returns the new instance, or null when no
    // help set loaded.
    if (help == null) {
      // hasn't been loaded yet.. so load it
      new JPJavaHelp();
    }
    // return the help object
    return help;
  }

  /** Check if help is available */
  public boolean isHelpAvailable() {
    return helpAvailable;
  }

  /** Handle the Contents option of the Help menu
   * @param e the event being handled
   */
  public void contents(ActionEvent e) {
    // Handle the event on its own
    // This will open the help window
    sourceListener.actionPerformed(e);
  }

  /** Handle the Index option of the Help menu
   * @param e the event being handled
   */
  public void index(ActionEvent e) {
    // Handle the event on its own
    // This will open the help window
    sourceListener.actionPerformed(e);
  }

  /** Handle the On help option of the Help menu
   * @param e the event being handled
   */
  public void onHelp(ActionEvent e) {
    // Handle the event on its own
    // This will open the help window
    sourceListener.actionPerformed(e);
  }

  /** Handle the Key option of the Help menu
   * @param e the event being handled
   * @param id the help key/id to search for in the help set
   */
  public void key(String id, ActionEvent e) {
    // Handle the event on its own
    // This will open the help window
    sourceListener.actionPerformed(e);
  }

  /** Prepare for quit
  */
  public void quit() {
    // Save the bounds
    saveBounds();
  }

  /** Handle help for the given resource key name.
    The resource name is translated into a help key, and
    a specific frame is passed in as the window that
    initiated the request. Note the window may be any type
    of frame, including a JFrame, a Frame, or a window.
    This is used to position the help window properly.
    <p>
    The resource key name is the name used to get the
    help key name via a call to getHelp, which is then
    translated into a Java Help ID via getHelpMappingString.
  */
  public void context(String help_name, Window frame) {

    // We get the help by lookup via the resource file
    // This can result in a null, meaning that we should go to
    // the main help page
    String help = JPResourceManager.getInstance().getHelp(help_name);

    // Translate the help mapping
    // into a Java Help ID
    String mapping = JPResourceManager.getInstance().getHelpMappingString(help, "JHID");

    // First update the activation window
    try {
      ((DefaultHelpBroker)hb).setActivationWindow(frame);

      // Remember the bounds (always the same for all windows)
      helpBounds.setSize(hb.getSize());
      // Capture where the user left the window, so display() reapplies it and saveBounds persists
      // it. An unknown ID still shows the window at its current page; other exceptions are
      // dropped.
      helpBounds.setLocation(hb.getLocation());

      // Set the current id
      hb.setCurrentID(mapping);

      // Now display
      display();

    }
    catch (BadIDException e) {
      // If the mapping was bad, just go to the main page
      display();
    }
    catch (Exception e) {
    }
  }

  /** Set the dimensions and display the window
  */
  private final void display() {
    // Bounds are reapplied before showing, so every activation window gets the same size and
    // place.
    hb.setSize(helpBounds.getSize());
    hb.setLocation(helpBounds.getLocation());
    hb.setDisplayed(true);
  }

  public void context(String help_name) {
    // The application's top frame acts as the activation window.
    context(help_name, JPApplication.appl.getTopFrame());
  }

  /** Enable button help
   */
  public void enableButtonHelp(String help_name, JButton button) {
    // With no mapping for help_name, the button falls back to the ID of the "main" help entry.
    String help_id = JPResourceManager.getInstance().getHelpMappingString(help_name, "JHID");

    if (help_id != null) {
      hb.enableHelpOnButton(button, help_id, hs);
    }
    else {
      String mainHelp = JPResourceManager.getInstance().getHelp("main");
      help_id = JPResourceManager.getInstance().getHelpMappingString(mainHelp, "JHID");
      hb.enableHelpOnButton(button, help_id, hs);
    }
  }

  /** Enable help on the given object
    @param help_name The name used for the help lookup
    @param target The target of the help action
  */
  public void enableHelp(Component target, String help_name) {

    // Use the root pane if there is one
    JRootPane root = SwingUtilities.getRootPane(target);
    // Registering on the root pane makes the help key work anywhere in that window, not only on
    // the target.
    if (root != null) {
      target = root;
    }

    String help_id = JPResourceManager.getInstance().getHelpMappingString(help_name, "JHID");

    if (help_id != null) {
      hb.enableHelpKey(target, help_id, hs);
    }
    else {
      // Falls back to the "main" help ID. A NullPointerException on the way leaves the target
      // without help.
      try {
        // We get the help by lookup via the resource file
        String help = JPResourceManager.getInstance().getHelp("main");
        String mapping = JPResourceManager.getInstance().getHelpMappingString(help, "JHID");
        hb.enableHelpKey(target, mapping, hs);
      }
      catch(NullPointerException npe) {}
    }
  }

  public void enableHelp(Component target) {

    // A null target means the application frame. Tabbed views and frame interfaces use their
    // component name as the help resource key; all others use "main".
    String help_name = "main";

    // Check if there is a help window to create help for
    if (target == null) {
      // Use the base application
      target = DrataFen.app.getFrame();
    }

    if ((target instanceof JPTabbedView) || (target instanceof FrameInterface)) {
      help_name = target.getName();
    }

    enableHelp(target, JPResourceManager.getInstance().getHelp(help_name));
  }

  /** Load the boundaries for the help window
    The bounds are read from the "Help" section of the ini settings,
    defaulting to a size and position relative to the screen.
  */
  public void loadBounds() {

    // Computed only once. Later calls keep the current rectangle, including changes captured by
    // context. The ini list is read as left, top, width, height.
    if (helpBounds == null) {

      // Get the default size of the help window
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int default_width = (int)(screenSize.width * HELP_WIDTH);
      int default_height = (int)(screenSize.height * HELP_HEIGHT);
      int default_left = (int)(screenSize.width * HELP_LEFT);
      int default_top = (int)(screenSize.height * HELP_TOP);

      // Get the stored values or use the default
      int[] values = JPIniFileManager.getInstance().getIniIntList("Help",
                                                    "bounds",
                                                    new int[] {default_left,
                                                               default_top,
                                                               default_width,
                                                               default_height});

      // Create a rectangle with the bounds
      helpBounds = new Rectangle(values[0], values[1], values[2], values[3]);
    }
  }

  /** Saves the window's boundaries
   */
  public void saveBounds() {
    // Writes the rectangle that loadBounds reads back as left, top, width, height.
    JPIniFileManager.getInstance().setIniValue("Help", "bounds", helpBounds);
  }

  /**
   * An action listener for the HelpContents component menu item.
   */
  static class ContentsAction extends JPAction {

    public static final String ACTION_NAME = "helpContents";

    ContentsAction() {
      super(ACTION_NAME, true);
    }

    public void actionPerformed(ActionEvent e) {
      JPJavaHelp help = JPApplication.appl.getHelp();
      // Goes through context with the "helpContents" resource key rather than through the source
      // listener.
      help.context("helpContents");
    }
  }

  /**
   * An action listener for the HelpIndex component menu item.
   */
  static class IndexAction extends JPAction {

    public static final String ACTION_NAME = "helpIndex";

    IndexAction() {
      super(ACTION_NAME, true);
    }

    public void actionPerformed(ActionEvent e) {
      JPJavaHelp help = JPApplication.appl.getHelp();
      help.index(e);
    }
  }

  /**
   * An action listener for the HelpTutorial component menu item.
   */
  static class TutorialAction extends JPAction {

    public static final String ACTION_NAME = "helpTutorial";

    TutorialAction() {
      super(ACTION_NAME, true);
    }

    public void actionPerformed(ActionEvent e) {
      JPJavaHelp help = JPApplication.appl.getHelp();
      help.context(ACTION_NAME);
    }
  }

  public class DisplayFromSource extends CSH.DisplayHelpFromSource {

    public DisplayFromSource(HelpBroker broker) {
      super(broker);
    }

    /**
     * Stored bounds are applied before the superclass shows the window. Any exception is dropped,
     * and nothing is shown.
     */
    public void actionPerformed(ActionEvent e) {
      // Update the bounds before showing the help window
      try {
        hb.setSize(helpBounds.getSize());
        hb.setLocation(helpBounds.getLocation());

        super.actionPerformed(e);
      }
      catch (Exception exc) {}
    }
  }

  /** Interface implemented by components and objects that can get help.
    Only objects that are using Java Help need implement this interface.
    This is required so the help system know whether or not a given
    component can have help.
  */
  public interface Listener {
    public boolean hasHelp();
  }


}
