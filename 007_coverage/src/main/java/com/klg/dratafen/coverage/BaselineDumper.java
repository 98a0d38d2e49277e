package com.klg.dratafen.coverage;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.klg.dratafen.DrataFenClassFilter;
import com.klg.dratafen.DrataFenFilterList;
import com.klg.dratafen.DrataFenJarFilter;
import com.klg.dratafen.util.DirFileIterator;
import com.klg.dratafen.util.ZipStreamIterator;
import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Search the classpath, extract all classes matching
 * the filters, then write them into a coverage snapshot file.
 *
 */
public class BaselineDumper {
    /**
     * Keys read from the JPL file; they are matched exactly, so a key spelled any other way is
     * treated as absent.
     */
    private static final String JPL_REF_CLASSPATH_PROPERTY = "-jp_ref_classpath";
    private static final String JPL_OVERWRITE_PROPERTY = "-jp_overwrite_output";
    /**
     * Exact, case-sensitive values of -jp_overwrite_output. Any other value falls through to the
     * boolean test in dumpBaseline(CoverageJplFile).
     */
    private static final String OVERWRITE_PROMPT_VALUE = "prompt";
    private static final String OVERWRITE_KEEP_VALUE = "never";
    private static final String OVERWRITE_OVERWRITE_VALUE = "always";


    /**
     * Control how reference path should be concatenate to the classpath
     * in jpl file.
     */
    private static final String APPEND_REFPATH_SUFFIX = ":append";
    private static final String PREPEND_REFPATH_SUFFIX = ":prepend";
    /**
     * Platform dependent, e.g. ":" on Unix and ";" on Windows. Both composing and splitting the
     * classpath use it, so the suffix test in composeReferencePath works on the whole reference
     * string, not on split elements.
     */
    private static final String PATH_SEPARATOR = System.getProperty("path.separator");


    /**
     * The default snapshot file name.
     */
    private String outputFile;

    /**
     * The logger of this module.
     */
    private Logger log;

    /**
     * Control how to grab output file.
     */
    private static final int OVERWRITE = 0;
    private static final int PROMPT = 1;
    private static final int KEEP = 2;

    /**
     * The default coverage snapshot suffix.
     */
    private static final String COVERAGE_SUFFIX = ".jpc";
    /**
     * Compared with the first byte read from System.in when asking whether an existing output file
     * may be replaced.
     */
    private static int CONFIRMATION = (int)'y';
    private static int CONFIRMATION_UPPERCASE = (int)'Y';


    /**
     * Construct the Baseline dumper.
     *
     * @param outputFile the output file.
     * @param log        the logger.
     */
    public BaselineDumper(String outputFile, Logger log) {
        // Checked only when assertions are enabled; the log is used without null checks everywhere
        // below.
        assert log != null :
                "Invalid assumption log won't be null";

        this.outputFile = outputFile;
        this.log = log;
    }

    /**
     * Dump the snapshot to a file.
     *
     * @param cp             the classpath to be searched.
     * @param collectionType the collection type (0 method only, 1 line level)
     * @param filter         the list of collected data.
     * @param ignoreAbstract to ignore abstract method
     * @throws SnapshotException    the dumper failed to build a complete
     *                              snapshot file.
     * @throws IOException          I/O error.
     */
    public void dumpBaseline(String program,
                             String cp,
                             int collectionType,
                             DrataFenFilterList filter,
                             boolean ignoreAbstract)
            throws SnapshotException,
            IOException,
            SnapshotSessionException {

        assert ((collectionType == 0) ||
                (collectionType == 1)) :
                "Invalid collection type: " + collectionType;

        // This entry point never prompts: an existing output file is deleted. With no working
        // directory, relative classpath elements resolve against the process's current directory.
        realDumpBaseline(program, null, cp, null, collectionType, OVERWRITE, filter, ignoreAbstract);
    }

