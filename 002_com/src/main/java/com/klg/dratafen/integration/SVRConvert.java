package com.klg.dratafen.integration;

import com.klg.dratafen.JPApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/** Converts a .svr file and creates an equivalent dratafen Module.
 */
public class SVRConvert
{

    private static String MODULE_TEMPLATE = "ModuleTemplate.src";
    private static String PROP_TEMPLATE = "ModuleTemplate.properties";

    private static String SERVER_NAME = "_Server_Name=";
    private static String SERVER_DIR = "_Server_Directory=";
    private static String PROGRAM_NAME = "_Program_Name=";
    private static String PROGRAM_ARGS = "_Program_Arguments=";
    private static String WORKING_DIR = "_Working_Directory=";
    private static String SERVLET_DIR = "_Servlet_Directory=";
    private static String PREPEND_CLASSPATH = "_Prepend_To_Classpath=";
    private static String PREPEND_VMARGS = "_Prepend_To_VMArguments=";
    private static String SUGGESTED_FILTERS = "_Suggested_Filters=";

    private static File svrFile = null;
    private static String moduleName;
    /**
     * Static, so parsed entries are shared by all instances in one JVM and persist between
     * conversions.
     */
    private static HashMap svrSetup = new HashMap();

    public SVRConvert( File svrFile, String moduleName )
    {
	this.svrFile = svrFile;
	this.moduleName = moduleName;
    }

    /**
     * Stops at the first failing step. The source file may already be written when properties
     * creation fails.
     */
    public boolean convert()
    {
	if ( parseSVR() == false ) {
	    System.out.println( "SVR Parse failed." );
	    return false;
	}
	System.out.println( "Parsing completed with no error." );

	// Create a module.src file based on the ModuleTempleate.src file
	if ( createSource() == false ) {
	    System.out.println( "Create source failed." );
	    return false;
	}
	System.out.println( "Source creation completed with no error." );
	
	// Generate the module .properties file
	if ( createProperties() == false ) {
	    System.out.println( "Create properties failed." );
	    return false;
	}
	System.out.println( "Properties creation completed with no error." );

	return true;
    }

    /** Parses and validates .svr file. Records important information.
     * @return true if parsing and valiating succeeds, false otherwise */
    private boolean parseSVR()
    {
	System.out.println( "Parsing SVR...." );
	try {
	    // Directories and files without read permission are rejected before reading.
	    if ( svrFile.isDirectory() || svrFile.canRead() == false )
		return false;

	    FileReader fr = new FileReader( svrFile );
	    BufferedReader br = new BufferedReader( fr );
	    try {

	    String line = null;
	    while ( (line = br.readLine()) != null ) {
		// A later line with the same tag overwrites the earlier value. Lines with an empty value,
		// or that match no tag, are ignored.
		if ( parseHelper( line, SERVER_NAME ) )
		    continue;

		if ( parseHelper( line, SERVER_DIR ) )
		    continue;
		if ( parseHelper( line, PROGRAM_NAME ) )
		    continue;
		if ( parseHelper( line, PROGRAM_ARGS ) )
		    continue;
		if ( parseHelper( line, WORKING_DIR ) )
		    continue;
		if ( parseHelper( line, SERVLET_DIR ) )
		    continue;
		if ( parseHelper( line, PREPEND_VMARGS ) )
		    continue;
		if ( parseHelper( line, SUGGESTED_FILTERS ) )
		    continue;

		if ( line.startsWith( PREPEND_CLASSPATH ) ) {
		    String classpath = line.substring( PREPEND_CLASSPATH.length() );
		    // Empty entries are skipped: "a.jar;;b.jar" yields two entries.
		    StringTokenizer st = new StringTokenizer( classpath, ";" );

		    String entries[] = new String[ st.countTokens() ];
		    int i = 0;
		    while ( st.hasMoreTokens() ) {
			entries[i] = new String( st.nextToken() );
			i++;
		    }
		    svrSetup.put( PREPEND_CLASSPATH, entries );
		}

	    } // end while

	    } finally {
		br.close();
		fr.close();
	    }
	}
	catch ( IOException e ) {
	    e.printStackTrace();
	    return false;
	}

	// verify
	if ( !verifySetup() )
	    return false;

	return true;
    } // end parseSVR()

