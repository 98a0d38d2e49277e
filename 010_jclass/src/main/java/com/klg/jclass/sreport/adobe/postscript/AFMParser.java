/*
 * Reads an Adobe Font Metrics text file into one FontPS object. parse runs the sections in order:
 * parseGlobals reads header keywords up to StartCharMetrics, then parseCharMetrics reads the
 * per-character records. A loop then hands kern-pair, composite and track-kern sections to their
 * parsers until EndFontMetrics or end of input. All parsers share the reader, tokenizer and
 * currentLine fields. They pull words through token() and skip or capture the rest of a line with
 * getLine(). recognize maps each keyword to a constant by binary search in keyStrings.
 */
package com.klg.jclass.sreport.adobe.postscript;

import com.klg.jclass.sreport.FontParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class AFMParser implements FontParser {
    /**
     * Each constant is the index of its keyword in keyStrings, so both lists must change together.
     */
    public static final int ASCENDER = 0,
                            CHARBBOX = 1,
                            CODE = 2,
                            COMPCHAR = 3,
                            CAPHEIGHT = 4,
                            COMMENT = 5,
                            DESCENDER = 6,
                            ENCODINGSCHEME = 7,
                            ENDCHARMETRICS = 8,
                            ENDCOMPOSITES = 9,
                            ENDFONTMETRICS = 10,
                            ENDKERNDATA = 11,
                            ENDKERNPAIRS = 12,
                            ENDTRACKKERN = 13,
                            FAMILYNAME = 14,
                            FONTBBOX = 15,
                            FONTNAME = 16,
                            FULLNAME = 17,
                            ISFIXEDPITCH = 18,
                            ITALICANGLE = 19,
                            KERNPAIR = 20,
                            KERNPAIRXAMT = 21,
                            LIGATURE = 22,
                            CHARNAME = 23,
                            NOTICE = 24,
                            COMPCHARPIECE = 25,
                            STARTCHARMETRICS = 26,
                            STARTCOMPOSITES = 27,
                            STARTFONTMETRICS = 28,
                            STARTKERNDATA = 29,
                            STARTKERNPAIRS = 30,
                            STARTTRACKKERN = 31,
                            STDHW = 32,
                            STDVW = 33,
                            TRACKKERN = 34,
                            UNDERLINEPOSITION = 35,
                            UNDERLINETHICKNESS = 36,
                            VERSION = 37,
                            XYWIDTH = 38,
                            XWIDTH = 39,
                            WEIGHT = 40,
                            XHEIGHT = 41,
                            NOPE = 42;

	/**
	 * Kept in ascending String.compareTo order, which the binary search in recognize relies on;
	 * for example "CC" sorts before "CapHeight" because 'C' precedes 'a'. The trailing null at
	 * index NOPE stops the search when a keyword sorts after "XHeight".
	 */
	public static String[] keyStrings = {
		"Ascender",
		"B",
		"C",
		"CC",
		"CapHeight",
		"Comment",
		"Descender",
		"EncodingScheme",
		"EndCharMetrics",
		"EndComposites",
		"EndFontMetrics",
		"EndKernData",
		"EndKernPairs",
		"EndTrackKern",
		"FamilyName",
		"FontBBox",
		"FontName",
		"FullName",
		"IsFixedPitch",
		"ItalicAngle",
		"KP",
		"KPX",
		"L",
		"N",
		"Notice",
		"PCC",
		"StartCharMetrics",
		"StartComposites",
		"StartFontMetrics",
		"StartKernData",
		"StartKernPairs",
		"StartTrackKern",
		"StdHW",
		"StdVW",
		"TrackKern",
		"UnderlinePosition",
		"UnderlineThickness",
		"Version",
		"W",
		"WX",
		"Weight",
		"XHeight",
		null	// there is no item 42
	};

	// instance variables
	protected String currentLine;

	protected static final int EOF = -1,
		NOT_FOUND = -1;

	/**
	 * Set by parse; token() returns null while it is unset.
	 */
	protected BufferedReader reader;
	/**
	 * Semicolons and the other characters here split words, so a record like C 32 ; WX 250 ; N
	 * space ; yields C, 32, WX, 250, N and space.
	 */
	protected String DELIMITERS = "    ;";
	/**
	 * Starts empty, so the first token() call reads the first line.
	 */
	protected StringTokenizer tokenizer = new StringTokenizer("", DELIMITERS);

	/**
	 * Static, so one value is shared by every AFMParser.
	 */
	private static Object obj = null;

	public AFMParser() {}
	/**
	 * Create a new <code>AFMParser</code> object and parse file
	 * @param   filename AFM file name
	 * @exception FileNotFoundException If file is not found
	 * @exception IOException If error occurs on reading line from file
	 */
	public AFMParser(String filename) throws FileNotFoundException, IOException {
		parse(new FileInputStream(filename));
	}

	/**
	 * Parses file containing AFM
	 * @param is an <code>InputStream</code> value
	 * @return   a <code>Vector</code> value
	 * @exception IOException If error occurs on reading line from file
	 * @exception NullPointerException If <code>InputStream</code> is null
	 */
	public Vector parse(InputStream is) throws IOException {
		boolean done = true;
		FontPS font;

		if (is == null)
			throw new NullPointerException("parse(): Input stream is null");

		reader = new BufferedReader(new InputStreamReader(is,"ASCII"));
		// A placeholder font that the section parsers fill in.
		font = new FontPS("uninitialized", 0,1);
		font.setSerif(false);
		done = true;
		// These two calls run in this order because parseGlobals stops right after the
		// StartCharMetrics keyword, leaving its count as the next token for parseCharMetrics.
		parseGlobals(font);
		parseCharMetrics(font);
		// Keywords other than the four handled here, such as StartKernData or EndCharMetrics, fall
		// through and are skipped; null means end of input.
		while (done) {
			String keyword = token();

			if (keyword != null)
				switch (recognize(keyword)) {
				case ENDFONTMETRICS:
					done = false; break;
				case STARTKERNPAIRS:
					parsePairKernData(font); break;
				case STARTCOMPOSITES:
					parseCompCharData(); break;
				case STARTTRACKKERN:
					parseTrackKernData(font); break;
				}
			else done = false;
		}
		// Always a one-element Vector.
		Vector fonts = new Vector(1);
		fonts.addElement(font);
		return fonts;
	}

	/**
	 * Returns the next word, reading one new line when the current one is used up. A blank line
	 * yields "" rather than null; null comes only once readLine reports end of input, or before
	 * parse has set reader.
	 */
	protected String token() throws IOException {
		String result = null;
		if (tokenizer != null && reader != null)
			if (tokenizer.hasMoreTokens())
				result = tokenizer.nextToken();
			else { // try to get a new line
				getLine();
				if (tokenizer.hasMoreTokens())
					result = tokenizer.nextToken();
				else if (currentLine != null)
					result = "";
			}
		return result;
	}

	/**
	 * Read line of data from file
	 */

	protected String getLine() throws IOException {
		String lineContents = "";

		// Collects the words not yet taken from the current line, joined by single spaces; after
		// the FullName keyword this returns, for example, "Times Roman". Callers use it both to
		// read and to skip the rest of a line.
		while (tokenizer.hasMoreTokens())
			lineContents = lineContents + tokenizer.nextToken() + " ";

		if (tokenizer != null && reader != null) {
			// At end of input currentLine becomes null and the old, already drained tokenizer
			// stays, so later token() calls return null.
			currentLine = reader.readLine();
			if (currentLine != null)
				tokenizer = new StringTokenizer(currentLine, DELIMITERS);
		}
		return lineContents.trim();
	}

	/**
	 * Reads the composite count, then CC records (name and piece count), each followed by PCC
	 * records (name, x offset and y offset). Throws RuntimeException at end of input, on a CC
	 * beyond the count and on a PCC beyond its composite's piece count. It also throws when a new
	 * CC starts before the previous composite got all its pieces. EndComposites or EndFontMetrics
	 * ends the section.
	 */
	protected void parseCompCharData() throws IOException {
		boolean done;
		CompCharPS composite = null;
		int numComps = 0, currentComp = 0, currentPiece = 0;

		done = true;
		numComps = atoi(token());
		while (done) {
			String keyword = token();

			if (keyword == null)
				throw new RuntimeException("");
			else if (currentComp > numComps)
				throw new RuntimeException("");
			else
				switch (recognize(keyword)) {
				case COMMENT:
					getLine(); break;
				case COMPCHAR:
					if (currentComp < numComps) {
						if (currentComp > 0)
							if (currentPiece != composite.numPieces)
								throw new RuntimeException("");
						currentPiece = 0;
						composite = new CompCharPS();
						composite.name = token();
						composite.numPieces = atoi(token());
						composite.pieces = new CompPiecePS[composite.numPieces];
						currentComp++;
					} else
						throw new RuntimeException("");
					break;
				case COMPCHARPIECE:
					if (currentPiece < composite.numPieces) {
						CompPiecePS cp = new CompPiecePS();
						cp.name = token();
						cp.deltaX = atoi(token());
						cp.deltaY = atoi(token());
						composite.pieces[currentPiece] = cp;
						currentPiece++;
					} else
						throw new RuntimeException("");
					break;
				case ENDCOMPOSITES:
					done = false; break;
				case ENDFONTMETRICS:
					done = false; break;
				}
		}
	}

	/**
	 * Reads the pair count, then KP records with x and y amounts, or KPX records with y fixed at
	 * 0. Each pair goes into the first character's kern-pair map under the second character's
	 * name, and a pair beyond the count throws RuntimeException. EndKernPairs, EndKernData or
	 * EndFontMetrics ends the section; other words are ignored.
	 */
	protected void parsePairKernData(FontPS font) throws IOException {
		boolean done;
		int numPairKerns;
		int currentPairKern = 0;

		done = true;
		numPairKerns = atoi(token());
		while (done) {
			String keyword = token();

			switch (recognize(keyword)) {
			case COMMENT:
				getLine(); break;
			case ENDKERNDATA:
				done = false; break;
			case ENDKERNPAIRS:
				done = false; break;
			case ENDFONTMETRICS:
				done = false; break;
			case KERNPAIR:
				if (currentPairKern < numPairKerns) {
					PairKern pairKern = new PairKern();
					pairKern.name1 = token();
					pairKern.name2 = token();
					pairKern.xAmount = atoi(token());
					pairKern.yAmount = atoi(token());
					currentPairKern++;
					font.getCharByName(pairKern.name1).getKernPairs().put(pairKern.name2,pairKern);
				} else
					throw new RuntimeException("");
				break;
			case KERNPAIRXAMT:
				if (currentPairKern < numPairKerns) {
					PairKern pairKern = new PairKern();
					pairKern.name1 = token();
					pairKern.name2 = token();
					pairKern.xAmount = atoi(token());
					pairKern.yAmount = 0;
					currentPairKern++;
					font.getCharByName(pairKern.name1).getKernPairs().put(pairKern.name2,pairKern);
				} else
				throw new RuntimeException("");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the count, then TrackKern records of degree, minimum point size, minimum kern, maximum
	 * point size and maximum kern, keyed by degree in the font's track-kerning map. Unlike pair
	 * kerns, a record beyond the count ends the section quietly. EndTrackKern, EndKernData,
	 * EndFontMetrics and end of input also end it.
	 */
	protected void parseTrackKernData(FontPS font) throws IOException {
		boolean done;
		int numTrackKerns;
		int currentTrackKern = 0;

		done = true;
		numTrackKerns = atoi(token());
		while (done) {
			String keyword = token();

			if (keyword != null)
				switch (recognize(keyword)) {
				case COMMENT:
					getLine(); break;
				case ENDFONTMETRICS:
					done = false; break;
				case ENDTRACKKERN:
				case ENDKERNDATA:
					done = false; break;
				case TRACKKERN:
					if (currentTrackKern < numTrackKerns) {
						TrackKern trackKern = new TrackKern();
						trackKern.degree = atoi(token());
						trackKern.minPtSize = atof(token());
						trackKern.minKernAmount = atof(token());
						trackKern.maxPtSize = atof(token());
						trackKern.maxKernAmount = atof(token());
						font.getTrackKerning().put(new Integer(trackKern.degree),trackKern);
						currentTrackKern++;
					} else
					done = false;
					break;
				default:
					break;
				}
			else done = false;
		}
	}

	/**
	 * Reads the character count, then the per-character records. C starts a new metric with zero
	 * widths and box; B, N, L, WX and W write to the metric most recently started, so they must
	 * follow its C. N adds the metric to the font's map under its name, and later fields still
	 * reach the same object. A C past the count, EndCharMetrics, EndFontMetrics or end of input
	 * stops the section.
	 */
	protected void parseCharMetrics(FontPS font) throws IOException {
		boolean done;
		int numChars;
		int currentChar = 0;
		CharMetricPS metric = null;

		done = true;
		numChars = atoi(token());
		while (done) {
			String keyword = token();
			if (keyword == null)
				break;

			switch (recognize(keyword)) {
			case CHARBBOX:
				metric.getCharBBox().llx = atoi(token());
				metric.getCharBBox().lly = atoi(token());
				metric.getCharBBox().urx = atoi(token());
				metric.getCharBBox().ury = atoi(token());
				break;
			case CHARNAME:
				metric.setName(token());
				font.getCharMetrics().put(metric.getName(), metric);
				break;
			case CODE:
				if (currentChar < numChars) {
					metric = new CharMetricPS();
					metric.setWx(0);
					metric.setWy(0);
					metric.getCharBBox().llx = 0;
					metric.getCharBBox().lly = 0;
					metric.getCharBBox().urx = 0;
					metric.getCharBBox().ury = 0;
					metric.setCode(atoi(token()));
					currentChar++;
				} else
					done = false;
				break;
			case COMMENT:
				getLine(); break;
			case ENDCHARMETRICS:
				done = false; break;
			case ENDFONTMETRICS:
				done = false; break;
			case LIGATURE:
				LigaturePS lig = new LigaturePS();
				lig.setSuccessor(token());
				lig.setLigature(token());
				metric.getLigatures().put(lig.getLigature(),lig.getLigature());
				break;
			case XWIDTH:
				metric.setWx(atoi(token()));
				break;
			// W gives both the x and y widths; WX gives only x.
			case XYWIDTH:
				metric.setWx(atoi(token()));
				metric.setWy(atoi(token()));
				break;
			default: break;
			}
		}
	}

	/**
	 * Reads header keywords up to StartCharMetrics. FullName, FamilyName and Notice take the rest
	 * of the line, so names with spaces survive; most other keywords take one word. An
	 * unrecognised keyword has the rest of its line skipped.
	 */
	protected void parseGlobals(FontPS font) throws IOException {
		boolean done;

		done = true;

		while (done) {
			String keyword = token();
			if (keyword == null)
				break;

			switch (recognize(keyword)) {
			case STARTCHARMETRICS:
				done = false; break;
			case STARTFONTMETRICS:
				font.setAfmVersion(token()); break;
			case VERSION:
				font.setVersion(token()); break;
			case COMMENT:
				getLine(); break;
			case FONTNAME:
				font.setFontName(token()); break;
			case FULLNAME:
				font.setFullName(getLine()); break;
			case FAMILYNAME:
				font.setFamilyName(getLine()); break;
			case WEIGHT:
				font.setWeight(token()); break;
			case FONTBBOX:
				font.getFontBBox().llx = atoi(token());
				font.getFontBBox().lly = atoi(token());
				font.getFontBBox().urx = atoi(token());
				font.getFontBBox().ury = atoi(token());
				break;
			case ITALICANGLE:
				font.setItalicAngle(Float.valueOf(token())); break;
			case ISFIXEDPITCH:
				// Any value other than exactly "false" counts as fixed pitch.
				String isFixedPitch = token();
				if (isFixedPitch.equals("false"))
					font.setFixedPitch(false);
				else font.setFixedPitch(true);
				break;
			case UNDERLINEPOSITION:
				font.setUnderlinePosition(atoi(token())); break;
			case UNDERLINETHICKNESS:
				font.setUnderlineThickness(atoi(token())); break;
			case ASCENDER:
				font.setAscender(atoi(token())); break;
			case DESCENDER:
				font.setDescender(atoi(token())); break;
			case STDVW:
				font.setStdVW(atoi(token())); break;
			case STDHW:
				font.setStdHW(atoi(token())); break;
			case NOTICE:
				font.setNotice(getLine()); break;
			case ENCODINGSCHEME:
				font.setEncodingScheme(token()); break;
			case CAPHEIGHT:
				font.setCapHeight(atoi(token())); break;
			case XHEIGHT:
				font.setXHeight(atoi(token())); break;
			case ENDFONTMETRICS:
				done = false; break;
			default:
				getLine(); break;
			}
		}
	}

	/**
	 * Integer.valueOf throws NumberFormatException for text such as "12.5" or for null, which ends
	 * the whole parse.
	 */
	protected int atoi(String string) {
		return (Integer.valueOf(string)).intValue();
	}

	/**
	 * Accepts decimals such as "-12.5".
	 */
	protected float atof(String string) {
		return Float.valueOf(string).floatValue();
	}

	/**
	 *	Returns NOPE if keywordName is not recognized
	 *	@param keywordName String to find
	 *	@return index of the keyword in keyStrings, or NOPE
	 */
	protected int recognize(String keywordName) {
		int low, high, term = -1;
		byte accept = 0;

		low = 0;
		// high starts at NOPE so the null sentinel at index 42 can be reached. An unknown word
		// like "Zzz" probes terms 21, 32, 37, 40 and 41, then hits 42 and breaks out with NOPE.
		high = NOPE;
		while (high >= low && accept == 0) {
			// For example, "KPX" matches at the first probe, (0 + 42) / 2 = 21.
			term = (low + high) / 2;
			if (keyStrings[term] == null)
				break;
			// binary search
			int cmp = keywordName.compareTo(keyStrings[term]);
			if (cmp == 0)
				accept = 1;
			else if (cmp < 0)
				high = term - 1;
			else
				low = term + 1;
		}
		if (accept != 0)
			return term;
		else
			return NOPE;
	}

	/**
	 * Set this object to hold data object
	 * @param data
	 */
	public static void setObject(Object data) {
		obj = data;
	}

	/**
	 * Get data object contained in this object
	 * @return data about font file as Object
	 */
	public static Object getObject() {
		return obj;
	}

	/**
	 * Run from the command line, this main method takes a filename to a AFM file
	 * from which to extract font metric information.
	 * @param args
	 */
	public static void main(String args[]) {
		// Parses the named file only to report errors; the metrics are not printed.
		if (args.length > 0) {
			try {
                new AFMParser(args[0]);
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
		} else System.out.println("Usage: AFMParser <fileName>");
		// Exits with status 0 whether or not parsing failed.
		System.exit(0);
	}
}