    /**
     * Dump the snapshot to a file. The working directory is
     * used to compose the final classpath when the specified
     * one is a relative path. The reference classpath is also
     * a relative path to the working directory.
     * <p/>
     * The overwrite mode defaults to prompt.
     *
     * @param jplFile the JPL file ( same format as the command bar utility ).
     * @throws SnapshotException    the dumper failed to build a complete
     *                              snapshot file.
     * @throws IOException          I/O error.
     */
    public void dumpBaseline(CoverageJplFile jplFile)
            throws SnapshotException,
            IOException,
            SnapshotSessionException {

        String program = jplFile.getProperty("-jp_program_name");
        String classpath = jplFile.getProperty("classpath");
        String refClasspath = jplFile.getProperty(JPL_REF_CLASSPATH_PROPERTY);

        String workingDir = jplFile.getProperty("-jp_working_dir");

        // Line level is the default. Only an exact "method" (after trim) selects method level.
        // "condition" and unknown values both stay at line level.
        int collectionType = 1;
        String granularity = jplFile.getProperty("-jp_granularity");
        if (granularity != null) {
            granularity = granularity.trim();
        }
        if ("method".equals(granularity)) {
            collectionType = 0;
        } else if ("condition".equals(granularity)) {
            // Condition data cannot be produced here; the run continues at line level after the
            // warning.
            log.warning(ResourceManager.getString("BaselineDumper.warn.conditionNotAvailable"));
        }

        String overwriteFlag = jplFile.getProperty(JPL_OVERWRITE_PROPERTY);
        // With no property the user is prompted when the output file already exists.
        int overwriteProperty = PROMPT;
        if (overwriteFlag != null) {
            // Exact keywords are tried first. Any other value counts as true only if
            // Boolean.valueOf accepts it ("true" in any case). So "yes" or "Always" both mean
            // KEEP, and an existing file then causes a SnapshotException.
            if (overwriteFlag.equals(OVERWRITE_PROMPT_VALUE))
                overwriteProperty = PROMPT;
            else if (overwriteFlag.equals(OVERWRITE_OVERWRITE_VALUE))
                overwriteProperty = OVERWRITE;
            else if (overwriteFlag.equals(OVERWRITE_KEEP_VALUE))
                overwriteProperty = KEEP;
            else if (Boolean.valueOf(overwriteFlag))
                overwriteProperty = OVERWRITE;
            else
                overwriteProperty = KEEP;
        }

        DrataFenFilterList filter = new DrataFenFilterList(jplFile.getListProperty("-jp_collect_data"));
        // Abstract methods are skipped unless the JPL file explicitly says otherwise.
        boolean ignoreAbstract = jplFile.getBooleanProperty("-jp_ignore_abstract", true);

        realDumpBaseline(program, workingDir,
                classpath, refClasspath,
                collectionType, overwriteProperty,
                filter, ignoreAbstract);
    }

