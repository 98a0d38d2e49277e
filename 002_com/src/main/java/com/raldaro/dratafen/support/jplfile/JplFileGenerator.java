package com.raldaro.dratafen.support.jplfile;

import com.klg.dratafen.JPResourceManager;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes launch properties as a properties-style JPL file. Section headers come from resources,
 * followed by key=value lines whose keys and values are escaped by saveConvert.
 */
public class JplFileGenerator
{
/*****************************************************************************/


/**
 *	JPL file writer
 */

public JplFileGenerator(String filename, Hashtable launchProperties,
			String filterProperty) throws IOException
{
	out = new BufferedWriter(new OutputStreamWriter(
			new FileOutputStream(filename), "8859_1"));
	this.launchProperties = launchProperties;
	this.filterProperty = filterProperty;
}


/*---------------------------------------------------------------------------*/


/**
 *	Write out the contents of the JPL file to the file whose name was passed
 * to the constructor.
 *
 * @param writeConsole	True to write the standard Integration Series console properties.
 * @param standardPropertyNames	The names other than the filter property name
 *	that are considered "standard" parameters.
 * @param consolePropertyNames	The names of items to write out in the console section.
 *
 * @exception IOException if an I/O eror occurs during the write.
 */

public void generate(boolean writeConsole, String[] standardPropertyNames,
		String[] consolePropertyNames) throws IOException
{
	try
	{
	final JPResourceManager rsrcs = JPResourceManager.getInstance();
	int i;
	String s;
	String isApplication;

	// Write file header
	writeln(rsrcs.getString("JPLSyntaxMsg"));
	out.newLine();
	writeln("# " + new Date().toString());
	out.newLine();

	// Write the get-things-rolling parameters
	s = rsrcs.getString("VersionSettings");
	writeln(s);
	writeUnderline(s);
	writeProperty("jpl_version", "2.0");
	writeProperty("dratafen_version",
			JplFileConstants.DRATAFEN_VERSION_VALUE);
	out.newLine();

	// Write program parameters
	s = rsrcs.getString("ProgramSettings");
	writeln(s);
	writeUnderline(s);

	// The returned value decides which program keys follow and, later, which console block is
	// written. An empty value is returned but not written.
	isApplication = writeProperty("-jp_is_application");
	writeProperty("-jp_working_dir");
	writeProperty("-jp_program_name");
	// Only the exact string "true" adds the application and its arguments.
	if (isApplication != null && isApplication.equals("true"))
	{
		writeProperty("application");
		writeListProperty("app_args");
	}
	out.newLine();

	// Write JVM parameters
	s = rsrcs.getString("JVMSettings");
	writeln(s);
	writeUnderline(s);
	s = rsrcs.getString("JVMEnvironmentVar");
	writeln(s);
	out.newLine();
	writeProperty("-jp_java");

	// The return value is the next free jvm_args number, so the classpath pair continues the
	// sequence. With three JVM args, the pair goes to jvm_args_4 and jvm_args_5.
	i = writeListProperty("jvm_args");
	writeClasspathProperty(i);
	out.newLine();

	// Write analysis parameters
	s = rsrcs.getString("AnalysisSettings");
	writeln(s);
	writeUnderline(s);
	// Uses the two-argument form, so this key is written even when its value is empty.
	String function = (String)launchProperties.get("-jp_function");
	writeProperty("-jp_function", function == null ? "" : function);
	for (i = 0; i < standardPropertyNames.length; i++)
		writeProperty(standardPropertyNames[i]);
	// filterProperty may be null, and writeListProperty then writes nothing.
	writeListProperty(filterProperty);
	writeListProperty("-jp_trigger");
	out.newLine();

	// Write message parameters
	s = rsrcs.getString("MessagesSettings");
	writeln(s);
	writeUnderline(s);
	writeProperty("-jp_messages");
	out.newLine();

	// Write console parameters
	if (writeConsole)
	{
		s = rsrcs.getString("ConsoleSettings");
		writeln(s);
		writeUnderline(s);
		s = rsrcs.getResourceString("ConsoleSettingsComment");
		writeln(s);
		out.newLine();

		writeProperty("console_configuration_name");
		// Only "false" selects the server keys; null or any other value takes the j2se branch.
		if (isApplication != null && isApplication.equals("false"))
		{
			writeProperty("console_app_server");
			writeProperty("console_integration_id");
			writeProperty("console_j2ee_elements");
		}
		else	// j2se
			writeProperty("console_j2se_elements");

		writeProperty("console_working_directory");
		writeProperty("console_source_dir");

		for (i = 0; i < consolePropertyNames.length; i++)
			writeProperty(consolePropertyNames[i]);
	}

	// Closing here means each generator writes its file once. A second generate call fails with an
	// IOException on the closed writer.
	out.flush();
	}
	finally
	{
		out.close();
	}
}


/*---------------------------------------------------------------------------*/


/**
 *	Writes a commented line consisting of dashes the length of the parameter string.
 */

protected void writeUnderline(String s) throws IOException
{
	out.write('#');
	// After the '#', one dash fewer than s's length is written, so the line matches s in width:
	// "Hello" gives "#----". An empty string yields just "#".
	for (int i = s.length() - 1; i > 0; i--) 
		out.write('-');
	out.newLine();
}


/*---------------------------------------------------------------------------*/


/**
 *	If a key with the given name exists in the look-up table, this method
 *	will write it out.
 *
 * @param key	The name of the key with which the property may be found in
 *		the table.
 *
 * @return The value associated with the key in the look-up table, if
 *		it was written out; <code>null</code>, otherwise.
 *
 * @exception IOException if an I/O error occurs.
 */

protected String writeProperty(String key) throws IOException
{
	String val = (String)launchProperties.get(key);
	// Absent and empty values are both skipped, but an empty string is still returned to the
	// caller.
	if (val != null && val.length() != 0)
		writeProperty(key, val);

	return val;
}


/*---------------------------------------------------------------------------*/


/**
 *	Write a single property (and comment) to the file.
 *
 * @param key	The name of the property.
 * @param value	The value to write out.
 *
 * @exception IOException if an I/O error occurs.
 */

protected void writeProperty(String key, String value)
		throws IOException
{
	if (key == null)
		return;

	String convertedKey = saveConvert(key, true);
	// The comment goes above the key=value line. The extra blank line below keeps a commented
	// entry apart from the next one.
	boolean commentWritten = writePropertyComment(key);

	out.write(convertedKey);
	out.write('=');
	value = saveConvert(value, false);
	out.write(value);
	out.newLine();

	if (commentWritten)
		out.newLine();
}


/*---------------------------------------------------------------------------*/


/**
 *	Write the comment associated with the given property, if one is found.
 *
 * @param key	The name of the property.
 *
 * @return <code>true</code> if a comment is found.
 *
 * @exception IOException if an I/O error occurs.
 */

protected boolean writePropertyComment(String key)
		throws IOException
{
	final JPResourceManager rsrcs = JPResourceManager.getInstance();
	String comment = rsrcs.getResourceString(key, "");
	if (comment.length() != 0)
	{
		writeln(comment);
		return true;
	}
	else
		return false;
}


/*---------------------------------------------------------------------------*/


/**
 *	Write out the list of values held in a property vector.  The values
 *	will be repeated with the given property name followed by a number.
 *	The first value will be numbered with "1".
 *
 *	<p>If the key is the name of the filter property or the trigger
 *	property, as passed to the constructor, this method will write the
 *	vector list as a single parameter where the filter names will be
 *	separated by commas.
 *
 * @param key	The name of the key in the global properties to be written.
 *
 * @return The number of the next key that might be written.
 *
 * @exception IOException if an I/O error occurs.
 */

private int writeListProperty(String key) throws IOException
{
	// Guards against a null filterProperty, since Hashtable.get throws on a null key.
	if (key == null)
		return 1;

	Vector list = getListProperty(key);
	// A missing, non-Vector or empty list writes nothing and leaves numbering at 1.
	if (list == null || list.size() == 0)
		return 1;

	// Filters and triggers go under one comma-joined key. Any other list becomes key_1, key_2 and
	// so on.
	if (key.equals(filterProperty) ||
		key.equals("-jp_trigger"))
	{
		// Write a filter or trigger list as a single key
		writeFiltersOrTriggers(key, list);
		return 1;
	}
	else
	{
		// Write each entry as a numbered key
		writePropertyComment(key);

		int i;
		for (i = 0; i < list.size(); i++)
			writeProperty(key + "_" + (i + 1), (String)list.elementAt(i));

		// Returns one past the last number: three entries write key_1 to key_3 and return 4.
		return i + 1;
	}
}


/*---------------------------------------------------------------------------*/


/**
 *	Write out the classpath list held in the global properties vector.  The values
 *	will be added to the list of JVM command line options using the keys
 *	jvm_args_# for the "-classpath" entry and jvm_args_## for the "value"
 *	entry.
 *
 * @param loc	The next number to use for a JVM parameter key.
 *
 * @exception IOException if an I/O error occurs.
 */

private void writeClasspathProperty(int loc) throws IOException
{
	String  paths =
			(String)launchProperties.get("classpath");
	// Without a classpath, no -classpath pair is added to the JVM args.
	if (paths == null)
		return;

	// When no jvm_args were written, their section comment has not appeared yet, so it goes before
	// the first pair.
	if (loc == 1)
		writePropertyComment("jvm_args");

	writeProperty("jvm_args_" + loc, "-classpath");
	writeProperty("jvm_args_" + (loc + 1), paths);
}


/*---------------------------------------------------------------------------*/


/**
 *	Returns a <code>Vector</code> that specifies an ordered list,
 *	for example, the value in a JVM command line option.
 *
 * @param key	The key value is the name of the tag that is associated
 *	with this list of options, for example <code>"jvm_args"</code>.
 */

public Vector getListProperty(String key)
{
	Object value = launchProperties.get(key);
	// A plain String stored under a list key is treated as absent.
	return (value instanceof Vector ? (Vector)value : null);
}


/*---------------------------------------------------------------------------*/


/**
 *	Writes a filter or trigger list in a form much like a JVM command line
 *	entry.
 */

protected void writeFiltersOrTriggers(String key, Vector list)
		throws IOException
{
	String  comment = "";
	// Only the performance and coverage functions get a filter comment; any other function writes
	// the list without one.
	if (key.equals(filterProperty))
	{
		String function = (String) launchProperties.get("-jp_function");
		if (function != null)
		{
			// Comment says filters
			if (function.equals("performance"))
				comment = "prof_filters_comment";
			else if (function.equals("coverage"))
				comment = "cov_filters_comment";
		}
	}
	else	// Triggers
	{
		comment = "-jp_trigger";
	}

	if (comment.length() != 0)
		writePropertyComment(comment);

	key = saveConvert(key, true);
	out.write(key);
	out.write('=');
	// The list is never empty here, because writeListProperty returns early on an empty list.
	String val = saveConvert((String)list.get(0), false);
	out.write(val);

	// Continuation lines are indented by the escaped key's length plus one for '=', so the values
	// line up. "-jp_trigger" has 11 characters and gives 12 spaces.
	int len = key.length() + 1;
	StringBuffer buf = new StringBuffer(len);
	for (int i = 0; i < len; i++)
		buf.append(' ');
	String leader = buf.toString();

	for (int i = 1; i < list.size(); i++)
	{
		// The trailing backslash continues the logical line, so the whole list reads back as one
		// comma-separated value.
		out.write(",\\");
		out.newLine();
		out.write(leader);
		val = saveConvert((String)list.get(i), false);
		out.write(val);
	}
	out.newLine();
}


/*---------------------------------------------------------------------------*/


/**
 *	Write a single line of output text.
 */

private void writeln(String s) throws IOException
{
	// Resource text may contain \n. Converting it keeps its line endings consistent with
	// newLine().
	s = s.replace("\n", System.getProperty("line.separator"));
	out.write(s);
	out.newLine();
}


/*---------------------------------------------------------------------------*/
/*---------------------------------------------------------------------------*/
/*---------------------------------------------------------------------------*/


/**
 *	Convert a nibble to a hex character
 *
 * @param	nibble	the nibble to convert.
 */

private static char toHex(int nibble)
{
	// Masking keeps the index within 0 to 15, whatever value is passed.
	return hexDigit[(nibble & 0xF)];
}


/*---------------------------------------------------------------------------*/


private static final char[] hexDigit =
{
	'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
};


/*---------------------------------------------------------------------------*/


/*
 * Converts unicodes to encoded &#92;uxxxx and escapes
 * special characters with a preceding slash
 * 
 * Spaces are escaped only at the start of the string, unless
 * escapeAllSpaces is set.
 */

private String saveConvert(String theString, boolean escapeAllSpaces)
{
	// escapeAllSpaces is true for keys, where an unescaped space would end the key. Values escape
	// only a leading space, which would otherwise be skipped when the file is read.
	int len = theString.length();

	// There's no accurate way to estimate buffer size
	StringBuffer outBuffer = new StringBuffer(len * 2);

	for(int x = 0; x < len; x ++)
	{
		char aChar = theString.charAt(x);

		switch (aChar)
		{
		case '\t':	// horizontal TAB          
			outBuffer.append('\\');
			outBuffer.append('t');
			break;

		case '\n':	// newline
			outBuffer.append('\\');
			outBuffer.append('n');
			break;

		case '\f':	// form feed
			outBuffer.append('\\');
			outBuffer.append('f');
			break;

		case '\r':	// carriage return
			outBuffer.append('\\');
			outBuffer.append('r');
			break;

		case ' ':
			if (x == 0 || escapeAllSpaces)
				outBuffer.append('\\');
			outBuffer.append(' ');
			break;

		case '\\':
			outBuffer.append('\\');
			outBuffer.append('\\');
			break;

		default:
			if ((aChar < 0x0020) || (aChar > 0x007e))
			{
				outBuffer.append('\\');
				outBuffer.append('u');
				outBuffer.append(toHex((aChar >> 12) & 0xF));
				outBuffer.append(toHex((aChar >>  8) & 0xF));
				outBuffer.append(toHex((aChar >>  4) & 0xF));
				outBuffer.append(toHex(aChar         & 0xF));
			}
			else
			{
				// Of the listed characters, only '#' and '!' can reach this test, as the others
				// have their own cases. They are escaped so they are never read as the start of a
				// comment.
				if (" \t\r\n\f#!".indexOf(aChar) != -1)
					outBuffer.append('\\');
				outBuffer.append(aChar);
			}
		}
	}

	return outBuffer.toString();
}


/*---------------------------------------------------------------------------*/
/*---------------------------------------------------------------------------*/
/*---------------------------------------------------------------------------*/


private BufferedWriter out;
/**
 * Values are Strings or Vectors of Strings. List keys go through getListProperty; other keys are
 * cast to String, which throws ClassCastException on a Vector.
 */
private Hashtable launchProperties;
private String filterProperty;


/*****************************************************************************/
}  // class JplFileGenerator
