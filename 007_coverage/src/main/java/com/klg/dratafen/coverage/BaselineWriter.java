package com.klg.dratafen.coverage;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.klg.dratafen.ClassReader;
import com.klg.dratafen.DrataFenFilterList;
import com.klg.dratafen.coverage.merge.SnapshotClass;
import com.klg.dratafen.coverage.merge.SnapshotMethod;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A class implementation output wrapper.
 * <p/>
 * The operation is done is
 * interleaving, the sequence,
 * <p/>
 * <ol>
 * <li>Call dumpClassSymbol() repeatedly.
 * <li>If no more class can be written,
 * call finishDumping() to finish it off.
 * </ol>
 * <p/>
 *
 * @see CovSnapshotSession
 * @see SnapshotClass
 * @see SnapshotMethod
 */
public class BaselineWriter {
    /**
     * Class names from the reader are dotted; the snapshot gets them with '/', e.g. "a.b.C"
     * becomes "a/b/C". '$' is left as is.
     */
    private char CLASS_SEPARATOR = '.';
    private char INTERNAL_CLASS_SEPARATOR = '/';

    /**
     * The method filter list.
     */
    private DrataFenFilterList filter;
    private boolean ignoreAbstract;
    private boolean lineLevel;
    private Logger log;

    /*
        Book keeping of coverage snapshot file.
     */

    /**
     * Counting the class ID. Assigned in the order of
     * of the commit time.
     */
    private long nextClassId = 1L;

    /**
     * Counting the method ID. Assigned in the order of
     * of the commit time.
     */
    private long nextMethodId = 1L;
    private int totalClass = 0;
    private int totalMethod = 0;

    /**
     * Keyed by class name. The first copy seen in classpath order wins; later copies are skipped.
     */
    private Hashtable dumpedClasses = new Hashtable(89);
    /**
     * Classes in dump order; finishDumping hands them to the session in this order.
     */
    private List classes;

    /**
     * Construct the baseline writer.
     *
     * @param filter         the list of filter that is being used to
     *                       filter out non ported classes. It is assumed
     *                       that the filter list will be defined before
     *                       the first class is written to the snapshot.
     * @param lineLevel      set to true if need line-level data.
     *                       Otherwise false.
     * @param ignoreAbstract set to true to skip abstract methods.
     * @param log            the logger
     * @throws SnapshotException    the coverage snapshot session exception.
     * @throws IOException          I/O error
     */
    BaselineWriter(DrataFenFilterList filter, boolean lineLevel,
                   boolean ignoreAbstract, Logger log)
            throws SnapshotException, IOException {
        assert log != null :
                "Invalid assumption log won't be null";

        this.filter = filter;
        this.lineLevel = lineLevel;
        this.ignoreAbstract = ignoreAbstract;
        this.log = log;

        classes = new ArrayList();
    }

    /**
     * The dump baseline writes the symbol information of each
     * class file into the coverage snapshot.
     *
     * @param stream    the class file stream.
     * @param lineLevel the line level data availability.
     * @return true if the stream is a valid class file.
     * @throws SnapshotException    the coverage snapshot exception.
     * @throws IOException          I/O error.
     */
    boolean dumpClassSymbol(InputStream stream,
                            boolean lineLevel)
            throws SnapshotException,
            IOException {


        // read the class file.
        ClassReader reader = new ClassReader(stream, false);

        // valid format.
        if (!reader.isClassFormatValid()) {
            // An invalid class is not recorded in dumpedClasses, so a valid copy found later can
            // still be dumped.
            return false;
        }

        // see if the class is already dumped.
        String key = reader.getClassName();
        if (dumpedClasses.containsKey(key)) {
            // duplication, skip the class here.
            log.info(ResourceManager.getStringFormatted("BaselineDumper.info.IgnoreDupClass", reader.getClassName()));
            // Returns true so the caller does not report a format warning for a duplicate.
            return true;
        }
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.DumpClass", key));

        // put this class to the table.
        dumpedClasses.put(key, key);

        // populate the filter array.
        ClassReader.MethodInfo[] methods = reader.getMethods();
        int numMethod = 0;
        boolean addedClass = false;

        // record the method here.
        if (methods.length > 0) {
            // construct the method array,
            // null mean filtered.
            ClassReader.MethodInfo[] filtered
                    = new ClassReader.MethodInfo[methods.length];

            // loop to find the number of valid method.
            for (int i = 0; i < methods.length; ++i) {
                ClassReader.MethodInfo method = methods[i];

                // skip synthetic methods.
                if (method.isSynthetic()) {
                    // Synthetic methods are never counted or written, whatever the filter says.
                    filtered[i] = null;
                }
                else if (isFiltered(reader, method)) {
                    // try to check for filter list.
                    filtered[i] = null;
                }
                else {
                    // add it to the class filter list.
                    filtered[i] = method;
                    ++numMethod;
                }
            }

            // A class whose methods are all filtered produces no entry and uses no class ID.
            if (numMethod > 0) {

                // have something to do.
                // update the book keeping.
                ++totalClass;
                totalMethod += numMethod;

                // create the method array for the snapshot.
                addedClass = true;

                long id = newClassId();

                // numMethod equals the number of non-null slots in filtered, i.e. the methods
                // added below.
                SnapshotClass scl = new SnapshotClass(id,
                        reader.getClassName().replace(CLASS_SEPARATOR, INTERNAL_CLASS_SEPARATOR),
                        reader.getClassSource(),
                        numMethod);

                // store the class for commit later.
                classes.add(scl);

                // loop and actually write the data.
                for (int i = 0; i < filtered.length; ++i) {
                    // skip filtered method.
                    if (filtered[i] == null) {
                        continue;
                    }
                    ClassReader.MethodInfo method = filtered[i];

                    if (method.isSynthetic()) {
                        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.IgnoreSyntheticMethod", method.getName()));
                    }
                    else {
                        // succeed to get a methodId
                        id = newMethodId();

                        // write baseline; level 1 with line data, 2 without.
                        SnapshotMethod meth = new SnapshotMethod(
                                id,
                                method.getName(),
                                method.getSignature(),
                                method.getNumLine(),
                                method.getStartingLine(),
                                lineLevel ? 1 : 2,
                                method.getMethodChecksum(),
                                method.getLineChecksum());

                        scl.addMethod(meth);

                        // Uses the parameter, not the field. The header's hasLineData reports the
                        // field, so callers pass the same value to both.
                        if (lineLevel) {
                            // add the line_has_code data.
                            boolean[] lineHasCode = new boolean[method.getNumLine()];
                            for (int i2 = 0; i2 < lineHasCode.length; ++i2) {
                                lineHasCode[i2] = false;
                            }

                            // Line values are offsets into an array of getNumLine() entries. E.g.
                            // numLine 3 with lines {0, 2} gives {true, false, true}. Out-of-range
                            // values are caught by the assert only when assertions are enabled.
                            short[] lines = method.getLines();
                            for (int i2 = 0; i2 < lines.length; ++i2) {
                                assert lines[i2] < lineHasCode.length;
                                lineHasCode[lines[i2]] = true;
                            }
                            meth.setLineHasCode(lineHasCode);
                        }
                    }
                }
            }
        }

        if (!addedClass) { // add no class.
            log.info(ResourceManager.getStringFormatted("BaselineDumper.info.IgnoreEmptyClass", reader.getClassName()));
        }

        return true;
    }