    /** Parses this entry of the .svr file
     * @param line the line to parse
     * @param tag the tag to split on
     * @return true is the tag is successfully parsed, false otherwise */
    private boolean parseHelper( String line, String tag )
    {
	// Only non-blank values count. "_Server_Name=   " leaves the tag unset, so verification can
	// fail.
	if ( line.startsWith( tag ) ) {
	    String value = line.substring( tag.length() ).trim();

	    if ( value.length() > 0 ) {
		svrSetup.put( tag, value );
		return true;
	    }
	}
	return false;
    }

    /** Verifies that this .svr file has minimum requirements
     * @return true is this is a valid .svr file, false otherwise */
    private boolean verifySetup()
    {
	// Server name, program name and prepend classpath are required; everything else is optional.
	if ( !svrSetup.containsKey( SERVER_NAME ) )
	    return false;
	if ( !svrSetup.containsKey( PROGRAM_NAME ) )
	    return false;
	if ( !svrSetup.containsKey( PREPEND_CLASSPATH ) )
	    return false;

	return true;
    }

    /** Creates the .src file for this Module
     * @return true is the .src file is created successfully, false otherwise */
    private boolean createSource()
    {
	String install = JPApplication.getDrataFenInstallDirectory();
	File installHome = new File( install );
	File moduleHome = new File( installHome, "modules" );

	// The template is looked up under <install>/modules, then in the current directory. The output
	// goes beside whichever template is used.
	File template = new File( moduleHome, MODULE_TEMPLATE );
	File dest = new File( moduleHome, moduleName + ".java" );

	System.out.println( "Creating source...." );

	try {
	    if ( template.exists() == false || template.canRead() == false ) {
		// fall back on the current directory
		template = new File( MODULE_TEMPLATE );
		dest = new File( moduleName + ".java" );

		if ( template.exists() == false || template.canRead() == false )
		    return false;
	    }

	    FileReader fr = new FileReader( template );
	    BufferedReader br = new BufferedReader( fr );
	    try {
	    String line = null;
	    String pendingLine = null;
	    FileWriter fw = new FileWriter( dest );
	    BufferedWriter bw = new BufferedWriter( fw );
	    try {

	    if ( dest.exists() == false ) {
		if ( dest.createNewFile() == false )
		    return false;
	    }

	    // Each template line is held in pendingLine and written at the start of the next pass, so
	    // setting pendingLine to null drops that line. Only the first matching token in a line is
	    // replaced, and only its first occurrence.
	    while ( true ) {
		if ( pendingLine != null ) {
		    bw.write( pendingLine );
		    bw.newLine();
		}

		line = br.readLine();
		if ( line == null )
		    break;

		pendingLine = line;

		int index = line.indexOf( "ModuleTemplate" );
		if ( index >= 0 ) {
		    pendingLine = line.substring( 0, index ) + moduleName + line.substring( index + "ModuleTemplate".length() );
		    continue;
		}

		// replace SERVER_NAME
		index = line.indexOf( "SERVER_NAME" );
		if ( index >= 0 ) {
		    pendingLine = line.substring( 0, index ) + (String) svrSetup.get( SERVER_NAME ) + line.substring( index +
			"SERVER_NAME".length() );
		    continue;
		}

		// replace PROGRAM_NAME
		index = line.indexOf( "PROGRAM_NAME" );
		if ( index >= 0 ) {
		    pendingLine = line.substring( 0, index ) + (String) svrSetup.get( PROGRAM_NAME ) + line.substring( index +
			"PROGRAM_NAME".length() );
		    continue;
		}

		// replace PROGRAM_ARGS
		index = line.indexOf( "PROGRAM_ARGS" );
		if ( index >= 0 ) {
		    String args = (String) svrSetup.get( PROGRAM_ARGS );
		    if ( args != null ) {
			// Quotes are escaped so the value stays a valid Java string literal in the generated
			// source. Without arguments the whole template line is dropped.
			pendingLine = line.substring( 0, index ) + "JPRunner.fixVMArgs( \"" + fixQuotes( args ) + "\")" +
			    line.substring( index +
			    "PROGRAM_ARGS".length() );
			continue;
		    } else {
			// no arguments need to be passed
			pendingLine = null;
			continue;
		    }
		}

		// replace SUGGESTED_FILTERS
		index = line.indexOf( "SUGGESTED_FILTERS" );
		if ( index >= 0 ) {
		    String filters = (String) svrSetup.get( SUGGESTED_FILTERS );
		    if ( filters != null ) {
			pendingLine = line.substring( 0, index ) + filters +
			    line.substring( index +
			    "SUGGESTED_FILTERS".length() );
			continue;
		    } else {
			// no suggested filters need to be place
			pendingLine = null;
			continue;
		    }
		}

		// replace PREPEND_VMARGS
		index = line.indexOf( "PREPEND_VMARGS" );
		if ( index >= 0 ) {
		    String vmargs = (String) svrSetup.get( PREPEND_VMARGS );
		    if ( vmargs != null ) {
			pendingLine = line.substring( 0, index ) + "JPRunner.fixVMArgs( \"" + fixQuotes( vmargs ) + "\")" +
			    line.substring( index +
			    "PREPEND_VMARGS".length() );
			continue;
		    } else {
			// no arguments need to be passed
			pendingLine = null;
			continue;
		    }
		}

		// replace PREPEND_CLASSPATH
		index = line.indexOf( "PREPEND_CLASSPATH" );
		if ( index >= 0 ) {
		    String[] entries = (String[]) svrSetup.get( PREPEND_CLASSPATH );
		    for ( int i = 0; i < entries.length; i++ ) {
			// Writes one generated line pair per entry directly. The pending previous line was
			// already flushed, so output order holds.
			bw.write( "\t  bw.write( JPRunner.createPath( \"" + entries[i] + "\" ) );" );
			bw.newLine();
			bw.write( "\t  bw.newLine();" );
			bw.newLine();
		    }

		    // the classpath lines are already written, drop the template line
		    pendingLine = null;
		    continue;
		}

		// replace WORKING_DIR
		index = line.indexOf( "WORKING_DIR" );
		if ( index >= 0 ) {
		    String workingDir = (String) svrSetup.get( WORKING_DIR );
		    String svrDir_slash = "_Server_Directory/";
		    // "_Server_Directory/bin" becomes homeDir, "bin". Exactly "_Server_Directory" maps to
		    // the S_HOME value, no working dir maps to S_WORKING, and any other value is inserted
		    // verbatim.
		    if ( workingDir != null && workingDir.compareTo( "_Server_Directory" ) != 0 ) {
			if ( workingDir.startsWith( svrDir_slash ) ) {
			    pendingLine = line.substring( 0, index ) + "homeDir, \"" + workingDir.substring( svrDir_slash.length() ) +
				"\"" + line.substring( index + "WORKING_DIR".length() );
			} else {
			    pendingLine = line.substring( 0, index ) + workingDir + line.substring( index + "WORKING_DIR".length() );
			}
			continue;
		    } else {
			if ( workingDir != null && workingDir.compareTo( "_Server_Directory" ) == 0 ) {
			    pendingLine = line.substring( 0, index ) + "JPRunner.getValue(config, JPRunner.S_HOME)" +
				line.substring( index +
				"WORKING_DIR".length() );
			} else {
			    pendingLine = line.substring( 0, index ) + "JPRunner.getValue(config, JPRunner.S_WORKING)" +
				line.substring( index + "WORKING_DIR".length() );

			}
			continue;
		    }
		}

		// replace NUM_SETUP
		index = line.indexOf( "NUM_SETUP" );
		if ( index >= 0 ) {
		    // 7 when a working dir is given, matching the S_WORKING setup line that is dropped
		    // below in that case.
		    if ( ( (String)svrSetup.get( WORKING_DIR ) ) == null ) {
			pendingLine = line.substring( 0, index ) + "8" + line.substring( index + "NUM_SETUP".length() );
		    } else {
			pendingLine = line.substring( 0, index ) + "7" + line.substring( index + "NUM_SETUP".length() );
		    }
		    continue;
		}

		// check to see if we need to fix S_WORKING setup
		index = line.indexOf( "(JPRunner.S_WORKING," );
		if ( index >= 0 ) {
		    if ( ( (String)svrSetup.get( WORKING_DIR ) ) != null ) {
			// skip this setup line when a working dir is given
			pendingLine = null;
			continue;
		    }
		}

	    } // end while true

	    } finally {
		bw.close();
		fw.close();
	    }
	    } finally {
		br.close();
		fr.close();
	    }
	}
	catch ( IOException ioe ) {
	    ioe.printStackTrace();
	    return false;
	}
	return true;

    } // end createSource()


