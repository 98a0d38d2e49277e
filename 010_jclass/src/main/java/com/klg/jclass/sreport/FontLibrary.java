package com.klg.jclass.sreport;

import com.klg.jclass.sreport.adobe.postscript.TTFParser;
import com.klg.jclass.sreport.resources.LocaleBundle;
import com.klg.jclass.sreport.ttf.TTFFontNames;
import com.klg.jclass.util.SettableListResourceBundle;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The FontLibrary class provides a means to access the fonts available
 * within a reporting system and a method to add fonts and font
 * rename mapping tables to the library.
 */ 
public class FontLibrary
{
	/** Font file type for AFM (Adobe) fonts */
	public static final int AFM = 0;
	/** Font file type for TrueType fonts */
	public static final int TTF = 1;
	/** Font type for named fonts */
	public static final int NAMED = 3;
	/** Applies a font name map to all output types */
	public static final int ALL_FILE_TYPES = -100;
	/** Output type for PDF */
	public static final int PDF = 0;
	/** Output type for RTF */
	public static final int RTF = 1;
	/** The number of output types supported */
	public static final int NUM_OUTPUT_TYPES = 2;

	/**
	 * Indexed by AFM/TTF when fonts are added and by PDF/RTF when fonts are looked up. This only
	 * works because AFM == PDF == 0 and TTF == RTF == 1. TrueType fonts go into both slots; AFM
	 * fonts go only into slot 0.
	 */
	public static Hashtable [] availableFonts = {
		new Hashtable(),
		new Hashtable()
		};
	public static Hashtable [] availableStockFonts = {
		new Hashtable(),
		new Hashtable()
		};
	/**
	 * Keyed by font name. Entries are created empty on first request and are never removed.
	 */
	public static Hashtable trueTypeFontProperties = new Hashtable();
	
	/**
	 * A relative name, resolved by getResourceAsStream against this class's package.
	 */
	protected static String stockAdobeAFMMap = "adobe/fonts/font.map";
	protected static String stockRTFNames = "rtf/font.names";
	/**
	 * An absolute classpath prefix, prepended to every file name in the stock Adobe map: the
	 * standard AFM files of the pdfbox library.
	 */
	protected static String stockAdobeAFMPackage = "/org/apache/pdfbox/resources/afm/";
	
	/**
	 * Index i holds the bundle for output type i. A null name leaves that slot's bundle null.
	 */
	protected static String [] stockFontNameMapBundleNames = {
		"com.klg.jclass.sreport.adobe.JCAdobeFontMap",
		"com.klg.jclass.sreport.rtf.JCRTFFontMap"
	};
	protected static ResourceBundle [] stockFontNameMapBundles = 
		new ResourceBundle[NUM_OUTPUT_TYPES];
	
	/**
	 * Maps family-based names to TrueType PostScript names. It is filled only by
	 * addTTFToAvailableFonts and is never null.
	 */
	protected static Hashtable automaticFontNameMapTable = new Hashtable();
	
	/**
	 * Base name of the properties file looked for in every scanned font directory.
	 */
	protected static final String defaultUserFontBundleName = "user"; 
	/** default font bundles */
	protected static List [] userFontBundles = { new Vector(), new Vector()};
	/** list of stuff that was added */
	protected static List userFontBundleLookups = new Vector();
	
	/**
	 * Read only when the instance is first created. Changing it afterwards does not load or unload
	 * the system directories.
	 */
	protected static boolean autoLoad = true;
	protected static FontLibrary fontLibraryInstance = null;
	protected static boolean suppressErrorMessages = false;
	
	/**
	 * Guards only creation of the instance.
	 */
	protected static Object libraryLock = new Object();
	
