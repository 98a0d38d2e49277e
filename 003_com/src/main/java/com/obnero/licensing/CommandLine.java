package com.obnero.licensing;

import com.obnero.licensing.client.ServerConf;
import com.obnero.licensing.cmdline.Argument;
import com.obnero.licensing.cmdline.Command;
import com.obnero.licensing.cmdline.CommandParseException;
import com.obnero.licensing.cmdline.CommandParser;
import com.obnero.licensing.cmdline.Option;
import com.obnero.licensing.common.ServerAddress;
import com.obnero.licensing.common.ServerUtils;
import com.obnero.licensing.util.Debug;
import com.obnero.licensing.util.I18n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * CommandLine implements the functionality behind the command line utility.
 */
public class CommandLine {

  /**
   * Used internally to define the fields to display when listing licenses.
   */
  public static class FieldSpec {
    private final String name;
    private final String header;
    private final int width;

    public FieldSpec(String name, String header, int width) {
      this.name = name;
      this.header = header;
      this.width = width;
    }

    public String getName() {
      return name;
    }

    public String getHeader() {
      return header;
    }

    public int getWidth() {
      return width;
    }
  }

  /**
   * Default format for the view command
   */
  public final static String VIEW_DEFAULT = "{0}={1}";
  /**
   * Default fields to display for the list command
   */
  public final static FieldSpec[] LIST_DEFAULT = {new FieldSpec("serial_number", "header.serial", 15),
    new FieldSpec("product", "header.product", 25),
    new FieldSpec("type", "header.type", 15),
    new FieldSpec("expiry", "header.expiry", 15)};

  // indexes for commands
  public final static int CMD_ADD = 0;
  /**
   * These indexes, starting with CMD_ADD, are positions in the Command array built in
   * getCommandParser, and they must follow its order.
   */
  public final static int CMD_REMOVE = 1;
  public final static int CMD_LIST = 2;
  public final static int CMD_VIEW = 3;
  public final static int CMD_EXTRACT = 4;
  public final static int CMD_SERVER = 5;
  public final static int CMD_TEST = 6;

  // the parser instance
  protected CommandParser commandParser;
  // the command wrapper
  protected String wrapper;
  // the licenses database file name
  protected final String licensesFile;
  // the license server configuration file name
  protected final String serverConfFile;
  // the current licenses
  protected Licenses licenses;
  // the current server configuration
  protected ServerConf serverConf;

  // used when creating command parser
  static Class booleanClass, integerClass;

  /**
   * Initialize the instance with the specified licenses and server config
   * files.
   */
  public CommandLine(String wrapper, String licensesFile, String serverConfFile) {
    this.wrapper = wrapper;
    this.licensesFile = licensesFile;
    this.serverConfFile = serverConfFile;
  }

  /**
   * Load the licenses database.
   *
   * @exception LicensingException if an error occurs loading the licenses
   *            database
   */
  private void loadLicenses() throws LicensingException {
    File file = new File(licensesFile);

    try {
      licenses = new Licenses(file);
    }
    catch (IOException ex) {
      throw new LicensingException(I18n.get("error.file.loading", file.getAbsolutePath()), ex);
    }
  }

  /**
   * Load the license server configuration file.
   *
   * @exception LicensingException if an error occurs loading the license
   *            server configuration file
   */
  private void loadServerConf() throws LicensingException {
    File file = new File(serverConfFile);

    try {
      serverConf = new ServerConf(file, false);
    }
    catch (IOException ex) {
      throw new LicensingException(I18n.get("error.file.loading", file.getAbsolutePath()), ex);
    }
  }

  /**
   * Store the licenses back to license database file.
   *
   * @exception LicensingException if an error occurs storing the licenses
   *            database
   */
  public void storeLicenses()
    throws LicensingException {
    try {
      licenses.store();
    }
    catch (IOException ex) {
      throw new LicensingException(I18n.get("error.license.add.writing"), ex);
    }
  }

  /**
   * Add the specified license file to the licenses collection in memory.
   *
   * @exception LicensingException if the license is not added for whatever
   *            reason
   */
  public LicenseProperties addLicense(String licensePath, boolean replace)
    throws LicensingException {
    LicenseProperties props = new LicenseProperties();
    File file = new File(licensePath);

    try {
      // load the license from the specified file to make sure it is valid
      props.loadFromFile(file);

      // check if we overwrite
      if (!replace && licenses.get(props.getSerialNumber()) != null) {
        // This is checked before add because add replaces an existing serial without complaint.
        throw new LicensingException(I18n.get("error.license.add.duplicated",
          props.getSerialNumber(), file.getAbsolutePath()));
      }

      // try to add it to the collection
      licenses.add(props);

      return props;
    }
    catch (IOException ex) {
      throw new LicensingException(I18n.get("error.file.loading", file.getAbsolutePath()), ex);
    }
    catch (InvalidLicenseException ex) {
      // the file is not a valid license
      String msg = I18n.get("error.license.notValid", ex.getLocalizedMessage());
      throw new LicensingException(msg, ex);
    }
  }

