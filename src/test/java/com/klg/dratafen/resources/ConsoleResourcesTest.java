/*
 * Reads every Java source under src/main/java of the working directory's numbered folders, with
 * comments stripped, and matches them with regular expressions against resource bundles, help sets
 * and Ant task sources. readSources fills the two static fields once per class. The key tests find
 * lookups with literal arguments, build the key each implies, and gather the absent ones into a
 * sorted set so a failure lists all of them. Minimum counts make a pattern that matches nothing
 * fail instead of pass.
 */
package com.klg.dratafen.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.help.HelpSet;
import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's bundles against its code: the sources of the numbered folders are read as text, so
 * the console need not compile. Every key looked up through JPResourceManager by literal name is in
 * one of the bundles the console loads, every image a bundle names loads, every help id is in the
 * help sets, and the report option names are the ones the Ant tasks pass.
 */
public class ConsoleResourcesTest {

  /**
   * The bundles whose combined keys form consoleKeys; the image test walks them too.
   */
  private static final String[] CONSOLE_BUNDLES = {"com.klg.dratafen.SystemMessages",
      "com.klg.dratafen.ConsoleConfiguration", "com.klg.dratafen.Console",
      "com.klg.dratafen.JPConsoleHelp", "com.klg.dratafen.integration.DrataFenAppServerHelp"};

  /**
   * One double-quoted literal, escapes included, so "a\"b" matches whole.
   */
  private static final String STRING = "\"(?:[^\"\\\\]|\\\\.)*\"";
  /**
   * One literal or several joined by +, such as "ab" + "cd", which literal reads as abcd.
   */
  private static final String LITERAL = STRING + "(?:\\s*\\+\\s*" + STRING + ")*";
  /**
   * Group 1 is the method name. Group 2 is a literal argument, or groups 3 and 4 are the two
   * branches of a condition ? "x" : "y", whose condition may hold no parentheses, ? or ;. Group 5
   * is the comma or parenthesis after the argument.
   */
  private static final Pattern METHOD = Pattern.compile("\\.\\s*(getString|getResourceString|getLabel"
      + "|getLabelWithoutShortcut|getMessage|getJPString|getTitle|getAction|getTooltip|getColor|getHelp"
      + "|getFont|getPopup|getImage|getIcon|getURL|getMenu|getMenuBar|getMenuButton|getResourceValue"
      + "|getToolBar|getState|getHelpMappingString)\\s*\\(\\s*(?:(" + LITERAL + ")|[^()?;]*\\?\\s*("
      + STRING + ")\\s*:\\s*(" + STRING + "))\\s*([,)])");

  /**
   * Comment-free text of each source file, filled once by readSources.
   */
  private static List<String> sources;
  /**
   * Union of the keys of every bundle in CONSOLE_BUNDLES.
   */
  private static Set<String> consoleKeys;