    /**
     * Dump baseline against classpath.
     * Dump baseline using the specified parameter.
     *
     * @param program        the program name.
     * @param workingDir     the working directory.
     * @param classpath      the classpath to search for baseline.
     * @param refClasspath   the reference classpath under the working directory
     *                       to be merged with specified classpath.
     * @param collectionType the collection type.
     * @param overwriteMode  the overwrite mode ( KEEP, OVERWRITE, PROMPT ).
     * @param filter         the filter list of method to collect data for.
     * @param ignoreAbstract ignore abstract method.
     * @throws SnapshotSessionException the output snapshot is broken.
     * @throws SnapshotException
     * @throws IOException
     */
    private void realDumpBaseline(String program, String workingDir,
                                  String classpath, String refClasspath,
                                  int collectionType, int overwriteMode,
                                  DrataFenFilterList filter, boolean ignoreAbstract)
            throws SnapshotSessionException,
            SnapshotException,
            IOException {
        /* -----------------------------
            phase 0: prepare property
         ---------------------------*/
        // protection from NPE. Trivial.
        if (classpath == null) {
            // Nulls become empty strings so logging, composeReferencePath and ClassPathIterator
            // can run string operations unguarded. An empty classpath yields no elements.
            classpath = "";
        }
        if (program == null) {
            program = "";
        }
        if (workingDir == null) {
            workingDir = "";
        }
        if (refClasspath == null) {
            refClasspath = "";
        }

        // print out configuration setting.
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.WorkingDir", workingDir));
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.Classpath", classpath));
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.RefClassPath", refClasspath));
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.ProgramName", program));
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.CollectionType", String.valueOf(collectionType)));
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.IgnoreAbstract", String.valueOf(ignoreAbstract)));
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.Filter", filter.toString()));


        // preparing commandbar property.
        Properties properties = new Properties();
        properties.put("dratafen.general.version", JplFileConstants.DRATAFEN_VERSION_VALUE);
        properties.put("dratafen.general.program", program);
        // Milliseconds times 10^6, i.e. nanoseconds, stored as a decimal string. BaselineWriter
        // scales its own timestamps by the same factor.
        properties.put("dratafen.general.start_time", Long.valueOf(System.currentTimeMillis() * 1000000L).toString());
        properties.put("dratafen.general.snapshot_time", "0");
        // May throw UnknownHostException (an IOException). That happens before the output file is
        // examined or deleted.
        properties.put("dratafen.general.hostname", InetAddress.getLocalHost().getHostName());
        properties.put("os.name", System.getProperty("os.name"));
        properties.put("os.version", System.getProperty("os.version"));
        properties.put("dratafen.actual.-jp_ignore_abstract", ignoreAbstract ? "true" : "false");
        properties.put("dratafen.actual.-jp_granularity",
                collectionType == 0 ? "method" : "line");
        properties.put("dratafen.actual.option.-jp_collect_data", filter.toString());


        // Grab the output file file.
        File outFile = grabFile(outputFile, overwriteMode);
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.OutputFile", outFile.getAbsolutePath()));

        // Open the baseline writer.
        BaselineWriter writer = new BaselineWriter(filter, collectionType == 1, ignoreAbstract, log);

        /* -------------------------------------
               phase 1: Construct class-path
           -----------------------------------*/
        // build a class path iterator out of working directory.
        Iterator classPath = new ClassPathIterator(workingDir, composeReferencePath(refClasspath, classpath));

        // An empty classpath or filter still writes an empty snapshot, so the output file always
        // exists after a normal return.
        if (!classPath.hasNext()) {
            log.warning(ResourceManager.getString("BaselineDumper.warn.EmptyClassPath"));
            writer.finishDumping(outFile.getAbsolutePath(), program, properties);
            return;
        }

        if (filter.empty()) {
            log.warning(ResourceManager.getString("BaselineDumper.warn.EmptyFilter"));
            writer.finishDumping(outFile.getAbsolutePath(), program, properties);
            return;
        }

        // An empty program name is only a warning; the snapshot is written with "" as the name.
        if (program.equals("")) {
            log.warning(ResourceManager.getString("BaselineDumper.warn.EmptyProgramName"));
        }

        /* --------------------------------------
                Phase 2: Traverse the classpath
           ----------------------------------*/
        while (classPath.hasNext()) {
            File path = (File)classPath.next();

            // Only FileNotFoundException, ZipException and an archive entry that cannot be read
            // (UncheckedIOException from ZipStreamIterator) are absorbed per element, and the next
            // element is tried. Any other IOException or SnapshotException leaves the method
            // without finishDumping, and no snapshot is written.
            try {
                // Handle file that were going to be searched.
                if (!path.exists()) {
                    // grab next file after writing
                    log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.DirNotFound", path.getAbsolutePath()));
                    // A missing element is skipped; order matters because the first copy of a
                    // class on the path wins in BaselineWriter.
                    continue;
                }

                // search the directory.
                if (path.isDirectory()) {
                    // A directory is walked for class files that pass the filter.
                    HandleDir(writer, path, filter, collectionType == 1);
                }
                else { // Must be file
                    // Anything that exists and is not a directory is classified by name in
                    // HandleFile.
                    HandleFile(writer, path, filter, collectionType == 1);
                }
            }
            catch (FileNotFoundException e) {
                log.fine(e.getMessage());
                log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.DirNotFound", path.getAbsolutePath()));
            }
            catch (ZipException | UncheckedIOException e) {
                log.fine(e.getMessage());
                log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.ZipException", path.getAbsolutePath()));
            }
        } // end of looping.

        // wrap up and save the snapshot.
        writer.finishDumping(outFile.getAbsolutePath(), program, properties);
    }

