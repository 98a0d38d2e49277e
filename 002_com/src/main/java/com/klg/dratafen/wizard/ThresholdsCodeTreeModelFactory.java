package com.klg.dratafen.wizard;

import com.klg.commonconsole.logging.JPLogger;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a factory for producing CodeTreeModel objects.
 */
public class ThresholdsCodeTreeModelFactory extends CodeTreeModelFactory
{
    /**
     * Constructor.
     */
    public ThresholdsCodeTreeModelFactory()
    {
    }

    /**
     * Create the CodeTreeModel of the appropriate type
     * @param rootFile is a class path based file.
     */
    public CodeTreeModel createCodeTreeModel(File rootFile, boolean incrementally)
    {
        // Any IOException is logged at FINE, and null is returned.
        try
        {
            // Create the class tree according to the archive type.
            if (isFileType(rootFile, ".jar"))
            {
                return createJarCodeTreeModel(rootFile, false);
            }
            else if (isFileType(rootFile, ".class"))
            {
                // A single .class file gives no tree.
                return null;
            }
            else if (isFileType(rootFile, ".war"))
            {
                return createWarCodeTreeModel(rootFile, false);
            }
            else if (isFileType(rootFile, ".ear"))
            {
                // .ear files are built with the same builder as .war files.
                return createWarCodeTreeModel(rootFile, false);
            }
        }
        catch (IOException ioe)
        {
            Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.FINE,
                "can't create code viewer from file: " + rootFile.getPath(), ioe);
        }

        // Other file types, and failures, give null.
        return null;

    } // end of createCodeTreeModel

} // end of ThresholdsCodeTreeModelFactory