    /** Creates the .properties file for this Module
     * @return true is the .properties file is created successfully, false otherwise */
    private boolean createProperties()
    {
	String install = JPApplication.getDrataFenInstallDirectory();
	File installHome = new File( install );
	File moduleHome = new File( installHome, "modules" );

	File template = new File( moduleHome, PROP_TEMPLATE );
	File dest = new File( moduleHome, moduleName + ".properties" );

	System.out.println( "Creating properties...." );

	try {
	    if ( template.exists() == false || template.canRead() == false ) {
		// fall back on the current directory
		template = new File( PROP_TEMPLATE );
		dest = new File( moduleName + ".properties" );

		if ( template.exists() == false || template.canRead() == false )
		    return false;
	    }

	    FileReader fr = new FileReader( template );
	    BufferedReader br = new BufferedReader( fr );
	    try {
	    String line = null;
	    String pendingLine = null;
	    FileWriter fw = new FileWriter( dest );
	    BufferedWriter bw = new BufferedWriter( fw );
	    try {

	    if ( dest.exists() == false ) {
		if ( dest.createNewFile() == false )
		    return false;
	    }

	    while ( true ) {
		if ( pendingLine != null ) {
		    bw.write( pendingLine );
		    bw.newLine();
		}

		line = br.readLine();
		if ( line == null )
		    break;

		pendingLine = line;

		int index = line.indexOf( "ModuleTemplate" );
		if ( index >= 0 ) {
		    // Only the module name and server name are substituted in the properties template.
		    pendingLine = line.substring( 0, index ) + moduleName + line.substring( index + "ModuleTemplate".length() );
		    continue;
		}

		// replace SERVER_NAME
		index = line.indexOf( "SERVER_NAME" );
		if ( index >= 0 ) {
		    pendingLine = line.substring( 0, index ) + (String) svrSetup.get( SERVER_NAME ) + line.substring( index +
			"SERVER_NAME".length() );
		    continue;
		}
	    } // end while true
	    } finally {
		bw.close();
		fw.close();
	    }
	    } finally {
		br.close();
		fr.close();
	    }
	}
	catch ( IOException ioe ) {
	    ioe.printStackTrace();
	    return false;
	}
	return true;
    } // end createProperties()