    /**
     * Let the user choose the filename and handle the overwrite mode.
     *
     * @param fileName      the default output file name.
     * @param overwriteMode the overwrite mode.
     * @return the file handle to save the snapshot file.
     * @throws SnapshotException the dumper cannot get a valid filehandle.
     */
    private File grabFile(String fileName, int overwriteMode)
            throws SnapshotException {
        // add suffix for the coverage snapshot.
        if (!fileName.endsWith(COVERAGE_SUFFIX)) {
            // The suffix test is case-sensitive: "base" becomes "base.jpc", and "base.JPC" becomes
            // "base.JPC.jpc".
            fileName = fileName + COVERAGE_SUFFIX;
            log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.ActualFileName", fileName));
        }

        // get the file handle.
        File ret = new File(fileName);

        // see if the file exists.
        if (ret.exists()) {
            // Exactly one byte is read, so only a reply starting with 'y' or 'Y' confirms. End of
            // input (-1) and any other character keep the file.
            if (overwriteMode == PROMPT) {
                System.out.println(ResourceManager.getStringFormatted("BaselineDumper.question.OverwriteFile", fileName));
                try {
                    int confirm = System.in.read();
                    if (confirm == CONFIRMATION || confirm == CONFIRMATION_UPPERCASE) {
                        overwriteMode = OVERWRITE;
                    }
                    else {
                        overwriteMode = KEEP;
                    }
                }
                catch (IOException ignore) {
                    // A failed read is treated as a refusal.
                    overwriteMode = KEEP;
                }
            }

            // Reached only when the file exists. KEEP, a refusal, or a failed delete all abort
            // with an exception instead of writing over the old snapshot.
            if (overwriteMode != OVERWRITE || !ret.delete()) {
                throw new SnapshotException("BaselineDumper.exception.CannotOverwriteFile");
            }
        }
        // At this point the path does not exist: either it never did or it was just deleted.
        return ret;
    }


    /**
     * Digest file from classpath.
     *
     * @param writer    the coverage snapshot file.
     * @param file      the file.
     * @param filter    the filter list.
     * @param lineLevel collect line level data.
     * @throws SnapshotException consecutive error with coverage snapshot.
     * @throws IOException       I/O error.
     */
    private void HandleFile(BaselineWriter writer, File file, DrataFenFilterList filter, boolean lineLevel)
            throws IOException, SnapshotException {

        try {
            // Codes as handled here: 0 is a single class file; 1, 2 and 4 are archives read with
            // no base path; 3 is a WAR read under WAR_BASE_PATH.
            switch (DrataFenJarFilter.getFileType(file.getAbsolutePath())) {
                case 0:

                    // Dump the class symbol
                    InputStream classStream = new FileInputStream(file);
                    try {
                        if (!writer.dumpClassSymbol(classStream, lineLevel)) {
                            log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.ClassFileFormat", file.getAbsolutePath()));
                        }
                    }
                    finally {
                        classStream.close();
                    }
                    break;

                case 1:
                case 2:
                case 4:
                    // handle jar file.
                    log.info(ResourceManager.getStringFormatted("BaselineDumper.info.SearchJarFile", file.getAbsolutePath()));
                    ZipInputStream jarStream = new ZipInputStream(new FileInputStream(file));
                    try {
                        HandleZipStream(writer, jarStream, filter, null, lineLevel);
                    }
                    finally {
                        jarStream.close();
                    }
                    break;

                case 3:
                    // handle war file.
                    log.info(ResourceManager.getStringFormatted("BaselineDumper.info.SearchWarFile", file.getAbsolutePath()));
                    ZipInputStream warStream = new ZipInputStream(new FileInputStream(file));
                    try {
                        HandleZipStream(writer, warStream, filter, DrataFenJarFilter.WAR_BASE_PATH, lineLevel);
                    }
                    finally {
                        warStream.close();
                    }
                    break;

                default:
                    log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.UnknownFileType", file.getAbsolutePath()));
                    break;
            }
        }
        catch (FileNotFoundException e) {
            // Caught here, so a file that vanishes after the existence check is reported per file.
            // It does not reach the caller's catch.
            log.info(e.getMessage());
            log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.FileNotFound", file.getAbsolutePath()));
        }
    }