	/**
	 * Creates the FontLibrary instance on the first call and, if auto-loading
	 * is on, adds the known system font directories.
	 */
	public static void initFontLibrary()
	{
		synchronized (libraryLock)
		{
			if (fontLibraryInstance == null)
			{
				// The instance is assigned before the font directories are scanned. Each
				// addFontPackage call re-enters initFontLibrary; the lock is reentrant and the
				// instance is no longer null, so it returns at once instead of recursing.
				fontLibraryInstance = new FontLibrary();
				if (autoLoad)
				{
					// A missing directory makes listFiles return null. The loops below treat that
					// as empty, so absent paths are skipped quietly.
					addFontPackage("C:/WINNT/Fonts");  // windows
					addFontPackage("C:/WINDOWS/Fonts");  // windows
					addFontPackage("/usr/share/fonts");  // Linux
					addFontPackage("/usr/lib/X11/fonts"); // Solaris / Linux
				}
			}
		}
	}
	/**
	 * Constructs the FontLibrary instance.
	 */
	protected FontLibrary()
	{
		// The stock font tables are filled before the name-map bundles are loaded.
		loadStockAdobeFonts();
		loadStockRTFFonts();
		
		for (int i = 0; i < NUM_OUTPUT_TYPES; i++)
		{
			try
			{
				if (stockFontNameMapBundleNames[i] != null)
					stockFontNameMapBundles[i] = ResourceBundle.getBundle(stockFontNameMapBundleNames[i]);
				else
					stockFontNameMapBundles[i] = null;
			}
			catch (MissingResourceException e)
			{
				// A missing stock bundle leaves its slot null. lookupStockFontName checks for
				// this.
				stockFontNameMapBundles[i] = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the Adobe (.afm) standard fonts.
	 */
	protected void loadStockAdobeFonts()
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(stockAdobeAFMMap);
			if (in == null)
			{
				if (!getSuppressErrorMessages())
				{
					System.err.println(
						LocaleBundle.string("Warning: Error loading stock Adobe fonts"));
				}
				return;
			}
			InputStreamReader reader = null;
			try
			{
				// ISO-8859-1 is a charset every JVM must support. The fallback reads with the
				// platform default.
				reader = new InputStreamReader(in, "ISO-8859-1");
			}
			catch (UnsupportedEncodingException e)
			{
				reader = new InputStreamReader(in);
			}
			
			StreamTokenizer tokenizer = new StreamTokenizer(reader);
			// EOL tokens let the loop work line by line. '#' makes the rest of a line a comment.
			tokenizer.eolIsSignificant(true);
			tokenizer.commentChar('#');
			
			tokenizer.nextToken();
			while (tokenizer.ttype != StreamTokenizer.TT_EOF)
			{
				// A line is a run of word tokens. StreamTokenizer sets sval to null for EOL, EOF
				// and numbers, so such a token ends the run.
				while ((tokenizer.ttype != StreamTokenizer.TT_EOL) &&
							 (tokenizer.sval != null))
				{
					String font_name = tokenizer.sval;
					tokenizer.nextToken();
					String map = tokenizer.sval;
					while (tokenizer.sval == null)
					{
						tokenizer.nextToken();
					}
					// A line such as "Foo foo.afm" stores Foo ->
					// "/com/klg/jclass/sreport/adobe/fonts/foo.afm", an absolute classpath
					// resource.
					FontFileLookup fl = new FontFileLookup(FontFileLookup.FILE_REL_CLASSPATH, 
									stockAdobeAFMPackage + map, FontLibrary.AFM);
					
					availableStockFonts[PDF].put(font_name, fl);
					tokenizer.nextToken();
				}
				// After the inner loop the current token is the EOL or the non-word token that
				// ended the line.
				tokenizer.nextToken(); // pass eol
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads in the RTF names.
	 */
	protected void loadStockRTFFonts()
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(stockRTFNames);
			InputStreamReader reader = null;
			try
			{
				reader = new InputStreamReader(in, "ISO-8859-1");
			}
			catch (UnsupportedEncodingException e)
			{
				reader = new InputStreamReader(in);
			}
			
			StreamTokenizer tokenizer = new StreamTokenizer(reader);
			tokenizer.eolIsSignificant(true);
			tokenizer.commentChar('#');
			
			tokenizer.nextToken();
			while (tokenizer.ttype != StreamTokenizer.TT_EOF)
			{			
				while ((tokenizer.ttype != StreamTokenizer.TT_EOL) &&
							 (tokenizer.sval != null))
				{
					String font_name = tokenizer.sval;
					while (tokenizer.sval == null)
					{
						tokenizer.nextToken();
					}
					
					// Stock RTF names have no file behind them; only the name is registered.
					FontFileLookup ffl = new FontFileLookup(NAMED);
					availableStockFonts[RTF].put(font_name, ffl);
					tokenizer.nextToken();
				}
				tokenizer.nextToken(); // pass eol
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles the loading of the known system fonts (font packages).  The
	 * default is TRUE.
	 */
	public static void setAutoLoad(boolean autoLoad)
	{
		FontLibrary.autoLoad = autoLoad;
	}
	/**
	 * Returns whether the known system fonts (font packages) will be loaded.
	 * The default is TRUE.
	 */
	public static boolean isAutoLoad()
	{
		return autoLoad;
	}

	/**
	 * Indicate whether to inhibit status/error messages during the process
	 * of loading fonts and if the font library instance is being in
	 * initialized.
	 */
	public static void setSuppressErrorMessages(boolean flag)
	{
		suppressErrorMessages = flag;
	}
	/**
	 * Returns the current state of the supression error messages.
	 */
	public static boolean getSuppressErrorMessages()
	{
		return suppressErrorMessages;
	}

	/**
	 * Adds all .afm and TrueType font files found in <code>pkg_path</code>
	 * and its sub-directories to the current list of fonts.  If a
	 * <code>user.properties</code> font name map exists in a directory,
	 * its entries for the fonts found there are added to the user font
	 * name maps.
	 * 
	 * @param pkg_path the path used to locate the font library
	 */ 
	public static void addFontPackage(String pkg_path)
	{
		initFontLibrary();
		addFontPackage(pkg_path, true);
	}
	
	/**
	 * Adds all .afm and TrueType font files found in <code>pkg_path</code>
	 * to the current list of fonts.  If a <code>user.properties</code>
	 * font name map exists in the directory, its entries for the fonts
	 * found there are added to the user font name maps.
	 * 
	 * @param pkg_path the path used to locate the font library
	 * @param recursive whether sub-directories are searched as well
	 */ 
	public static void addFontPackage(String pkg_path, boolean recursive)
	{
		initFontLibrary();
		if (pkg_path == null)
			throw new IllegalArgumentException(
									"package path may not be null");
	
		//------------------------------------------------------------------------------
		// load the afm files here
		//------------------------------------------------------------------------------
		File directory = new File(pkg_path);

		// Lists only direct children; sub-directories are handled by the recursive pass at the
		// end.
		File[] superfluousAfmFiles = directory.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				// Trimmed so that trailing blanks do not hide the extension.
				if (isAFMFile(name.trim()))
				{
					return true;
				}
				return false;
			}
		});
		Vector afmFontNames = new Vector();

		for (int i = 0; (superfluousAfmFiles != null) && 
									(i < superfluousAfmFiles.length); i++)
		{
			FontFileLookup ffl = new FontFileLookup(
							FontFileLookup.FILE_FULL, superfluousAfmFiles[i].getPath(), FontLibrary.AFM);

			//------------------------------------------------------------------------------
			// build a vector list of all afm font names first (used to 
			// determine afm class)
			//------------------------------------------------------------------------------
			try
			{
				// Names are collected so the user.properties map below can tell AFM targets from
				// TrueType ones.
				String fontName = addAFMToAvailableFonts(ffl);
				if (fontName != null)
					afmFontNames.add(fontName);
			}
			catch (IOException e)
			{
				// A bad file is reported and skipped; the rest of the directory still loads.
				if (!getSuppressErrorMessages())
				{
					System.err.println(
						LocaleBundle.string("Warning: Error loading afm file ") +
						superfluousAfmFiles[i].getPath());
					System.err.println(
						"    (" + LocaleBundle.string("Exception:") + " " +
						e.getClass().getName() + " " + e.getMessage() + ")");
					
				}
			}
		}
		
		//------------------------------------------------------------------------------
		// load the ttf files here
		//------------------------------------------------------------------------------
		File[] superfluousTTFFiles = directory.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				if (isTrueTypeFile(name.trim()))
					return true;
				return false;
			}
		});