    /** Helper method to fix quotes in the PROGRAM_ARGS and PREPEND_VMARGS fields, so the
	start() method of the dratafen Module can use them properly. */
    private String fixQuotes( String str )
    {
	String slash_quote = "\\\"";
	String result = str;
	int index = -2; // set it to a negative value less -1

	// The search resumes two past each hit to skip the inserted backslash and quote: a"b becomes
	// a\"b, and the next search starts at index 3. Starting at -2 makes the first search begin at
	// 0.
	while ( (index = result.indexOf( (int)'\"', index+2 )) != -1 ) {
	    result = result.substring( 0, index ) + slash_quote + result.substring( index + 1 );
	}

	return result;
    }

    /** Accepts two arguments. One, the path to the .svr file and two, the name of the Module to create.
	The name of the Module must have \"Module\" as suffix (i.e., MyServerModule). 
    * @param args An array of params passed to the application
    **/
    public static void main( String[] args )
    {
	File svrFile = null;

	if ( args.length < 2 ) {
	    Usage();
	    return;
	}

	svrFile = new File( args[0] );

	if ( svrFile.exists() == false ) {
	    System.out.println( "Specified SVR file, \"" + args[0] + "\", does not exist." );
	    return;
	}
	String moduleName = new String( args[1] );
	// The name must end with "Module", e.g. JR31Module.
	if ( moduleName.endsWith( "Module" ) == false ) {
	    System.out.println( "Invalid module name." );
	    return;
	}
	SVRConvert converter = new SVRConvert( svrFile, moduleName );

	if ( converter.convert() == false ) {
	    System.out.println( "Conversion failed." );
	    return;
	}

	System.out.println( "Conversion succeeded." );
    }

    private static void Usage()
    {
	System.out.println( "Usage: SVRConvert <SVR file> <Module Name>" );
	System.out.println( "" );
	System.out.println( "   Module Name - must have \"Module\" as suffix" );
	System.out.println( "                 (eg. JR31Module)" );
    }

}