    /**
     * Handle a zip stream in most cases a JAR stream.
     * It could also be a WAR stream in that case set the basePath
     * to {@link DrataFenJarFilter#WAR_BASE_PATH}.
     *
     * @param writer    the target coverage snapshot file.
     * @param stream    the zip stream.
     * @param filter    the filter list.
     * @param basePath  the zip stream base path (WAR file)
     * @param lineLevel the line level.
     * @throws IOException       I/O error.
     * @throws SnapshotException cannot write classinfo to snapshot.
     */
    private void HandleZipStream(BaselineWriter writer, ZipInputStream stream, DrataFenFilterList filter, String[] basePath, boolean lineLevel)
            throws IOException, SnapshotException {
        // create zip stream iterator
        ZipStreamIterator iter = new ZipStreamIterator(stream, new DrataFenJarFilter(filter, basePath));

        // keep going
        while (iter.hasNext()) {
            // first grab the zip entry.
            ZipEntry entry = (ZipEntry)iter.next();

            // A ZipException on one entry is logged at fine level only, and the loop moves on to
            // the next entry.
            try {
                // grab the zip input stream.
                InputStream entryStream = iter.getEntryStream(entry);

                // handle the input stream
                switch (DrataFenJarFilter.getEntryType(entry)) {
                    case 0:
                        // Dump the class symbol
                        if (!writer.dumpClassSymbol(entryStream, lineLevel)) {
                            log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.ClassFileFormat", entry.getName()));
                        }
                        break;

                    case 1:
                    case 2:
                    case 4:
                        // handle jar file.
                        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.SearchJarEntry", entry.getName()));
                        // A nested archive is read directly from the enclosing entry's stream,
                        // without extracting it. Recursion depth follows the archive nesting.
                        HandleZipStream(writer, new ZipInputStream(entryStream), filter, null, lineLevel);
                        break;

                    case 3:
                        // handle war file.
                        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.SearchWarEntry", entry.getName()));
                        // A WAR nested inside another archive gets the WAR base path for its own
                        // entries only.
                        HandleZipStream(writer, new ZipInputStream(entryStream), filter, DrataFenJarFilter.WAR_BASE_PATH, lineLevel);
                        break;

                    default:
                        log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.UnknownFileType", entry.getName()));
                        break;
                }
            }
            catch (ZipException e) {
                log.fine(e.getMessage());
            }
        }
    }

