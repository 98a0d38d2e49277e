package com.klg.dratafen.integration;

import com.klg.dratafen.JPApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Pattern;

public final class PackageFilterManager {
  private static PackageFilterManager instance;
  private Properties filterForServerClasses;

  /**
   * Created on first call, so the properties file is read only once.
   */
  public static PackageFilterManager getInstance() {
    if (instance == null) {
      instance = new PackageFilterManager();
    }
    return instance;
  }

  /**
   * Loads PackageColorGroups.properties from the support directory, or from the current directory
   * when none is set. A missing or unreadable file leaves the table empty.
   */
  private PackageFilterManager() {
    String supportDir = JPApplication.getSupportDirectory();
    if (supportDir == null) {
      supportDir = ".";
    }
    String propsFile = supportDir + System.getProperty("file.separator") +
        "PackageColorGroups.properties";
    filterForServerClasses = new Properties();
    try (FileInputStream in = new FileInputStream(propsFile)) {
      filterForServerClasses.load(in);
    } catch (IOException eex) {
    }
  }

  public String getString(String str) {

    String propForName = null;
    // whitespace in the name is replaced by "_" to form the key
    try {
      // Trims first, then replaces each whitespace character singly: " Java  Beans " becomes
      // "Java__Beans".
      str = Pattern.compile("\\s").matcher(str.trim()).replaceAll("_");
      propForName = filterForServerClasses.getProperty(str, "");
      propForName = propForName.trim();

    } catch (Exception e) {
      // ignore error, simply pass blank for coloring
      // the property setting will simply show classes in default mode
    }
    // An empty string when the key is absent; null if str is null.
    return propForName;
  }

}
