/*
 * Provides the main console window. The constructor routes window closing and F1 through its own
 * handlers and takes its title, background and icon from the resource manager keyed by the frame
 * name. Unless told not to, it builds the menu bar, a toolbar (only for "main" frames) and a
 * status bar with a session indicator, and it listens for appearance settings. Window bounds and
 * the maximized flag are stored through the ini manager: they are read once, on the first
 * setVisible(true), and written on close. The nested actions print or export the selected view
 * through its report writers. They enable themselves as the selected tab changes, according to
 * whether that view has writers.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPMenuBar;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.licenseui.TrialPatch;
import com.klg.dratafen.report.PDFReportWriter;
import com.klg.dratafen.report.PrintReportGenerator;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class ConsoleMainFrame extends JFrame implements FrameInterface, SettingsListener {

  /**
   * Status texts, tooltips and indicator icons are loaded once, when the class is initialised.
   */
  private static final String SESSION_NOT_RUNNING = JPResourceManager.getInstance().getString("SessionNotRunning");
  private static final String SESSION_RUNNING = JPResourceManager.getInstance().getString("SessionRunning");
  private static final ImageIcon animatedGIF16 = JPResourceManager.getInstance().getIcon("animatedSession");
  private static final ImageIcon staticGIF16 = JPResourceManager.getInstance().getIcon("noSession");
  private static final ImageIcon animationsOffGIF = JPResourceManager.getInstance().getIcon("staticSession");
  private static final String SESSION_NOT_RUNNING_TOOLTIP = JPResourceManager.getInstance().getString("SessionNotRunningTooltip");
  private static final String SESSION_RUNNING_TOOLTIP = JPResourceManager.getInstance().getString("SessionRunningTooltip");

  public static Boolean windowLock = new Boolean(false);

  /**
   * Chooses the path in close(): when true, it either exits the application or runs close_action;
   * when false, it only disposes this frame.
   */
  boolean exit = true;
  /**
   * Kept current by the window listener so writeIni can store the origin instead of the position
   * of a minimized window.
   */
  boolean iconified = false;
  boolean maximized = false;
  JPAction close_action;
  Component mainChild;
  JPMenuBar menuBar;
  JPToolBar toolBar;
  JPPanel toolbarPanel;
  JPPanel runtime_panel, analysis_panel;
  JPStatusBar statusBar;
  JPPanel mainPanel;

  /**
   * Set by readIni so the stored bounds are applied only at the first setVisible(true), not each
   * time the frame is shown.
   */
  boolean ini_read = false;

  /**
   * Static, so the icon loaded for the first frame is reused by every later frame.
   */
  static ImageIcon icon = null;

  public String baseTitle;

  private JButton sessionIndicator;

  private boolean turnOffAnimations;

  /**
   * The four report-writer classes are resolved lazily by name through classForName and cached in
   * these static fields, which all action instances share.
   */
  static Class pdfReportWriterClass;

  static Class htmlReportWriterClass;

  static Class csvReportWriterClass;

  static Class textReportWriterClass;

  public ConsoleMainFrame() {
    this("");
  }

  public ConsoleMainFrame(String name) {
    this(name, null);
  }

  public ConsoleMainFrame(String name, JPAction close) {
    this(name, close, true);
  }

  /**
   * Passing createComponents as false lets a subclass skip the default menu bar, toolbar and
   * status bar. setSessionRunning, add and setStatusText then need those parts to be supplied some
   * other way.
   */
  protected ConsoleMainFrame(String name, JPAction close, boolean createComponents) {
    super(name);
    setName(name);
    getContentPane().setLayout(new BorderLayout());
    // Closing is left to the listener's close(), which saves the ini settings before the frame is
    // exited, delegated or disposed.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent evt) {
        iconified = true;
      }

      public void windowDeiconified(WindowEvent evt) {
        iconified = false;
      }

      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Only a bare F1 with no modifier keys opens the help for the current window.
        if (e.isActionKey() && e.getKeyCode() == KeyEvent.VK_F1 && e.getModifiers() == 0) {
          JPApplication.getActionManager().invokeAction("helpOnWindow");
        }
      }
    });
    close_action = close;
    JPResourceManager rm = JPResourceManager.getInstance();
    // The frame name serves as the resource key for the title and the background colour. A null
    // name leaves both unset.
    if (name != null) {
      baseTitle = rm.getTitle(name);
      setTitle(baseTitle);
      Color bg = rm.getColor(name);
      if (bg != null)
        setBackground(bg);
    }

    if (icon == null)
      icon = rm.getIcon(name);
    if (icon != null) {
      setIconImage(icon.getImage());
    }
    if (createComponents) {
      createComponents();
    }
    JPApplication.appl.getHelp().enableHelp(this);
    // The flag is cached so settingsChanged can act only when its value flips.
    turnOffAnimations = JPConsole.instance.getOptions().getAppearanceOptions().getTurnOffAnimations();
    DrataFen.app.getOptions().getAppearanceOptions().addSettingsListener(this);
  }

  public void setBaseTitle(String name) {
    baseTitle = JPResourceManager.getInstance().getTitle(name);
    setTitle(baseTitle);
  }

  public static FrameInterface create(String name) {
    return new ConsoleMainFrame(name);
  }

  /**
   * Needs createComponents to have run, because sessionIndicator and statusBar are created there.
   */
  public void setSessionRunning(boolean sessionRunning) {
    if (sessionRunning) {
      if (JPConsole.instance.getOptions().getAppearanceOptions().getTurnOffAnimations()) {
        sessionIndicator.setIcon(animationsOffGIF);
      } else {
        sessionIndicator.setIcon(animatedGIF16);
      }
      statusBar.setText3(SESSION_RUNNING);
      sessionIndicator.setEnabled(true);
      sessionIndicator.setToolTipText(SESSION_RUNNING_TOOLTIP);
    } else {
      sessionIndicator.setIcon(staticGIF16);
      statusBar.setText3(SESSION_NOT_RUNNING);
      sessionIndicator.setEnabled(false);
      sessionIndicator.setToolTipText(SESSION_NOT_RUNNING_TOOLTIP);
    }
  }

  /**
   * Swaps the icon only while the indicator is enabled, that is while a session runs. A disabled
   * indicator keeps the static icon, and setSessionRunning picks the right icon the next time a
   * session starts.
   */
  public void settingsChanged(SettingsEvent event) {
    if (JPConsole.instance.getOptions().getAppearanceOptions().getTurnOffAnimations() != turnOffAnimations) {
      turnOffAnimations = JPConsole.instance.getOptions().getAppearanceOptions().getTurnOffAnimations();
      if (sessionIndicator.isEnabled()) {
        if (turnOffAnimations) {
          sessionIndicator.setIcon(animationsOffGIF);
        } else {
          sessionIndicator.setIcon(animatedGIF16);
        }
      }
    }
  }

  protected void createComponents() {
    menuBar = createMenuBar();
    setJMenuBar(menuBar);
    mainPanel = new JPPanel();
    mainPanel.setLayout(new BorderLayout());
    JPPanel panel = createToolBar();
    if (panel != null)
      mainPanel.add(panel, BorderLayout.NORTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    sessionIndicator = new JButton();
    sessionIndicator.setIcon(staticGIF16);
    sessionIndicator.setEnabled(false);
    // Makes the button the observer of the animated image, so each new GIF frame repaints the
    // button.
    animatedGIF16.setImageObserver(sessionIndicator);
    sessionIndicator.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Clicking the indicator opens the runtime view for the analysis type the viewer agent
        // reports.
        int viewerType = DrataFen.app.getViewerAgent().getAnalysisType();
        JPConsole.instance.showRuntimeView(viewerType);
      }
    });
    statusBar = new JPStatusBar(sessionIndicator);
    Color bg = JPResourceManager.getInstance().getColor("PanelBackground");
    if (bg != null)
      statusBar.setBackground(bg);
    getContentPane().add(statusBar, BorderLayout.SOUTH);
    statusBar.setText3(SESSION_NOT_RUNNING);
  }

  protected JPMenuBar createMenuBar() {
    return DrataFen.app.createMenuBar("mainCombined");
  }

  public JPMenuBar getMenubar() {
    return menuBar;
  }

  public void restoreMenubar() {
    setJMenuBar(menuBar);
  }

  public void setTitle(String title) {
    super.setTitle(title);
    JPApplication.appl.setWindowTitle(this);
  }

  public void setStatusText(String text) {
    statusBar.setText(text);
  }

  public JPToolBar getToolBar() {
    return toolBar;
  }

  protected JPPanel createToolBar() {
    // only main frames get a toolbar
    if (!getName().startsWith("main")) {
      return null;
    }
    JPPanel panel = new JPPanel();
    panel.setLayout(new BorderLayout());
    // CombinedToolBar.Factory supplies the grouped runtime and analysis panels that
    // populateMainToolbar lays out.
    toolBar = new CombinedToolBar("mainToolBar");
    toolBar.populateMainToolbar(new CombinedToolBar.Factory());
    panel.add(BorderLayout.CENTER, toolBar);
    return panel;
  }

  public TrialPatch getTrialPatch() {
    // Only usable on frames whose name starts with "main", because toolBar stays null for the
    // others.
    return toolBar.getTrialPatch();
  }

  public boolean getExitOnClose() {
    return exit;
  }

  /**
   * Overrides add so content goes into the centre of mainPanel, beneath the toolbar, and not into
   * the content pane. A JPPanel child reads its own ini settings at once.
   */
  public Component add(Component comp) {
    mainChild = mainPanel.add(BorderLayout.CENTER, comp);
    if (mainChild instanceof JPPanel) {
      ((JPPanel)mainChild).readIni();
    }
    return mainChild;
  }

  public Component getMainChild() {
    return mainChild;
  }

  public void setBounds(int x, int y, int w, int h) {
    // Keeps the frame reachable on the desktop. With a desktop of 0,0,1920x1080, a request of
    // x=1900, y=-10, w=2000, h=1200 becomes x=1870, y=0, w=1920, h=1030.
    Rectangle bounds = SystemInterface.getDesktopBounds();
    w = Math.min(w, bounds.width);
    h = Math.min(h, bounds.height - 50);
    if (x < bounds.x) {
      x = bounds.x;
    } else {
      x = Math.min(x, bounds.x + bounds.width - 50);
    }
    if (y < bounds.y) {
      y = bounds.y;
    } else {
      y = Math.min(y, bounds.y + bounds.height - 50);
    }
    super.setBounds(x, y, w, h);
  }

  public void writeIni() {
    writeIni(getName());
  }

  private void writeIni(String comp_name) {
    // Batch mode brackets all writes, including the child's, so they are grouped into one ini
    // update.
    JPIniFileManager.getInstance().setIniBatch(true);
    Rectangle bounds = getBounds();
    if (iconified) {
      bounds.y = 0;
      bounds.x = 0;
    }
    JPIniFileManager.getInstance().setIniValue(comp_name, "bounds", bounds);

    // Was it maximized?
    boolean isMaximized = (getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH;
    JPIniFileManager.getInstance().setIniValue(comp_name, "maximized", isMaximized);

    if (mainChild instanceof JPPanel)
      ((JPPanel)mainChild).writeIni();
    JPIniFileManager.getInstance().setIniBatch(false);
  }

  private void readIni() {
    readIni(getName());
  }

  private void readIni(String comp_name) {
    // Size / position:
    int[] aBounds = JPIniFileManager.getInstance().getIniIntList(comp_name, "bounds", null);
    // Stored bounds are used only when all four values exist and the width and height are
    // positive. They still go through the clamping in setBounds, so a saved position on a desktop
    // that is now smaller is pulled back into view.
    if (aBounds != null && aBounds.length == 4 && aBounds[2] > 0 && aBounds[3] > 0) {
      setBounds(aBounds[0], aBounds[1], aBounds[2], aBounds[3]);
    }
    // Max/min
    maximized = JPIniFileManager.getInstance().getIniBoolean(comp_name, "maximized", maximized);

    // mark the settings as read so they are read only once
    ini_read = true;
  }

  public void setVisible(boolean visible) {
    // Settings are read only when an application instance exists and the frame is being shown. The
    // child is told the frame opened only after super.setVisible has shown it.
    if (JPApplication.appl != null && visible) {
      if (!ini_read)
        readIni();
    }
    super.setVisible(visible);
    if (getMainChild() instanceof JPPanel && visible) {
      ((JPPanel)getMainChild()).frameOpened();
    }
  }

  /**
   * Settings are written first in every branch, so the bounds survive whether the application
   * exits, the close action runs, or the frame is only disposed.
   */
  public void close() {
    writeIni();
    if (exit && close_action == null) {
      DrataFenExit.exit(0);
    } else if (exit) {
      close_action.actionPerformed(null);
    } else {
      dispose();
      if (getMainChild() instanceof JPPanel) {
        ((JPPanel)getMainChild()).frameClosed();
      }
    }
  }

  public void centerOnScreen(double resize) {
    JPApplication.centerAndSizeWindowOnScreen(this, resize, resize, false);
  }

  public static class HelpOnWindowAction extends JPAction {
    public static final String ACTION_NAME = "helpOnWindow";

    public HelpOnWindowAction() {
      super(ACTION_NAME, true);
    }

    /**
     * Chooses the help topic. It uses the selected view's name, or the application frame's name
     * when no view is selected. Source views use their component name instead, and any name
     * without a help entry falls back to "main".
     */
    public void actionPerformed(ActionEvent e) {
      String helpName = null;
      String winName;
      if (JPConsole.instance.getSelectedView() != null) {
        winName = JPConsole.instance.getSelectedView().getViewName();
      } else {
        winName = JPApplication.appl.getFrame().getName();
      }
      if (winName.startsWith("source")) {
        winName = ((Component)JPConsole.instance.getSelectedView()).getName();
      }
      if (JPResourceManager.getInstance().getHelp(winName) != null) {
        helpName = winName;
      } else {
        helpName = "main";
      }

      JPApplication.appl.getHelp().context(helpName);
    }
  }

  public static class PrintAction extends JPAction implements SelectedViewListener {
    public static final String ACTION_NAME = "print";

    public PrintAction() {
      super(ACTION_NAME);
      // Registers with each analysis type's view manager so selectedTabChanged can track every tab
      // switch.
      AbstractAnalysis[] analyses = JPConsole.instance.getAnalysisTypes();
      for (int a = 0; a < analyses.length; a++) {
        analyses[a].getViewManager().addSelectedListener(this);
      }
    }

    public void actionPerformed(ActionEvent e) {
      JPTabbedView panel = JPConsole.instance.getSelectedView();
      // Writers that cannot produce PDF are set to null in the array while the rest are counted.
      // For example, with 3 writers of which 1 is not PDFable, count is 2 and the choice dialog
      // opens. With a single PDFable writer, printing starts with no dialog.
      Component[] writers = JPUtil.getAllListeners((Container)panel, pdfReportWriterClass == null ? pdfReportWriterClass = ConsoleMainFrame.classForName("com.klg.dratafen.report.PDFReportWriter")
          : pdfReportWriterClass);
      if (writers != null && writers.length != 0) {
        int count = 0;
        for (int a = 0; a < writers.length; a++) {
          if (((PDFReportWriter)writers[a]).isPDFable()) {
            count++;
          } else {
            writers[a] = null;
          }
        }
        boolean do_no_print = false;
        if (count > 1) {
          JPPrintDialog.show(writers);
          do_no_print = true;
          // After the dialog, printing is skipped when every entry is null.
          for (int a = 0; a < writers.length; a++) {
            if (writers[a] != null) {
              do_no_print = false;
              break;
            }
          }
        }
        if (do_no_print)
          return;

        try {
          PrintReportGenerator.getInstance().print(writers, panel);
        } finally {
          // The wait cursor is cleared in finally, whether or not printing throws.
          JPApplication.appl.setWaitCursor(false);
        }
      }
    }

    /**
     * Enables the action when the currently selected view contains at least one PDF report writer.
     * A null panel disables it.
     */
    public void selectedTabChanged(JPTabbedView panel) {
      if (panel == null) {
        setEnabled(false);
      } else {
        Component writers[] = JPUtil.getAllListeners((Container)JPConsole.instance.getSelectedView(), pdfReportWriterClass == null ? pdfReportWriterClass = ConsoleMainFrame
            .classForName("com.klg.dratafen.report.PDFReportWriter") : pdfReportWriterClass);
        setEnabled(writers != null && writers.length != 0);
      }
    }
  };

  public static class ExportTableToCSVAction extends JPAction implements SelectedViewListener {
    public static final String ACTION_NAME = "exportToCSV";

    public ExportTableToCSVAction() {
      super(ACTION_NAME, true);
      AbstractAnalysis[] analyses = JPConsole.instance.getAnalysisTypes();
      for (int a = 0; a < analyses.length; a++) {
        analyses[a].getViewManager().addSelectedListener(this);
      }
    }

    /**
     * Collects the CSV writers of the selected view and passes them to the table exporter with
     * format code 3. The wait cursor is cleared even if the export fails.
     */
    public void actionPerformed(ActionEvent e) {
      try {
        JPTabbedView panel = JPConsole.instance.getSelectedView();
        Component[] writers = JPUtil.getAllListeners((Container)panel, csvReportWriterClass == null ? csvReportWriterClass = ConsoleMainFrame
            .classForName("com.klg.dratafen.report.CSVReportWriter") : csvReportWriterClass);
        // export format 3: CSV
        TableExportReportGenerator.getInstance().exportTables(writers, panel, 3);
      } finally {
        JPApplication.appl.setWaitCursor(false);
      }
    }

    public void selectedTabChanged(JPTabbedView panel) {
      if (panel == null) {
        setEnabled(false);
      } else {
        Component writers[] = JPUtil.getAllListeners((Container)JPConsole.instance.getSelectedView(), csvReportWriterClass == null ? csvReportWriterClass = ConsoleMainFrame
            .classForName("com.klg.dratafen.report.CSVReportWriter") : csvReportWriterClass);
        setEnabled(writers != null && writers.length != 0);
      }
    }
  };

  public static class ExportTableToTextAction extends JPAction implements SelectedViewListener {
    public static final String ACTION_NAME = "exportToText";

    public ExportTableToTextAction() {
      super(ACTION_NAME, true);
      AbstractAnalysis[] analyses = JPConsole.instance.getAnalysisTypes();
      for (int a = 0; a < analyses.length; a++) {
        analyses[a].getViewManager().addSelectedListener(this);
      }
    }

    /**
     * Same as the CSV export, but uses the text writers and format code 1.
     */
    public void actionPerformed(ActionEvent e) {
      try {
        JPTabbedView panel = JPConsole.instance.getSelectedView();
        Component[] writers = JPUtil.getAllListeners((Container)panel, textReportWriterClass == null ? textReportWriterClass = ConsoleMainFrame
            .classForName("com.klg.dratafen.report.TextReportWriter") : textReportWriterClass);
        // export format 1: plain text
        TableExportReportGenerator.getInstance().exportTables(writers, panel, 1);
      } finally {
        JPApplication.appl.setWaitCursor(false);
      }
    }

    public void selectedTabChanged(JPTabbedView panel) {
      if (panel == null) {
        setEnabled(false);
      } else {
        Component writers[] = JPUtil.getAllListeners((Container)JPConsole.instance.getSelectedView(), textReportWriterClass == null ? textReportWriterClass = ConsoleMainFrame
            .classForName("com.klg.dratafen.report.TextReportWriter") : textReportWriterClass);
        setEnabled(writers != null && writers.length != 0);
      }
    }
  };

  public static class ExportTableToHTMLAction extends JPAction implements SelectedViewListener {
    public static final String ACTION_NAME = "exportToHTML";

    public ExportTableToHTMLAction() {
      super(ACTION_NAME, true);
      AbstractAnalysis[] analyses = JPConsole.instance.getAnalysisTypes();
      for (int a = 0; a < analyses.length; a++) {
        analyses[a].getViewManager().addSelectedListener(this);
      }
    }

    /**
     * Same as the CSV export, but uses the HTML writers and format code 2.
     */
    public void actionPerformed(ActionEvent e) {
      try {
        JPTabbedView panel = JPConsole.instance.getSelectedView();
        Component[] writers = JPUtil.getAllListeners((Container)panel, htmlReportWriterClass == null ? htmlReportWriterClass = ConsoleMainFrame
            .classForName("com.klg.dratafen.report.HTMLReportWriter") : htmlReportWriterClass);
        // export format 2: HTML
        TableExportReportGenerator.getInstance().exportTables(writers, panel, 2);
      } finally {
        JPApplication.appl.setWaitCursor(false);
      }
    }

    public void selectedTabChanged(JPTabbedView panel) {
      if (panel == null) {
        setEnabled(false);
      } else {
        Component writers[] = JPUtil.getAllListeners((Container)JPConsole.instance.getSelectedView(), htmlReportWriterClass == null ? htmlReportWriterClass = ConsoleMainFrame
            .classForName("com.klg.dratafen.report.HTMLReportWriter") : htmlReportWriterClass);
        setEnabled(writers != null && writers.length != 0);
      }
    }
  };

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the cause, so
   * the lookup can sit inside the actions' conditional expressions.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