    /**
     * Handle a directory class file by class file.
     *
     * @param writer    the coverage snapshot writer.
     * @param dir       the dir
     * @param filter    the filter list.
     * @param lineLevel the level level status.
     * @throws IOException       I/O error
     * @throws SnapshotException coverage snapshot session error.
     */
    private void HandleDir(BaselineWriter writer, File dir, DrataFenFilterList filter, boolean lineLevel)
            throws IOException, SnapshotException {
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.SearchDirectory", dir.getAbsolutePath()));
        // construct a dir file iterator out of the class path directory.
        DrataFenClassFilter classFilter = new DrataFenClassFilter(dir.getAbsolutePath(), filter);
        // The iterator is given a class filter built from the directory's absolute path and the
        // method filter list.
        DirFileIterator iter = new DirFileIterator(dir, classFilter);

        while (iter.hasNext()) {
            File classFile = (File)iter.next();
            try {
                InputStream stream = new FileInputStream(classFile);

                if (!writer.dumpClassSymbol(stream, lineLevel)) {
                    log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.ClassFileFormat", classFile.getAbsolutePath()));
                }
                stream.close();
            }
            catch (FileNotFoundException ignored) {
                // A file listed but gone when opened is skipped with a warning; traversal
                // continues.
                log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.ClassFileNotFound", classFile.getAbsolutePath()));
            }
        }
    }

    /**
     * Compose the reference path with classpath.
     * If reference classpath does not contain the postfix
     * {@link #APPEND_REFPATH_SUFFIX} or {@link #PREPEND_REFPATH_SUFFIX}
     * the composed classpath will be only refClasspath if it is provided.
     * <p/>
     * If "a:b:append" is the refClasspath and "b:c" is the classpath.
     * "b:c:a:b" is the composed classpath.
     *
     * @param reference the reference classpath.
     * @param classpath the classpath.
     * @return the composed list.
     */
    private String composeReferencePath(String reference, String classpath) {
        // With no reference path the classpath is used unchanged, and null becomes "".
        if ((reference == null) || reference.equals("")) {
            return classpath == null ? "" : classpath;
        }
        else if (reference.toLowerCase().endsWith(APPEND_REFPATH_SUFFIX)) {
            // The suffix test ignores case, so ":APPEND" works too. With classpath "b:c" and
            // reference "a:b:append" on Unix the result is "b:c:a:b". Repeats are kept, and later
            // copies of a class are skipped by BaselineWriter. An empty classpath gives ":a:b",
            // whose leading empty element the iterator skips.
            return classpath
                    + PATH_SEPARATOR
                    + reference.substring(0, reference.length() - APPEND_REFPATH_SUFFIX.length());
        }
        else if (reference.toLowerCase().endsWith(PREPEND_REFPATH_SUFFIX)) {
            // Same as append but in front: "a:prepend" with "b:c" gives "a:b:c", so reference
            // classes win over duplicates.
            return reference.substring(0, reference.length() - PREPEND_REFPATH_SUFFIX.length())
                    + PATH_SEPARATOR
                    + classpath;
        }
        else {
            // Without a suffix the reference path replaces the classpath entirely.
            return reference;
        }
    }

