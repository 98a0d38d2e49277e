package com.klg.jclass.sreport;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Shared <code>MediaTracker</code>.
 * Used to ensure that images are fully loaded before attempting to render.
 *
 */

public class ImageTracker {

  /**
   * MediaTracker needs a Component; this empty one exists only to back the shared tracker.
   */
  private static ImComponent imageComponent = new ImComponent();
  private static MediaTracker tracker = new MediaTracker(imageComponent);
  private static int nextImageID = 0;

  /**
   * Ensures that the passed image is fully loaded and will not
   * require any extra fetching on demand, before the method returns.
   * @param im java.awt.Image
   * @return boolean true if image loaded successfully.
  **/

  public static boolean waitForImage(Image im) {

    int imageID;

    // Only the counter is locked, so concurrent callers get distinct IDs while the wait itself
    // runs unlocked.
    synchronized (tracker) {
      imageID = nextImageID++;
    }
    tracker.addImage(im, imageID);

    try {
      // An interrupt ends the wait early; the status check below then decides the result.
      tracker.waitForID(imageID);
    } catch(InterruptedException ie) {}

    int status = tracker.statusID(imageID, false);

    // Removed before returning so the shared tracker does not hold on to every image.
    tracker.removeImage(im, imageID);
    // True only when the COMPLETE bit is set.
    if ((status & MediaTracker.COMPLETE) > 0) return true;
    return false;

  }

  static protected class ImComponent extends Component {

  }

}