  @BeforeClass
  public static void readSources() throws IOException {
    sources = new ArrayList<>();
    // Only folders whose names are three digits and an underscore, such as 004_ant, and only if
    // they have src/main/java.
    try (Stream<Path> roots = Files.list(Paths.get("").toAbsolutePath())) {
      for (Path root : roots.filter(p -> p.getFileName().toString().matches("\\d{3}_.*"))
          .map(p -> p.resolve("src/main/java")).filter(Files::isDirectory).collect(Collectors.toList())) {
        try (Stream<Path> files = Files.walk(root)) {
          for (Path f : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
            // ISO-8859-1 maps every byte to one character, so any file reads without decoding
            // errors, and ASCII keys read the same either way.
            sources.add(stripComments(new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1)));
          }
        }
      }
    }
    // Fails at once when the test runs from a directory without the sources.
    assertTrue("no sources found under " + Paths.get("").toAbsolutePath(), sources.size() > 100);
    consoleKeys = new HashSet<>();
    for (String name : CONSOLE_BUNDLES) {
      consoleKeys.addAll(ResourceBundle.getBundle(name).keySet());
    }
  }

  @Test
  public void everyLiteralKeyTheConsoleLooksUpIsInItsBundles() {
    Set<String> missing = new TreeSet<>();
    int found = 0;
    for (String src : sources) {
      // Files that never mention JPResourceManager are skipped.
      Pattern receiver = receivers(src);
      if (receiver == null) {
        continue;
      }
      Matcher m = METHOD.matcher(src);
      while (m.find()) {
        // Looks at up to 200 characters before the match. The receiver pattern ends in \s*$, so
        // the resource manager has to end right at the dot, as in rm.getLabel(.
        if (!receiver.matcher(src.substring(Math.max(0, m.start() - 200), m.start())).find()) {
          continue;
        }
        List<String> names = new ArrayList<>();
        // For a condition, both branch literals are checked.
        if (m.group(2) != null) {
          names.add(literal(m.group(2)));
        } else {
          names.add(literal(m.group(3)));
          names.add(literal(m.group(4)));
        }
        for (String name : names) {
          // The method decides the suffix, so getLabel("ok") needs the key okLabel.
          String key = name + suffix(m.group(1));
          if (m.group(1).equals("getHelpMappingString")) {
            Matcher ext = Pattern.compile("\\G\\s*(" + STRING + ")").matcher(src);
            // \G ties the search to m.end(), just past the comma, so getHelpMappingString("opt",
            // "X") needs opt_X and getHelpMappingString("opt") needs opt_JHID.
            key = name + "_" + (ext.find(m.end()) ? literal(ext.group(1)) : "JHID");
          }
          found++;
          if (!consoleKeys.contains(key)) {
            missing.add(key);
          }
        }
      }
    }
    // More than 1000 lookups, so broken patterns cannot pass with nothing found.
    assertTrue("lookups found: " + found, found > 1000);
    // Compared as sets, so the failure message lists every missing key.
    assertEquals("keys missing from the console bundles", new TreeSet<String>(), missing);
  }

  /**
   * Keys composed from a literal name: the components that add a suffix to the name they are given
   * (a label, check box, text area or button shows name + "Label", a radio button also takes its
   * tooltip from name + "Tooltip", a toolbar button from name + "Tooltip") and the column names the
   * table models translate, each an "...Column" key.
   */
  @Test
  public void everyKeyComposedFromALiteralNameIsInTheBundles() {
    // Group 1 is a component class and group 2 its literal name. Group 3 is a toolbar button's
    // name without a trailing (M), (S) or (T). Group 4 is any literal that starts upper case and
    // ends in Column.
    Pattern composed = Pattern.compile("new\\s+(JPLabel|JPCheckbox|JPTextArea|JPButton|JPRadioButton)\\s*\\(\\s*\"([A-Za-z]\\w*)\"\\s*[,)]"
        + "|JPToolBarButton\\s*\\.\\s*create\\s*\\(\\s*\"([A-Za-z]\\w*)(?:\\([MST]\\))?\"\\s*\\)|\"([A-Z]\\w*Column)\"");
    Set<String> missing = new TreeSet<>();
    int found = 0;
    for (String src : sources) {
      Matcher m = composed.matcher(src);
      while (m.find()) {
        found++;
        List<String> names = new ArrayList<>();
        if (m.group(1) != null) {
          names.add(m.group(2) + "Label");
          if (m.group(1).equals("JPRadioButton")) {
            names.add(m.group(2) + "Tooltip");
          }
        } else {
          // A toolbar name such as run needs runTooltip; a Column literal is its own key.
          names.add(m.group(3) != null ? m.group(3) + "Tooltip" : m.group(4));
        }
        for (String key : names) {
          if (!consoleKeys.contains(key)) {
            missing.add(key);
          }
        }
      }
    }
    assertTrue("composed lookups found: " + found, found > 300);
    assertEquals("composed keys missing from the console bundles", new TreeSet<String>(), missing);
  }

  @Test
  public void everyBaselineAndMergeMessageIsInItsBundle() {
    Set<String> baseline = ResourceBundle.getBundle("com.klg.dratafen.coverage.Baseline").keySet();
    Set<String> merge = ResourceBundle.getBundle("com.klg.dratafen.coverage.merge.Merge").keySet();
    Set<String> missing = new TreeSet<>();
    for (String src : sources) {
      // The lookbehind leaves out JPResourceManager, so only other ResourceManager.getString and
      // getStringFormatted calls are checked, against Baseline.
      Matcher m = Pattern.compile("(?<!JP)ResourceManager\\.getString(?:Formatted)?\\(\\s*(" + STRING + ")").matcher(src);
      while (m.find()) {
        if (!baseline.contains(literal(m.group(1)))) {
          missing.add(literal(m.group(1)));
        }
      }
      // A MergeLog.log call with a Merge. or SnapshotMerger. key as its second argument must find
      // it in Merge.
      m = Pattern.compile("MergeLog\\.log\\(\\s*[\\w.]+\\s*,\\s*\"((?:Merge|SnapshotMerger)\\.\\w+)\"").matcher(src);
      while (m.find()) {
        if (!merge.contains(m.group(1))) {
          missing.add(m.group(1));
        }
      }
    }
    // A Prefix. key is expected in Merge for each of these level names.
    for (String level : new String[] {"FATAL", "SEVERE", "ERROR", "WARNING", "INFO", "VERBOSE", "FINE", "FINER", "FINEST"}) {
      if (!merge.contains("Prefix." + level)) {
        missing.add("Prefix." + level);
      }
    }
    assertEquals(new TreeSet<String>(), missing);
  }

  @Test
  public void everyImageTheBundlesNameLoads() throws IOException {
    List<String> broken = new ArrayList<>();
    int images = 0;
    for (String name : CONSOLE_BUNDLES) {
      ResourceBundle bundle = ResourceBundle.getBundle(name);
      for (Enumeration<String> e = bundle.getKeys(); e.hasMoreElements();) {
        String key = e.nextElement();
        // Only keys ending in Image name an image path.
        if (!key.endsWith("Image")) {
          continue;
        }
        images++;
        // JPResourceManager.getURL resolves the path against its own package
        String path = bundle.getString(key);
        URL url = ConsoleResourcesTest.class.getResource(path.startsWith("/") ? path : "/com/klg/dratafen/" + path);
        // A path that does not resolve and a file ImageIO cannot decode both count as broken.
        if (url == null || ImageIO.read(url) == null) {
          broken.add(key + "=" + path);
        }
      }
    }
    assertTrue(images > 100);
    assertEquals(new ArrayList<String>(), broken);
    // A null URL here makes ImageIO.read throw rather than return null, which still fails the
    // test.
    for (String path : new String[] {"/com/klg/dratafen/images/DrataFenSuite_splash.gif",
        "/com/klg/dratafen/images/archive.gif", "/com/klg/dratafen/images/coffee.gif"}) {
      assertNotNull(path, ImageIO.read(ConsoleResourcesTest.class.getResource(path)));
    }
  }

  @Test
  public void everyHelpIdAndPageIsThere() throws Exception {
    ClassLoader loader = ConsoleResourcesTest.class.getClassLoader();
    // The console's help set merges the user guide with the three others; the integration bundle
    // is checked against its own set.
    HelpSet console = new HelpSet(null, loader.getResource("userguide.hs"));
    for (String set : new String[] {"tutorialhelp.hs", "appserverinhelp.hs", "idehelp.hs"}) {
      console.add(new HelpSet(null, loader.getResource(set)));
    }
    HelpSet integration = new HelpSet(null, loader.getResource("appserverhelp.hs"));
    List<String> missing = new ArrayList<>();
    checkIds(ResourceBundle.getBundle("com.klg.dratafen.JPConsoleHelp"), console, missing);
    checkIds(ResourceBundle.getBundle("com.klg.dratafen.integration.DrataFenAppServerHelp"), integration, missing);
    // the wizard's and the Leak Doctor's pages are system resources named in the code
    for (String src : sources) {
      // Any quoted name ending in .html has to be found by the system class loader or this class's
      // loader.
      Matcher m = Pattern.compile("\"(\\w+\\.html)\"").matcher(src);
      while (m.find()) {
        if (ClassLoader.getSystemResource(m.group(1)) == null && loader.getResource(m.group(1)) == null) {
          missing.add(m.group(1));
        }
      }
    }
    assertEquals(new ArrayList<String>(), missing);
  }

  @Test
  public void reportOptionNamesAreTheOnesTheAntTasksPass() throws IOException {
    ResourceBundle configuration = ResourceBundle.getBundle("com.klg.dratafen.ConsoleConfiguration");
    Set<String> options = new HashSet<>();
    for (String key : configuration.keySet()) {
      // The values of keys containing CMDLINE are collected as the report option names.
      if (key.contains("CMDLINE")) {
        options.add(configuration.getString(key));
      }
    }
    Set<String> passed = new TreeSet<>();
    File ant = new File("004_ant/src/main/java/com/dratafen/ant");
    for (String task : new String[] {"JPHeapReport", "JPHeapDiffReport", "JPPerfReport", "JPPerfDiffReport", "JPCovReport"}) {
      // Group 1 is the option name from a "-jp_...=" literal, without its dash and equals sign.
      Matcher m = Pattern.compile("\"-(jp_\\w+)=\"").matcher(new String(Files.readAllBytes(new File(ant, task + ".java").toPath()), StandardCharsets.ISO_8859_1));
      while (m.find()) {
        passed.add(m.group(1));
      }
    }
    // More than 10 names, so a wrong path or pattern cannot pass with nothing found.
    assertTrue(passed.size() > 10);
    passed.remove("jp_input");
    passed.removeAll(options);
    assertEquals("options the Ant tasks pass that no report reads", new TreeSet<String>(), passed);
    assertTrue(options.contains("-jp_input"));
  }

  private static void checkIds(ResourceBundle bundle, HelpSet hs, List<String> missing) {
    for (String key : bundle.keySet()) {
      // Each _JHID key's value has to be a valid id in the help set's combined map.
      if (key.endsWith("_JHID") && !hs.getCombinedMap().isValidID(bundle.getString(key), hs)) {
        missing.add(key + "=" + bundle.getString(key));
      }
    }
  }

  /**
   * Matches, just before a call, a receiver that is the resource manager: JPResourceManager.getInstance()
   * or a variable of that type in this file; null when the file holds none.
   */
  private static Pattern receivers(String src) {
    // Without the class name there can be no receiver to match.
    if (!src.contains("JPResourceManager")) {
      return null;
    }
    StringBuilder alternatives = new StringBuilder("JPResourceManager\\s*\\.\\s*getInstance\\(\\)");
    // Catches both declaration forms, JPResourceManager rm = or ; and rm =
    // JPResourceManager.getInstance();. Each name found becomes a \b alternative.
    Matcher m = Pattern.compile("JPResourceManager\\s+(\\w+)\\s*[=;]|(\\w+)\\s*=\\s*JPResourceManager\\.getInstance\\(\\)\\s*;").matcher(src);
    while (m.find()) {
      alternatives.append("|\\b").append(m.group(1) != null ? m.group(1) : m.group(2));
    }
    // \s*$ anchors at the end of the text before the call, which is where the receiver has to sit.
    return Pattern.compile("(?:" + alternatives + ")\\s*$");
  }

  /**
   * Methods not listed, such as getString or getURL, add no suffix. getMenuBar adds Menubar, with
   * a lower-case b.
   */
  private static String suffix(String method) {
    switch (method) {
      case "getLabel": case "getLabelWithoutShortcut": case "getMessage": case "getJPString": return "Label";
      case "getTitle": return "Title";
      case "getAction": return "Action";
      case "getTooltip": return "Tooltip";
      case "getColor": return "Color";
      case "getHelp": return "Help";
      case "getFont": return "Font";
      case "getPopup": return "Popup";
      case "getImage": case "getIcon": return "Image";
      case "getMenu": return "Menu";
      case "getMenuBar": return "Menubar";
      case "getMenuButton": return "MenuButton";
      case "getResourceValue": return "Value";
      case "getToolBar": return "Toolbar";
      case "getState": return "State";
      default: return "";
    }
  }

  /** The text of a literal or of literals joined with +, escapes undone. */
  private static String literal(String expr) {
    StringBuilder sb = new StringBuilder();
    Matcher m = Pattern.compile(STRING).matcher(expr);
    while (m.find()) {
      // Quotes are dropped and each backslash pair becomes its second character, so "a\"b" + "c"
      // gives a"bc, and \n gives n, not a line break.
      sb.append(m.group().substring(1, m.group().length() - 1).replaceAll("\\\\(.)", "$1"));
    }
    return sb.toString();
  }

  private static String stripComments(String s) {
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\'') {
        int j = i + 1;
        while (j < s.length() && s.charAt(j) != c) {
          // A backslash skips the next character, so an escaped quote does not close the literal.
          j += s.charAt(j) == '\\' ? 2 : 1;
        }
        // Math.min covers a literal left open at the end of the file.
        out.append(s, i, Math.min(j + 1, s.length()));
        i = j;
      } else if (s.startsWith("//", i)) {
        // Stops just before the newline, so the loop's increment lands on it and the line break is
        // kept.
        i = s.indexOf('\n', i) < 0 ? s.length() : s.indexOf('\n', i) - 1;
      } else if (s.startsWith("/*", i)) {
        i = s.indexOf("*/", i + 2) < 0 ? s.length() : s.indexOf("*/", i + 2) + 1;
        // One space in place of the block, so tokens on either side stay apart.
        out.append(' ');
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }
}