    /**
     * Finish the dump here. Add extra header data to the
     * coverage snapshot.
     *
     * @param baselineFile the baseline snapshot saveas name.
     * @param programName  the program name.
     * @param properties   the general property ( for header ).
     * @throws SnapshotSessionException the session has unknown error.
     */
    public void finishDumping(String baselineFile,
                              final String programName,
                              Properties properties)
            throws SnapshotSessionException {
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.TotalClass", String.valueOf(totalClass)));
        log.info(ResourceManager.getStringFormatted("BaselineDumper.info.TotalMethod", String.valueOf(totalMethod)));

        log.info(ResourceManager.getString("BaselineDumper.info.DumpData"));

        // create the class array.
        ClassData[] classArray = new ClassData[classes.size()];
        classes.toArray(classArray);

        // Same milliseconds-times-10^6 scaling as the dumper; start and snapshot time are
        // identical.
        final long millis = new Date().getTime() * 1000000L;
        // call the session to finish it off.
        CovSnapshotSession.SnapshotInfo info = new CovSnapshotSession.SnapshotInfo() {
            public boolean hasLineData() {
                return lineLevel;
            }

            public boolean hasConditionData() {
                return false;
            }

            public boolean hasAbstractMethods() {
                // baseline generated without ignoring abstract method.
                return !ignoreAbstract;
            }

            public String getProgramName() {
                return programName;
            }

            public long getProgramStartTime() {
                return millis;
            }

            public long getSnapshotTime() {
                return millis;
            }

            // A baseline is always the first snapshot of its sequence.
            public int getSequenceNumber() {
                return 1;
            }

        };

        // call the factory.
        CovSnapshotSessionFactory.createSnapshot(baselineFile, info, classArray, properties);
        log.info(ResourceManager.getString("BaselineDumper.info.Done"));
    }

    /**
     * Check to see if the class:method is filtered out.
     *
     * @param reader the class reader
     * @param method the method info
     * @return true if the class:method is filtered out.
     */
    private boolean isFiltered(ClassReader reader, ClassReader.MethodInfo method) {
        // 0x400 is the abstract modifier flag.
        if (ignoreAbstract && ((method.getJavaModifiers() & 0x400) == 0x400)) {
            // Abstract methods are dropped before the filter list is consulted, even when the
            // filter would accept them.
            return true;
        }
        // Filter matching uses the dotted class name, before the '/' conversion applied in
        // dumpClassSymbol.
        return !filter.acceptMethod(
                reader.getClassName(),
                method.getName(),
                method.getSignature());
    }

    /**
     * Get the class ID as well as
     * increase the nextClassId field.
     *
     * @return the class id.
     */
    private long newClassId() {
        // Post-increment: the first call returns 1.
        return nextClassId++;
    }

    /**
     * Get the method ID as well as
     * increase the nextMethodId field.
     *
     * @return the method id.
     */
    private long newMethodId() {
        return nextMethodId++;
    }
}