		Vector trueTypeFontNames = new Vector();

		for (int i = 0; (superfluousTTFFiles != null) && (i < superfluousTTFFiles.length); i++)
		{
			FontFileLookup ffl = new FontFileLookup(FontFileLookup.FILE_FULL, 
													superfluousTTFFiles[i].getPath(), FontLibrary.TTF);

			//------------------------------------------------------------------------------
			// build a vector list of all ttf font names first (used
			// to determine ttf class)
			//------------------------------------------------------------------------------
			try
			{
				// A .ttc file can hold several fonts, so a list of names comes back.
				List fontNames = addTTFToAvailableFonts(ffl);
				if (fontNames != null)
					trueTypeFontNames.addAll(fontNames);
			}
			catch (IOException e)
			{
				if (!getSuppressErrorMessages())
				{
					System.err.println(
						LocaleBundle.string("Warning: Error loading ttf file ") +
						superfluousTTFFiles[i].getPath());
					System.err.println(
						"    (" + LocaleBundle.string("Exception:") + " " +
						e.getClass().getName() + " " + e.getMessage() + ")");
				}
			}
		}
		
		// Identifies this directory's user.properties, so it is loaded at most once.
		FontFileLookup property_lookup = new FontFileLookup(
				FontFileLookup.FILE_FULL, pkg_path, defaultUserFontBundleName, FontFileLookup.PROPERTIES_FILE);
		
		// A directory whose map was already added stops here.
		if (userFontBundleLookups.contains(property_lookup))
		{
			// already loaded
			return ;
		}
		