  /**
   * Remove the specified license from the licenses collection in memory.
   */
  public boolean removeLicense(String serialNumber) {
    return licenses.remove(serialNumber);
  }

  /**
   * Extract the specified license to the specified file.
   *
   * @exception LicensingException if the license is not saved for whatever
   *            reason
   */
  public void extractLicense(String serialNumber, String licensePath, boolean replace)
    throws LicensingException {
    // The existence check and the write both use the name returned by getStandardFilename, which
    // may differ from licensePath.
    File file = new File(LicenseProperties.getStandardFilename(licensePath));

    // check if target file exists
    if (!replace && file.exists()) {
      throw new LicensingException(I18n.get("error.license.fileExists"));
    }

    LicenseProperties lp = licenses.get(serialNumber);

    if (lp == null) {
      throw new LicensingException(I18n.get("error.license.notFound", serialNumber));
    }

    try {
      FileOutputStream stream = new FileOutputStream(file);
      lp.store(stream);
      stream.close();
    }
    catch (IOException ex) {
      throw new LicensingException(I18n.get("error.license.writing"), ex);
    }
  }

  /**
   * List the contents of the licenses collection.
   *
   * @return true if the collection contains at least one license, false if it
   *         is empty
   */
  public boolean listLicenses(PrintStream out, FieldSpec[] fields) {
    // An empty collection prints nothing, not even the header row.
    if (licenses.getSize() == 0) {
      return false;
    }

    int index = 0;
    // Each row starts as 78 spaces. Fields are laid over it at running offsets; with LIST_DEFAULT
    // the columns start at 0, 15, 40 and 55.
    StringBuffer buffer = new StringBuffer("                                                                              ");

    // display headers
    for (int i = 0; i < fields.length; ++i) {
      String header = I18n.get(fields[i].getHeader());
      // Only as many characters as the text has are overwritten. A text wider than its column runs
      // into the next one, and that column's own text then overwrites its start.
      buffer.replace(index, index + header.length(), header);
      index += fields[i].getWidth();
    }

    out.println(buffer);

    for (Iterator iter = licenses.iterator(); iter.hasNext();) {
      LicenseProperties p = (LicenseProperties) iter.next();
      index = 0;
      buffer = new StringBuffer("                                                                              ");

      // display desired fields
      for (int i = 0; i < fields.length; ++i) {
        String value = p.getProperty(fields[i].getName());

        // A missing property leaves its column blank but still advances the offset.
        if (value != null) {
          buffer.replace(index, index + value.length(), value);
        }

        index += fields[i].getWidth();
      }

      out.println(buffer);
    }

    return true;
  }

  /**
   * Print the specified license.
   *
   * @return true if the license is found in the collection, false otherwise
   */
  public boolean printLicense(String serialNumber, PrintStream out,
                              String pattern) {
    LicenseProperties p = licenses.get(serialNumber);

    if (p == null) {
      return false;
    }

    MessageFormat format = new MessageFormat(pattern);
    String[] args = new String[2];
    StringBuffer buffer = new StringBuffer(80);
    Enumeration e = p.keys();

    while (e.hasMoreElements()) {
      args[0] = (String) e.nextElement();
      // The signature property is never printed.
      if (!args[0].equals("obnero.license.signature"))
      {
        args[1] = p.getProperty(args[0]);
        out.println(format.format(args, buffer, null).toString());
        // The buffer is emptied so each line is formatted on its own rather than appended to the
        // previous one.
        buffer.delete(0, buffer.length());
      }
    }

    return true;
  }

  /**
   * Return the license server configured or null if none is set.
   */
  public ServerAddress getLicenseServer() {
    // With no server configuration this throws instead of returning null. execute disables the
    // server and test commands in that case, and the list command checks serverConf first.
    if (serverConf == null) {
      throw new UnsupportedOperationException();
    }

    return serverConf.getPrimaryServer();
  }

  /**
   * Set or clear the license server.
   *
   * @param address if null then clear the current server
   */
  public void setLicenseServer(ServerAddress address)
    throws LicensingException {
    if (serverConf == null) {
      throw new UnsupportedOperationException();
    }

    try {
      serverConf.setPrimaryServer(address);
    }
    catch (IOException ex) {
      throw new LicensingException(I18n.get("error.server.saving"), ex);
    }
  }

