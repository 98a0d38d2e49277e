package com.obnero.dratafen.demos.gamepack.framework;

import com.obnero.dratafen.demos.gamepack.framework.image.GameImage;
import com.obnero.dratafen.demos.gamepack.framework.image.JpegImage;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * A class that manages game image. 
 * It stores the images and retrieve the images.
 *
 */
public class GameImageManager {
  /** The URL associated with the servlet that returns images.
   */
  public static final String GAME_IMAGE_URL = "image";
  /** The parameter identifying an image by id.
   */
  public static final String GAME_IMAGE_PARAM = "id";
  /** The parameter used to prevent the browser from caching the image.
   */
  public static final String GAME_IMAGE_TIMESTAMP = "time";

  /**
   * This is created eagerly when the class loads, so getInstance never returns null.
   */
  private static final GameImageManager instance = new GameImageManager();

  private Map sessionMap;

  public static Image loadImage(URL url) {
    //pause until image is ready
    byte[] bytes = new byte[5 * 1024];
    try (InputStream is = url.openStream()) {
      is.read(bytes);
    }
    catch (IOException ex) {
      ex.printStackTrace(System.out);
    }

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // MediaTracker blocks on image id 0 so the returned Image is loaded. An interrupt is only
    // printed, and the image may then be incomplete.
    Image image = toolkit.createImage(url);
    Canvas imageObserver = new Canvas();
    MediaTracker tracker = new MediaTracker(imageObserver);
    tracker.addImage(image, 0);
    try {
      tracker.waitForID(0);
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    return image;
  }

  // Singleton, get the global instance
  public static GameImageManager getInstance() {
      return instance;
  }

  /**
   * A private constructor
   */
  private GameImageManager() {
    // Hashtable keeps single put and get calls synchronized. getImageMap is also synchronized, so
    // two callers cannot create separate maps for one session.
    sessionMap = new Hashtable();
  }

  /**
   * Converts the image into a JPEG and stores in in the session image map.
   * The given name is used as an id and the method returns
   * a URL to it.
   *
   * @param image the image to be stored as a JPEG
   * @param name a string identifying the image
   * @return a URL to the image
   */
  public String storeJpegImage(Image image, String name, GameSession session) {
    GameImage gameImage = new JpegImage(image, name);
    return storeImage(gameImage, session);
  }

  /**
   * Stores the image in the session image map.
   * The given name is used as an id and the method returns
   * a URL to it.
   *
   * @param image the image to be stored
   * @return a URL to the image
   */
  private String storeImage(GameImage image, GameSession session) {
    Map imageMap = getImageMap(session.getId());
    String name = image.getName();
    // Images are keyed by name per session. Storing a second image with the same name replaces the
    // first.
    imageMap.put(name, image);
    // An example result is image?id=board&time=<timestamp>. The changing time value stops the
    // browser reusing a cached copy, and the whole URL goes through the session's encodeURL.
    StringBuffer buffer = new StringBuffer();
    buffer.append(GameImageManager.GAME_IMAGE_URL);
    buffer.append("?");
    buffer.append(GameImageManager.GAME_IMAGE_PARAM);
    buffer.append("=");
    buffer.append(name);
    buffer.append("&");
    buffer.append(GameImageManager.GAME_IMAGE_TIMESTAMP);
    buffer.append("=");
    buffer.append(image.getTimestamp());
    return session.encodeURL(buffer.toString());
  }

  /**
   * Retrieves an image by its id
   *
   * @return the image
   */
  public GameImage retrieveImage(String imageId, GameSession session) {
    Map imageMap = getImageMap(session.getId());
    // This uses remove rather than get, so each stored image can be fetched once. A second request
    // for the same id returns null.
    return (GameImage)imageMap.remove(imageId);
  }

  /**
   * Gets a map containing all the images in the specified session
   * @return the map
   */
  private synchronized Map getImageMap(String sessionId) {
    // The first call for a session creates its map, and later calls reuse it.
    Map imageMap = (Map)sessionMap.get(sessionId);
    if (imageMap == null) {
      imageMap = new Hashtable();
      sessionMap.put(sessionId, imageMap);
    }
    return imageMap;
  }

}