    /**
     * Iterator from classpath variable.
     *
     * @see Iterator
     * @see DirFileIterator
     * @see ZipStreamIterator
     */
    private class ClassPathIterator
            implements Iterator {

        /**
         * The working directory.
         */
        private String currentDir;

        /**
         * The remaining path.
         */
        private String fullPath;

        /**
         * The next element
         */
        private String nextElement;

        /**
         * Construct the iterator from path.
         * The fullPath is a path.separator separated
         * listing of path names.
         *
         * @param fullPath    the path string.
         * @param currentDir is the working directory.
         */
        ClassPathIterator(String currentDir, String fullPath) {
            // Iteration order of this composed path decides which copy of a duplicated class is
            // recorded.
            log.fine("final reference classpath=" + fullPath);

            // A working directory like "/work" becomes "/work/", so parse can prefix relative
            // elements by plain concatenation. An empty one resolves to the process's current
            // directory.
            if (!containsEnvVar(currentDir)) {
                File file = new File(currentDir);
                this.currentDir = file.getAbsolutePath() + System.getProperty("file.separator");
            }
            else {
                log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.CannotParseEnvVar", currentDir));
                // With an unparsable working directory, relative elements are left relative, i.e.
                // resolved against the process's current directory.
                this.currentDir = "";
            }

            this.fullPath = fullPath;
            // pull the first element.
            pullNextElement();
        }

        /**
         * Check to see if there are more elements.
         *
         * @return true if the iterator still has more elements.
         */
        public boolean hasNext() {
            // An empty lookahead means the end; pullNextElement returns "" only from the last
            // element. So an empty or env-var last element ends iteration without yielding
            // anything.
            return !nextElement.equals("");
        }

        /**
         * Grab the next element. The next element
         * is absolute path of file referred by relative path.
         *
         * @return the element as an object.
         */
        public Object next() {
            // The lookahead is advanced before returning, so hasNext reflects the element after
            // this one.
            String ret = nextElement;
            pullNextElement();

            return new File(ret);
        }

        /**
         * The remove operation is not supported here.
         *
         * @throws UnsupportedOperationException remove is not
         *                                       supported.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Pull the nextElement variable here.
         */
        void pullNextElement() {
            // Loops past empty elements: "a::b" and "a:%X%:b" both yield only a and b.
            for (; ;) {
                // see if there's other elements.
                int split = fullPath.indexOf(PATH_SEPARATOR);
                if (split < 0) {
                    // hit last element.
                    nextElement = parse(fullPath);
                    fullPath = "";
                    return;
                }

                // normal case. parse the element.
                nextElement = parse(fullPath.substring(0, split));

                // setup the full path.
                fullPath = fullPath.substring(split + PATH_SEPARATOR.length());

                // make sure this is not the empty element.
                if (nextElement.length() > 0) {
                    return;
                }
            }
        }

        /**
         * Parse the string (i.e. transform relative path to
         * absolute path). If the element is not a relative
         * path, leave it alone.
         *
         * @param str the string to be parsed.
         * @return absolute path to the element.
         */
        private String parse(String str) {
            // shortcut for empty string.
            if (str.length() <= 0) {
                // An empty element stays empty, so pullNextElement can skip it.
                return str;
            }

            // return empty string for environment variable.
            if (containsEnvVar(str)) {
                log.warning(ResourceManager.getStringFormatted("BaselineDumper.warn.CannotParseEnvVar", str));
                // Env-var elements become "", which pullNextElement treats as empty and skips.
                return "";
            }

            // make sure it's a relative path.
            if (isRelativePath(str)) {
                // Only relative elements are prefixed; e.g. "lib/a.jar" with "/work/" gives
                // "/work/lib/a.jar".
                str = currentDir + str;
            }
            return str;
        }

        /**
         * Check to see if the path is a relative path.
         *
         * @param path the path
         * @return true if the path is a relative path.
         */
        private boolean isRelativePath(String path) {
            final char COLON_CHAR = ':';
            // first, check for file.separator, then check for colon in the right position
            if (path.startsWith(System.getProperty("file.separator"))) {
                return false;
            }
            // A second character of ':' marks a drive-letter path such as "C:\lib", which counts
            // as absolute. A path of one character is always relative.
            return (path.length() < 2) || (path.charAt(1) != COLON_CHAR);
        }

        /**
         * Check to see if the file name contain environment
         * variable ('%...%' or '${').
         *
         * @param name the file name.
         * @return true if the file name contain the environment
         *         variable.
         */
        private boolean containsEnvVar(String name) {
            final char EV = '%';
            // Needs two '%' characters anywhere: "%HOME%/lib" matches, "50%.jar" does not. The
            // second search starts after the first '%', so its result is never 0.
            if ((name.indexOf(EV) >= 0) &&
                    (name.indexOf(EV, name.indexOf(EV) + 1) > 0)) {
                return true;
            }

            if (name.indexOf("${") >= 0) {
                return true;
            }

            // safe
            return false;
        }

    }

} // end of dumper class.