  /**
   * Test the connection to the specified license server.
   */
  public boolean testLicenseServer(ServerAddress address) {
    if (serverConf == null) {
      throw new UnsupportedOperationException();
    }

    // test the connection
    return ServerUtils.testServerConnection(address);
  }

  /**
   * Return (and lazily create) a command parser instance.
   */
  public CommandParser getCommandParser() {
    // The parser is built once, so the wrapper is fixed by the first call.
    if (commandParser == null) {
      if (wrapper == null)
      {
        // This is the default text passed to the parser when licensing.wrapper was not given.
        wrapper = "java com.obnero.licensing.CommandLine";
      }

      // build the command set
      commandParser = new CommandParser(wrapper,
        // the global options
        new Option[]{
          new Option("help", 'h', "display help text", booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass),
          new Option("debug", 'd', "print debugging information", booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)
        },
        // the commands set
        new Command[]{
          new Command("add", "Add license(s) to the licenses database",
            new Option[]{
              new Option("replace", 'r', "replace the specified license", booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)
            },
            new Argument[]{
              new Argument("license_file", "path to the file that contains the license to add", false, true)
            }),
          new Command("remove", "Remove license(s) from the licenses database", null,
            new Argument[]{
              new Argument("serial_number", "serial number of the license to remove", false, true)
            }),
          new Command("list", "List licenses stored in the licenses database"),
          new Command("view", "View specified license(s)", null,
            new Argument[]{
              new Argument("serial_number", "serial number of the license to view", false, true)
            }),
          new Command("extract", "Extract specified license",
            new Option[]{
              new Option("replace", 'r', "replace the specified license file", booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)
            },
            new Argument[]{
              new Argument("serial_number", "serial number of the license to extract"),
              new Argument("license_file", "path to the file that will contain the extracted license")
            }),
          new Command("server", "Sets or clears the license server",
            new Option[]{
              new Option("clear", 'c', "clear the license server", booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)
            },
            new Argument[]{
              new Argument("server_name", "name of the license server to use", true, false),
              new Argument("port", "port where the license server is listening", true, integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass),
              new Argument("appl_name", "name of the license server WEB application", true, false)
            }),
          new Command("test", "Tests the connection to the license server", null,
            new Argument[]{
              new Argument("server_name", "name of the license server to test, if not specified the current server is used", true, false),
              new Argument("port", "port where the license server is listening", true, integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass),
              new Argument("appl_name", "name of the license server WEB application", true, false)
            })
        }
      );
    }

    return commandParser;
  }