		try
		{
			ResourceBundle filerb = property_lookup.getResourceBundle();
			if (filerb == null)
				return ;
			userFontBundleLookups.add(property_lookup);
			
			SettableListResourceBundle [] localOutputBundles = 
				new SettableListResourceBundle[NUM_OUTPUT_TYPES];
			for (int i = 0; i < NUM_OUTPUT_TYPES; i++)
			{
				localOutputBundles[i] = new SettableListResourceBundle();
			}
				
			for (Enumeration e = filerb.getKeys() ; e.hasMoreElements() ;)
			{
				String k = (String)e.nextElement();
				String v = filerb.getString(k);
				// Only entries whose value names a font loaded from this same directory are kept.
				// For example, Body=Foo-Bold survives only if Foo-Bold was read from an .afm or
				// TrueType file here.
				boolean is_afm = afmFontNames.contains(v);
				boolean is_ttf = trueTypeFontNames.contains(v);
			
				// AFM fonts are only used for PDF output.
				if (is_afm)
				{
					// AFM fonts are only used for PDF output.
					localOutputBundles[PDF].add(k, v);
				}
				// TrueType fonts are used for every output type.
				if (is_ttf)
				{
					for (int i = 0; i < NUM_OUTPUT_TYPES; i++)
					{
						localOutputBundles[i].add(k, v);
					}
				}
					
			}
			
			for (int i = 0; i < NUM_OUTPUT_TYPES; i++)
			{
				// Each directory adds one bundle per output type after the earlier ones.
				// lookupUserFontName stops at the first hit, so maps added earlier win.
				userFontBundles[i].add(localOutputBundles[i]);
			}
		}
		catch (IOException e)
		{
			if (!getSuppressErrorMessages())
			{
				System.err.println(
					LocaleBundle.string("Warning: Error loading font name map file ") +
					pkg_path + "/" + defaultUserFontBundleName + ".properties" );
				System.err.println(
				"    (" + LocaleBundle.string("Exception:") + " " +
				e.getClass().getName() + " " + e.getMessage() + ")");
			}
		}
		finally
		{
			// Sub-directories are added whether or not this directory has a name map.
			if (recursive)
			{
				File[] superfluousDirectories = directory.listFiles(new FileFilter()
				{
					public boolean accept(File f) 
					{
						if (f.isDirectory() == true)
							return true;
						return false;
					}
				});
				// Add any sub-directories.
				for (int i = 0; (superfluousDirectories != null) && (i < superfluousDirectories.length); i++)
				{
					String superfluousDirectoryName = superfluousDirectories[i].getAbsolutePath();
					// Recursion depth follows the directory depth.
					addFontPackage(superfluousDirectoryName, true /*recursive*/);
				}
			}
		}
	}	
	
	/**
	 * Adds a font file (.afm, .ttf or .ttc) to the current list 
	 * of fonts.
	 */
	public static void addFont(String location) throws IOException
	{
		initFontLibrary();
		if (location == null)
			throw new IllegalArgumentException(
									"file location may not be null");
				
		File theFile = new File(location);
		
		// The extension alone decides the type. Files with other extensions are ignored without
		// error.
		if (isAFMFile(location))
		{
			addAFMToAvailableFonts(
						new FontFileLookup(FontFileLookup.FILE_FULL, theFile.getPath(), AFM));
		}
		else if (isTrueTypeFile(location))
			addTTFToAvailableFonts(
						new FontFileLookup(FontFileLookup.FILE_FULL, theFile.getPath(), TTF));

	}

	/**
	 * Adds a font (AFM or TTF) located by URL to the current list 
	 * of fonts.
	 */
	public static void addFont(URL location, int style) throws IOException
	{
		initFontLibrary();
		if (location == null)
			throw new IllegalArgumentException("font URL may not be null");
		if ((style != AFM) && (style != TTF))
			throw new IllegalArgumentException(
									"font type must be either AFM or TTF");
				
		if (style == AFM)
			addAFMToAvailableFonts(new FontFileLookup(FontFileLookup.URL_STREAM, location, AFM));
		else if (style == TTF)
			addTTFToAvailableFonts(new FontFileLookup(FontFileLookup.URL_STREAM, location, TTF));

	}

	/**
	 * Adds a relative font (.afm, .ttf or .ttc) to the current list 
	 * of fonts.
	 */
	public static void addRelativeFont(String location)
			throws IOException
	{
		initFontLibrary();
		if (location == null)
			throw new IllegalArgumentException(
									"file location may not be null");
					
		if (isAFMFile(location))
		{
			addAFMToAvailableFonts(new FontFileLookup(FontFileLookup.FILE_REL_CLASSPATH, location, AFM));
		}
		else if (isTrueTypeFile(location))
			addTTFToAvailableFonts(new FontFileLookup(FontFileLookup.FILE_REL_CLASSPATH, location, TTF));
	}
	/**
	 * Reads the FontName entry of the given .afm file and adds the font
	 * to the list of available AFM fonts.  Returns the font name, an empty
	 * string if none was found, or null if the lookup was already added.
	 */
	protected static String addAFMToAvailableFonts(FontFileLookup ffl)
			throws IOException
	{
		// Hashtable.contains tests values, not keys. This checks whether this lookup object is
		// already stored. If so, null is returned and no name is collected for it.
		if (availableFonts[AFM].contains(ffl) == true)
		{
			return null;
		}
		
		InputStream currentAFMIn = null;
		
		// Stays "" when the file has no FontName entry. In that case nothing is stored, but "" is
		// still returned to the caller.
		String font_name = "";
		currentAFMIn = ffl.openInputStream();
		try
		{
		
		
		StreamTokenizer tok = new StreamTokenizer(
							new InputStreamReader(currentAFMIn));
		tok.eolIsSignificant(true);
		tok.commentChar('#');
								
		tok.nextToken();
		while (tok.ttype != StreamTokenizer.TT_EOF)
		{
			// Skips every token until the word FontName. The token after it is taken as the font's
			// name.
			if (tok.sval == null ||
					tok.sval.equals("FontName") == false)
			{
				tok.nextToken();
				continue;
			}
		
			tok.nextToken();
			font_name = tok.sval;
			availableFonts[AFM].put(font_name, ffl);
			break;
		}

		}
		finally
		{
			currentAFMIn.close();
		}
		return font_name;
	}
	
	protected static List addTTFToAvailableFonts(FontFileLookup ffl)
			throws IOException
	{
		// True only after an earlier call with a lookup of the same file.
		if (availableFonts[AFM].contains(ffl) && availableFonts[TTF].contains(ffl))
		{
			return null;
		}
			
		TTFParser parser = new TTFParser();
		List fontNameList = parser.parseAllFontNames(ffl);
		Vector fonts = new Vector(fontNameList.size());
			
		if (fontNameList != null)
		{
			for (int i = 0; i < fontNameList.size(); i++)
			{
				TTFFontNames ttfFont = (TTFFontNames) fontNameList.get(i);
				// Each font of a collection gets its own lookup of the same file, holding its own
				// names.
				FontFileLookup fontFfl = new FontFileLookup();
				fontFfl.lookupType = ffl.lookupType;
				fontFfl.location = ffl.location;
				fontFfl.fileURL = ffl.fileURL;
				fontFfl.servletContext = ffl.servletContext;
				fontFfl.fileType = ffl.fileType;
				fontFfl.setTTFFontNames(ttfFont);
				
				fonts.add(ttfFont.fontName);
				// Registered in both slots so that PDF (0) and RTF (1) lookups both find TrueType
				// fonts.
				availableFonts[AFM].put(ttfFont.fontName, fontFfl);
				availableFonts[TTF].put(ttfFont.fontName, fontFfl);
			
				// The automatic map is keyed by family plus a style suffix. For example, family
				// "Sans" with subfamily "Bold Oblique" and font name "Sans-BoldOblique" stores
				// "Sans-BoldItalic" -> "Sans-BoldOblique". A later font with the same key
				// overwrites the earlier one.
				if (ttfFont.subFamilyName.equals("Bold"))
				{
					automaticFontNameMapTable.put(ttfFont.familyName + "-Bold", ttfFont.fontName);
				}
				else
					if (ttfFont.subFamilyName.equals("Bold Italic") ||
							ttfFont.subFamilyName.equals("Bold Oblique"))
					{
						automaticFontNameMapTable.put(ttfFont.familyName + "-BoldItalic", ttfFont.fontName);
					}
					else
						if (ttfFont.subFamilyName.equals("Italic") ||
								ttfFont.subFamilyName.equals("Oblique"))
						{
							automaticFontNameMapTable.put(ttfFont.familyName + "-Italic", ttfFont.fontName);
						}
						else
						{
							// Any other subfamily, including "Regular", maps both the bare family
							// name and the full name.
							automaticFontNameMapTable.put(ttfFont.familyName, ttfFont.fontName);
							automaticFontNameMapTable.put(ttfFont.fullName, ttfFont.fontName);
						}
			}
			return fonts;
		}
		return fonts;
	}

	/**
	 * Adds this font name to the available RTF fonts as a named font.
	 */
	public static void addNamedFontToAvailableFonts(String fontName)
	{
		FontFileLookup ffl = new FontFileLookup(NAMED);
		// TTF equals RTF, so this is the RTF table.
		availableFonts[TTF].put(fontName, ffl);
	}
	
	/**
	 * Adds a new font name to real font name mapping to the current list 
	 * of fonts.  This is equivalent to an output type of
	 * ALL_FILE_TYPES.
	 * @param location the local path to the file.properties or directory
	 */
	public static void addFontNameMap(String location, String location_bundle_name)
	       throws IOException
	{
		addFontNameMap(location, location_bundle_name, ALL_FILE_TYPES);
	}
	/**
	 * Adds a new font name to real font name mapping to the current list 
	 * of fonts.
	 * @param location the local path to the file.properties or directory
	 * @param location_bundle_name the name of the base properties file 
	 *        (without .properties) in the specified local directory
	 * @param out_type the output type of this font name map 
	 *        (ALL_FILE_TYPES, RTF, PDF)
	 */
	public static void addFontNameMap(String location, 
					String location_bundle_name, int out_type)
	       throws IOException
	{
		initFontLibrary();
		if (location == null)
			throw new IllegalArgumentException(
									"location may not be null");
		if (location_bundle_name == null)
			throw new IllegalArgumentException(
									"name may not be null");
		FontFileLookup ffl = new FontFileLookup(FontFileLookup.FILE_FULL,
						location, location_bundle_name, FontFileLookup.PROPERTIES_FILE);
		addFontNameMapBundle(ffl, out_type);						
	}
	
	
	protected static void addFontNameMapBundle(FontFileLookup ffl,
												int out_type)
			throws IOException
	{
		if (userFontBundleLookups.contains(ffl))
		{
			// already loaded
			return ;
		}

		ResourceBundle bundle = ffl.getResourceBundle();
		if (bundle == null)
			return;
		
		// Recorded before the out_type dispatch, so a second call with an equal lookup returns
		// early even if out_type differs.
		userFontBundleLookups.add(ffl);
		
		// out_type is compared against the file type constants. Because PDF equals AFM, a PDF map
		// goes to list 0 only. Because RTF equals TTF, an RTF map goes to list 1 only, as does
		// NAMED (3). Any other value adds nothing, yet the lookup was already recorded above.
		if (out_type == AFM)
		{
			userFontBundles[AFM].add(bundle);
		}
		else if (out_type == ALL_FILE_TYPES)
		{
			userFontBundles[AFM].add(bundle);
			userFontBundles[TTF].add(bundle);
		}
		else if ((out_type == TTF) || (out_type == NAMED))
		{
			userFontBundles[TTF].add(bundle);
		}
	}
	
	/**
	 * Adds a new font name to real font name mapping to the current list
	 * of fonts.  This is equivalent to an output type of ALL_FILE_TYPES.
	 * @param location_url the URL of the file.properties
	 * @param bundle_name the name of the base properties file
	 *        (without .properties) 
	 */
	public static void addFontNameMap(URL location_url, String bundle_name)
			throws IOException
	{
		addFontNameMap(location_url, bundle_name, ALL_FILE_TYPES);
	}
	/**
	 * Adds a new font name  to real font name mapping to the current list
	 * of fonts.
	 * @param location_url the URL of the file.properties
	 * @param bundle_name the name of the base properties file
	 *        (without .properties) 
	 * @param out_type the output type of this font name map 
	 *        (ALL_FILE_TYPES, PDF, RTF, NAMED)
	 */
	public static void addFontNameMap(URL location_url, String bundle_name, 
															int out_type)
			throws IOException
	{
		initFontLibrary();
		if (location_url == null)
			throw new IllegalArgumentException(
									"location may not be null");
		if (bundle_name == null)
			throw new IllegalArgumentException(
									"name may not be null");
		FontFileLookup ffl = new FontFileLookup(FontFileLookup.URL_FILE,
					location_url, bundle_name, FontFileLookup.PROPERTIES_FILE);
		addFontNameMapBundle(ffl, out_type);
	}
	

	/**
	 * Adds a new font name  to real font name mapping to the current list
	 * of fonts.  This is equivalent to an output type of ALL_FILE_TYPES.
	 * @param location_url the URL of the file.properties
	 */
	public static void addFontNameMap(URL location_url)
			throws IOException
	{
	   addFontNameMap(location_url, ALL_FILE_TYPES);
	}
	/**
	 * Adds a new font name to real font name mapping to the current list
	 * of fonts.
	 * @param location_url the URL of the file.properties
	 * @param out_type the output type of this font name map 
	 *        (ALL_FILE_TYPES, PDF, RTF, NAMED)
	 */
	public static void addFontNameMap(URL location_url, 
												int out_type)
			throws IOException
	{
		initFontLibrary();
		if (location_url == null)
			throw new IllegalArgumentException(
									"location URL may not be null");
		FontFileLookup ffl = new FontFileLookup(FontFileLookup.URL_STREAM,
					location_url, "", FontFileLookup.PROPERTIES_FILE);
		addFontNameMapBundle(ffl, out_type);
	}

	
	/**
	 * Adds a relative font name to real font name mapping to the current
	 * list of fonts.  This is equivalent to an output type of
	 * ALL_FILE_TYPES.
	 */
	public static void addRelativeFontNameMap(String location, String location_bundle_name)
	       throws IOException
	{
		addRelativeFontNameMap(location, location_bundle_name, ALL_FILE_TYPES);
	}
	

	/**
	 * Adds a relative font name to real font name mapping to the current list 
	 * of fonts.
	 * @param location the local path to the file.properties or directory
	 * @param location_bundle_name the name of the base properties file 
	 *        (without .properties) in the specified local directory
	 * @param out_type the output type of this font name map 
	 *        (ALL_FILE_TYPES, RTF, PDF)
	 */
	public static void addRelativeFontNameMap(String location, 
					String location_bundle_name, int out_type)
	       throws IOException
	{
		initFontLibrary();
		if (location == null)
			throw new IllegalArgumentException(
									"location may not be null");
		if (location_bundle_name == null)
			throw new IllegalArgumentException(
									"name may not be null");
		FontFileLookup ffl = new FontFileLookup(FontFileLookup.FILE_REL_CLASSPATH,
						location, location_bundle_name, FontFileLookup.PROPERTIES_FILE);
		addFontNameMapBundle(ffl, out_type);						
	}
	
	public static String getUserPackage()
	{
		return null;
	}
	
	public static String getStockPackage()
	{
		return stockAdobeAFMPackage;
	}

	
	/**
	 * Looks up and returns the real PDF font name for a given <i>possible</i> 
	 * user name for the font.
	 * @param queried_font_name the <i>possible</i> user or AFM name to 
	 * be queried
	 */
	public static String lookupFontNameByUserAlias(String queried_font_name)
	{
		return lookupFontNameByUserAlias(queried_font_name, PDF);
	}
	/**
	 * Looks up and returns the real font name for a given <i>possible</i> 
	 * user name for the font.  The name is searched in the following order:
	 * <ul>
	 * <li>a) the user font name maps</li>
	 * <li>b) the stock font name map</li>
	 * <li>c) the automatically generated TrueType name map</li>
	 * <li>d) the loaded and stock fonts, as is or with "-Regular" appended</li>
	 * </ul>
	 * If the font is still not found, Times-Roman (Times for RTF) is
	 * substituted.
	 * @param queried_font_name the <i>possible</i> user or AFM name to 
	 * be queried
	 * @param out_type the output type of this font name map 
	 *        (PDF, RTF)
	 */
	public static String lookupFontNameByUserAlias(String queried_font_name, int out_type)
	{
		String real_font_name = null;
		//------------------------------------------------------------------
		// try user entries first, stock names second, automatic names third
		//------------------------------------------------------------------
		
		real_font_name = lookupUserFontName(queried_font_name, out_type);
		
		if (real_font_name == null)
		{
			real_font_name = lookupStockFontName(queried_font_name, out_type);

			if (real_font_name == null)
			{
				real_font_name = lookupAutomaticFontName(queried_font_name);
			
				if (real_font_name == null)
				{
					// The last steps accept the name itself or the name with "-Regular" appended.
					// For example, "Foo" resolves to "Foo-Regular" when only that font is loaded.
					if (availableFonts[out_type].containsKey(queried_font_name) ||
							availableStockFonts[out_type].containsKey(queried_font_name))
					{
						real_font_name = queried_font_name;
					}
					else
						if (availableFonts[out_type].containsKey(queried_font_name + "-Regular") ||
								availableStockFonts[out_type].containsKey(queried_font_name + "-Regular"))
						{
							real_font_name = queried_font_name + "-Regular";
						}
						else
						{
							String defaultFontName;
							if (out_type == RTF)
							{
								defaultFontName = "Times";
							}
							else
							{
								defaultFontName = "Times-Roman";
							}
		
							if (!getSuppressErrorMessages())
							{
								System.err.println(
									"Warning: font " + queried_font_name
									+ " not mapped, "
									+ "substituting " + defaultFontName);
							}
							// The default is also passed through the user and stock maps, so a
							// user map can redirect Times.
							real_font_name = lookupUserFontName(defaultFontName, out_type);
								
							if (real_font_name == null)
							{
								real_font_name = lookupStockFontName(defaultFontName, out_type);
								
								if (real_font_name == null)
									real_font_name = new String(defaultFontName);
							}
						}
				}
			}
		}
		// Trimmed because values read from properties files may carry trailing blanks.
		return real_font_name.trim();
	}
	
	/**
	 * Looks up and returns the real PDF font name for a given <i>possible</i>
	 * user name for the font, using only the stock name map.
	 * @param queried_font_name the <i>possible</i> user or AFM name to 
	 * be queried
	 */
	public static String lookupStockFontName(String queried_font_name)
	{
		return lookupStockFontName(queried_font_name, 0);
	}
	/**
	 * Looks up and returns the real font name for a given <i>possible</i>
	 * user name for the font, using only the stock name map of the output
	 * type.  Names containing spaces are also tried with underscores.
	 * @param queried_font_name the <i>possible</i> user or AFM name to 
	 * be queried
	 * @param out_type either PDF, RTF
	 */
	public static String lookupStockFontName(String queried_font_name, int out_type)
	{
		initFontLibrary();
		String real_font_name = null;
		
		if (stockFontNameMapBundles[out_type] != null)
		{
			try
			{
				real_font_name = stockFontNameMapBundles[out_type].getString(queried_font_name);
			}
			catch (MissingResourceException e)
			{
				// Properties keys cannot hold plain spaces, so maps store "Foo Bar" as Foo_Bar.
				// The underscored form is tried second.
				if (queried_font_name.indexOf(' ') >= 0)
				{
					try
					{
						real_font_name = stockFontNameMapBundles[out_type].getString(queried_font_name.replace(' ', '_'));
					}
					catch (MissingResourceException ue)
					{
						real_font_name = null;
					}
				}
				else
					real_font_name = null;
			}
		}
		return real_font_name;
	}
	
	/**
	 * Looks up the real font name in the name map generated automatically
	 * from the loaded TrueType fonts.
	 * @param queried_font_name the <i>possible</i> user or AFM name to 
	 * be queried
	 */
	public static String lookupAutomaticFontName(String queried_font_name)
	{
		initFontLibrary();
		String real_font_name = null;
		if (automaticFontNameMapTable != null)
			real_font_name = (String)automaticFontNameMapTable.get(queried_font_name);
		
		return real_font_name;
	}
	
	/**
	 * Looks up the real PDF font name using only the user font name maps.
	 * @param queried_font_name the possible user or AFM name to be queried
	 */
	public static String lookupUserFontName(String queried_font_name)
	{
		return lookupUserFontName(queried_font_name, 0);
	}
	/**
	 * Looks up the real font name using only the user font name maps of
	 * the output type.  The maps are searched in the order they were added
	 * and the first entry found is returned.  Names containing spaces are
	 * also tried with underscores.
	 * @param queried_font_name the possible user or AFM name to be queried
	 */
	public static String lookupUserFontName(String queried_font_name, int out_type)
	{
		initFontLibrary();
		String real_font_name = null;
		if (userFontBundles[out_type] != null)
		{
			// Bundles are searched in the order they were added; the first hit wins.
			for (int i = 0; i < userFontBundles[out_type].size(); i++)
			{
				ResourceBundle bundle = (ResourceBundle)userFontBundles[out_type].get(i);
				try
				{
					real_font_name = bundle.getString(queried_font_name);
				}
				catch (MissingResourceException e)
				{
					String alt_font_name;
					if (queried_font_name.indexOf(' ') >= 0)
					{
						try
						{
							alt_font_name = queried_font_name.replace(' ', '_');
							real_font_name = bundle.getString(alt_font_name);
						}
						catch (MissingResourceException ue)
						{
							real_font_name = null;
						}
					}
					else
						real_font_name = null;
				}
					
				if (real_font_name != null)
				{
					break;
				}
			}
		}
		return real_font_name;
	}
	
	/**
	 * Returns a sorted array of the available and supported
	 * fonts including user-created <code>name=font_name</code>
	 * mappings and <code>afm,ttf</code> fonts.
	 * Stock and user mapped names are only listed if they are mapped
	 * for every output type; automatically generated names are always
	 * listed.
	 */
	public static String[] getAvailableFontNames()
	{
		initFontLibrary();
		TreeSet fontNameSet = new TreeSet();
		
		// List 0 is the base. A stock or user name is listed only if every other output type also
		// maps it.
		int smallestIdx = 0;
		List originalUserList = userFontBundles[smallestIdx];
		boolean inAllSets;
		String fontName;
		
		for (Enumeration enumeration = stockFontNameMapBundles[smallestIdx].getKeys(); enumeration.hasMoreElements();)
		{
			fontName = (String)enumeration.nextElement();
			
			inAllSets = true;
			for (int i = smallestIdx + 1; (i < NUM_OUTPUT_TYPES) && inAllSets; i++)
			{
				ResourceBundle b = stockFontNameMapBundles[i];
				try
				{
					b.getObject(fontName);
				}
				catch (MissingResourceException mre)
				{
					inAllSets = false;
				}
			}
			
			if (inAllSets)
			{
				// Underscored keys are shown with spaces, matching what the lookups accept.
				fontName = fontName.replace('_', ' ');
				fontNameSet.add(fontName);
			}
		}
		// Automatic names are added without the every-output-type check.
		for (Enumeration enumeration = automaticFontNameMapTable.keys(); enumeration.hasMoreElements();)
		{
			fontName = (String)enumeration.nextElement();
			fontNameSet.add(fontName);
		}
		for (int i = 0; i < originalUserList.size(); i++)
		{
			ResourceBundle fileBundle = (ResourceBundle)originalUserList.get(i);
			for (Enumeration e = fileBundle.getKeys() ; e.hasMoreElements() ;) 
			{
				fontName = (String)e.nextElement();
				
				inAllSets = true;
				for (int j = smallestIdx + 1; (j < NUM_OUTPUT_TYPES) && inAllSets; j++)
				{
					List b = userFontBundles[j];
					boolean exists = false;
					// A match in any one bundle of the list is enough.
					for (int k = 0; (k < b.size()) && (exists == false); k++)
					{
						ResourceBundle myFontBundle = (ResourceBundle)b.get(k);
						try
						{
							myFontBundle.getObject(fontName);
							exists = true;
						}
						catch (MissingResourceException mre)
						{
						}
					}
					if (exists == false)
					{
						inAllSets = false;
					}
				}
				if (inAllSets)
				{
					fontName = fontName.replace('_', ' ');
					fontNameSet.add(fontName);
				}
			}
		}
		
		// The TreeSet removes duplicates and keeps the names sorted.
		String [] finalFontNames = new String[fontNameSet.size()];
		int j = 0;
		for (Iterator i = fontNameSet.iterator(); i.hasNext(); )
		{
			finalFontNames[j++] = (String)i.next();
		}
		
		return finalFontNames;
	}
	
	
	/**
	 * Returns a sorted array of the font names available for the given
	 * output type, including the stock, automatically generated and
	 * user-created <code>name=font_name</code> mappings.
	 */
	public static String[] getAvailableFontNames(int out_type)
	{
		initFontLibrary();
		TreeSet fontNameSet = new TreeSet();
			
		for (Enumeration enumeration = stockFontNameMapBundles[out_type].getKeys(); enumeration.hasMoreElements();)
		{
			fontNameSet.add(((String)enumeration.nextElement()).replace('_', ' '));
		}

		for (Enumeration e = automaticFontNameMapTable.keys(); e.hasMoreElements();)
		{
			fontNameSet.add((String)e.nextElement());
		}

		List b = userFontBundles[out_type];
		for (int j = 0; j < b.size(); j++)
		{
			ResourceBundle myFontBundle = (ResourceBundle)b.get(j);
				
			for (Enumeration e = myFontBundle.getKeys(); e.hasMoreElements();)
			{
				fontNameSet.add(((String)e.nextElement()).replace('_', ' '));
			}
		}
		
		String [] finalFontNames = new String[fontNameSet.size()];
		int j = 0;
		for (Iterator i = fontNameSet.iterator(); i.hasNext(); )
		{
			finalFontNames[j++] = (String)i.next();
		}
		
		return finalFontNames;
	}
	

	/**
	 * Returns the font file lookup for the specified font name
	 */
	public static FontFileLookup lookupFontFile(String fontName, int type)
	{
		FontFileLookup ffl = null;
		// Loaded fonts take precedence over stock fonts of the same name.
		ffl = (FontFileLookup)availableFonts[type].get(fontName);
		if (ffl == null)
		{
			ffl = (FontFileLookup)availableStockFonts[type].get(fontName);
		}
		return ffl;
	}

	/**
	 * Returns the TrueType properties for the given PDF font name or alias,
	 * creating empty properties if none exist yet.
	 */
	public static TrueTypeFontProperties getTrueTypeFontProperties(String fontName)
	{
		return getTrueTypeFontProperties(fontName, PDF);
	}
	/**
	 * Returns the TrueType properties for the given font name or alias,
	 * creating empty properties if none exist yet.
	 * @param fontName the font name for which to query
	 * @param out_type the output type the given <code>fontName</code>
	 */
	public static TrueTypeFontProperties getTrueTypeFontProperties(String fontName, int out_type)
	{
		initFontLibrary();
		// Resolve the alias to the real font name.
		fontName = lookupFontNameByUserAlias(fontName, out_type);

		TrueTypeFontProperties properties = null;
		properties = (TrueTypeFontProperties)
						(FontLibrary.trueTypeFontProperties.get(fontName));
		if (properties == null)
		{
			properties = new TrueTypeFontProperties();
			trueTypeFontProperties.put(fontName, properties);
		}
		return properties;
	}
	
	/**
	 * No alias resolution happens here; fontName must be the exact key.
	 */
	public static TrueTypeFontProperties lookupTrueTypeFontProperties(String fontName)
	{
		initFontLibrary();
		TrueTypeFontProperties properties = (TrueTypeFontProperties)
				(FontLibrary.trueTypeFontProperties.get(fontName));
		if (properties == null)
		{
			// no properties yet -- store an empty entry so later
			// lookups find it
			properties = new TrueTypeFontProperties();
			trueTypeFontProperties.put(fontName, properties);
		}
		return properties;
	}
	

	/**
	 * Returns true if the given filename is an Adobe Font
	 * (Adobe Font Metrics .afm files)
	 * This only looks at the extension and in no way tries to validate
	 * the file itself.
	 */
	public static boolean isAFMFile(String file)
	{
		// Only an all-lowercase or all-uppercase extension matches; ".Afm" does not.
		if(file.endsWith(".afm") || file.endsWith(".AFM"))
				return true;
		return false;
	}
	
	/**
	 * Returns true if the file is a TrueType file (.ttf or .ttc files)
	 * This only looks at the extension and in no way tries to validate
	 * the file itself.
	 */
	public static boolean isTrueTypeFile(String file)
	{
		if ( file.endsWith(".ttf")
				 	|| file.endsWith(".TTF")
					|| file.endsWith(".ttc")
					|| file.endsWith(".TTC"))
			return true;
		return false;
	}
	
	/**
	 * Since the TTF file contains all the font names information,
	 * this simply returns the names by parsing the TTF files.
	 * The strings represent the following fields in the Name table:
	 * PostScript name, full name, family name, subfamily name
	 */
	public static List getTTFFontNames(String fileName)
		throws IOException
	{
		// A null name yields an empty list rather than an exception.
		if (fileName == null)
			return new Vector();

		File theFile = new File(fileName);

		FontFileLookup ffl = new FontFileLookup(FontFileLookup.FILE_FULL, theFile.getPath(), TTF);
		TTFParser parser = new TTFParser();
		return parser.parseFontNames(ffl);
	}

	/**
	 * Since the TTF file contains all the font names information,
	 * this simply returns the names by parsing the TTF files.
	 * The strings represent the following fields in the Name table:
	 * PostScript name, full name, family name, subfamily name
	 */
	public static List getTTFFontNames(URL fontURL)
		throws IOException
	{
		if (fontURL == null)
			return new Vector();

		FontFileLookup ffl = new FontFileLookup(FontFileLookup.URL_STREAM, fontURL, TTF);
		TTFParser parser = new TTFParser();
		return parser.parseFontNames(ffl);
	}

	/**
	 * Only builds the library, which triggers stock loading and, if enabled, the system directory
	 * scan.
	 */
	public static void main(String [] args)
	{
		FontLibrary.initFontLibrary();
	}

}
