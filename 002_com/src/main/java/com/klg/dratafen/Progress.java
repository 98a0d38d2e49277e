package com.klg.dratafen;

/**
 * This class displays progress to the console frame. The information is
 * inserted into the title bar of the main console. This also has
 * a setWorking(boolean bool) which will set the progress monitor to report
 * progress or not. If set to false nothing will happen.
 */
public class Progress {

  private static final int MAX_BARS = 100;

  //allow multiple thread to use this class.
  private static Progress instance_ = null;
  private static final Object lock_ = new Object();

  private static boolean working_ = true;
  private String baseTitle_;


  private String title_ = "";
  private int bars_;
  private int currentValue_;

  static public void setWorking(boolean working) {
    working_ = working;
  }

  private Progress() {
    baseTitle_ = "";
    bars_ = 0;
    currentValue_ = 0;
  }

  public static Progress getInstance() {
    synchronized (lock_) {
      if (null == instance_) {
        instance_ = new Progress();
      }
      return instance_;
    }
  }

  private void doStart(String title, int bars) {
    if (!working_) {
      return;
    }
    title_ = title;
    bars_ = bars;
    currentValue_ = 0;
    // Counts outside 1..100 fall back to 100, so both 0 and 250 become 100.
    if (bars_ <= 0 || bars_ > MAX_BARS) {
      bars_ = MAX_BARS;
    }

    // Saves the frame's title before overwriting it so doFinish can restore it. With no frame,
    // baseTitle_ keeps its earlier value.
    ConsoleMainFrame frame = JPApplication.appl.getFrame();
    if (null != frame) {
      baseTitle_ = frame.getTitle();
      frame.setTitle(title_ + "...");
    }

  }

  private void doFinish() {
    if (!working_) {
      return;
    }

    // Ignore in the profiler
    if (!JPApplication.isViewer()) {
      return;
    }

    ConsoleMainFrame frame = JPApplication.appl.getFrame();
    if (null != frame) {
      // An empty saved title, whether never saved or actually empty, falls back to the default
      // main title.
      if (baseTitle_.equals("")) {
        // Use default
        frame.setTitle(JPResourceManager.getInstance().getTitle("main"));
      }
      else {
        // Use saved
        frame.setTitle(baseTitle_);
      }
    }

  }

  //------ static methods ---------------
  public static void startProgress(String title) {
    // Defaults to 20 bars.
    startProgress(title, 20);
  }

  public static void startProgress(String title, int bars) {
    getInstance().doStart(title, bars);
  }

  public static void finishProgress() {
    getInstance().doFinish();
  }

  public static void newSection(String section) {
    getInstance().doSetProgress(section, 1);
  }

  public static void noUserInteraction() {
  }

  public static void makeProgress() {
    getInstance().doSetProgress(null, 1);
  }

  public static void newSection(String section, int step) {
    getInstance().doSetProgress(section, step);
  }


  private void doSetProgress(String section, int step) {
    // Like doFinish, and unlike doStart, this runs only in the viewer.
    if (!working_ || !JPApplication.isViewer()) {
      return;
    }

    // A new section resets the counter, so newSection("s", 3) shows "(3)". Each later makeProgress
    // adds 1.
    if (section != null) {
      title_ = JPResourceManager.getInstance().getTitle(section);
      currentValue_ = 0;
    }

    // step is not checked, so a negative step lowers the count shown.
    currentValue_ += step;

    ConsoleMainFrame frame = JPApplication.appl.getFrame();

    if (null != frame) {
      frame.setTitle(title_ + " (" + currentValue_ + ")");
    }
  }
}