  /**
   * Parses the command line arguments and executes the specified command.
   *
   * @param args the command line arguments
   * @exception CommandParseException if the command is invalid
   * @exception LicensingException if an error occurs
   */
  public void execute(String[] args) throws CommandParseException, LicensingException {
    CommandParser parser = getCommandParser();

    // disable server commands if there is no server configuration file
    if (serverConf == null && serverConfFile == null) {
      // The commands are disabled before parsing, so parse rejects them as unavailable and usage
      // leaves them out.
      parser.getCommand(CMD_SERVER).setEnabled(false);
      parser.getCommand(CMD_TEST).setEnabled(false);
    }

    // parse the arguments
    int cmdIndex = parser.parse(args);

    // check if we are run in debug mode
    if (parser.getOption(1).booleanValue()) {
      // Option 1 is --debug, following the order of the global options. Debugging is switched on
      // before loading so the load itself is logged.
      Debug.setEnabled(true);
    }

    // load licenses
    if (licenses == null) {
      // The database is loaded on every run, even for --help or no command, so an unreadable file
      // fails those too.
      loadLicenses();
    }

    // load server configuration
    if (serverConf == null && serverConfFile != null) {
      loadServerConf();
    }

    // if no command or --help was passed then display the usage and return
    if (cmdIndex == -1 || parser.getOption(0).booleanValue()) {
      // Option 0 is --help.
      getCommandParser().printUsage(System.out);
      return;
    }

    Command cmd = parser.getCommand(cmdIndex);

    switch (cmdIndex) {
      case CMD_ADD:
        boolean replace = cmd.getOption(0).booleanValue();
        Iterator iter = cmd.getArgument(0).listValue().iterator();

        while (iter.hasNext()) {
          String s = (String) iter.next();
          LicenseProperties p = addLicense(s, replace);
          String msg = I18n.get("info.license.added", p.getSerialNumber(), p.getProduct(), p.getType() == null ? "" : p.getType(), p.getExpiryDate() == null ? "" : ", " + p.getExpiryDate());
          System.out.println(msg);
        }

        // The file is written once, after every license was added. A failing license throws before
        // this point, and the file is left unchanged.
        storeLicenses();
        break;
      case CMD_REMOVE:
        iter = cmd.getArgument(0).listValue().iterator();

        while (iter.hasNext()) {
          String s = (String) iter.next();

          if (removeLicense(s)) {
            System.out.println(I18n.get("info.license.removed", s));
          }
          else {
            System.out.println(I18n.get("error.license.notFound", s));
          }
        }

        // The file is written even when some serials were not found.
        storeLicenses();
        break;
      case CMD_LIST:
        // getLicenseServer throws without a server configuration, so this guard is needed.
        if (serverConf != null) {
          ServerAddress addr = getLicenseServer();

          if (addr != null) {
            System.out.println(I18n.get("info.server.set", addr));
            System.out.println();
          }
        }

        if (!listLicenses(System.out, LIST_DEFAULT)) {
          System.out.println(I18n.get("info.licenses.empty"));
        }
        break;
      case CMD_VIEW:
        iter = cmd.getArgument(0).listValue().iterator();

        while (iter.hasNext()) {
          String s = (String) iter.next();

          if (printLicense(s, System.out, VIEW_DEFAULT)) {
            System.out.println();
          }
          else {
            System.out.println(I18n.get("error.license.notFound", s));
          }
        }
        break;
      case CMD_EXTRACT:
        String serialNumber = cmd.getArgument(0).stringValue();
        String filename = cmd.getArgument(1).stringValue();
        replace = cmd.getOption(0).booleanValue();
        extractLicense(serialNumber, filename, replace);
        break;
      case CMD_SERVER:
        ServerAddress addr;

        if (cmd.getOption(0).booleanValue()) {
          addr = null;
        }
        else {
          // With no server_name argument extractAddress returns null, so running server with no
          // arguments also clears the server.
          addr = extractAddress(cmd);
        }

        setLicenseServer(addr);

        if (addr == null) {
          System.out.println(I18n.get("info.server.cleared"));
        }
        else {
          System.out.println(I18n.get("info.server.changed", addr));
        }
        break;
      case CMD_TEST:
        addr = extractAddress(cmd);

        if (addr == null) {
          // With no server_name given, the configured server is tested instead.
          addr = getLicenseServer();
        }

        if (addr == null) {
          throw new LicensingException(I18n.get("info.server.notSet"));
        }

        if (testLicenseServer(addr)) {
          System.out.println(I18n.get("info.server.available", addr));
        }
        else {
          System.out.println(I18n.get("info.server.notAvailable", addr));
        }
        break;
    }
  }

  /**
   * Extract a server address from the specified command.
   */
  private ServerAddress extractAddress(Command cmd)
    throws LicensingException {
    String serverName = cmd.getArgument(0).stringValue();

    // Port and appl_name are only read when a server name was given.
    if (serverName == null) {
      return null;
    }

    int port = cmd.getArgument(1).intValue();
    String appName = cmd.getArgument(2).stringValue();

    try {
      return new ServerAddress(serverName, port, appName);
    }
    catch (IllegalArgumentException e) {
      // An address the ServerAddress constructor rejects is reported as a licensing error.
      throw new LicensingException(I18n.get("error.file.invalid"));
    }
  }

  /**
   * Entry point for the command line utility. The licensing.database system
   * property must be set; licensing.server.config and licensing.wrapper are
   * optional.
   */
  public static void main(String[] args) {
    // check environment
    String database = System.getProperty("licensing.database");
    String serverConf = System.getProperty("licensing.server.config");
    String wrapper = System.getProperty("licensing.wrapper");

    // check we have a database
    if (database == null || database.length() == 0) {
      System.err.println("licensing.database property is not set");
      // Exit code 3 covers setup and licensing errors, and exit code 2 covers command-line parse
      // errors.
      System.exit(3);
    }

    // no server configuration if empty string passed
    if (serverConf != null && serverConf.length() == 0) {
      // An empty value means no server configuration, which disables the server and test commands.
      serverConf = null;
    }

    // execute the command
    CommandLine cmdLine = null;

    try {
      cmdLine = new CommandLine(wrapper, database, serverConf);
      cmdLine.execute(args);
    }
    catch (LicensingException ex) {
      System.err.println(ex.getMessage());

      // cmdLine is never null here because the constructor only assigns fields. Only execute
      // throws.
      if (cmdLine.getCommandParser().getOption(1).booleanValue()) {
        ex.printStackTrace();
      }

      System.exit(3);
    }
    catch (CommandParseException cx) {
      System.err.println(cx.getMessage());
      cmdLine.getCommandParser().printUsage(System.out);
      System.exit(2);
    }
  }

  /**
   * Same as Class.forName but throws an error instead of the exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      // An unchecked error is thrown so this can be called inside the expressions that build the
      // parser.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
