package com.klg.jclass.sreport;

/**
 * Holds how a TrueType font goes into PDF output: the embedding rule, the character range, and
 * whether a Unicode cmap is written. The defaults are DO_NOT_EMBED, AUTO_DETECT and true.
 */
public class TrueTypeFontProperties
{
    /*
     * These options control how the font is embedded in the document.
     */

    /**
     * Do not embed the font. The document must have an entry in the Font dictionary for the font. This is the default.
     */
    public static final int DO_NOT_EMBED     = 0;

    /** 
     * Embed the font if described in a Substituted Font or a Substituted Base 14 Font dictionary.
     */
    public static final int EMBED_NEEDED     = 1;

    /**
     * Embed the entire font. 
     */
    public static final int EMBED_ENTIRE_FONT  = 2;
    
    /**
     * How the font should be embedded. See <code>DO_NOT_EMBED</code>, <code>EMBED_NEEDED</code>, and
     * <code>EMBED_ENTIRE_FONT</code> for a description of each rule. Set to <code>DO_NOT_EMBED</code>
     * by default.
     * 
     * @see #getEmbeddingRules()
     * @see #setEmbeddingRules(int embeddingRules)
     */
    protected int embeddingRules = DO_NOT_EMBED;

    /* 
     * These options control how the character mapping is defined, and
     * specify what glyphs are included.
     */

    /**
     * Attempt to auto detect character range used.  If only ANSI characters
     * are used then set the range to ANSI, otherwise use Unicode. 
     */
    public static final int AUTO_DETECT = 0;

    /**
     * Specifies ANSI character range. This currently refers to characters in 
     * the range 32 to 255.
     */
    public static final int ANSI = 1;

    /**
     * Specifies Unicode character range.
     */
    public static final int UNICODE = 2;

    /**
     * The character range that will be included when the font is embedded. The
     * possible values are <code>AUTO_DETECT</code>, <code>ANSI</code>, and
     * <code>UNICODE</code>. Defaults to <code>AUTO_DETECT</code>.
     * 
     * @see #getCharacterRange()
     * @see #setCharacterRange(int)
     */
    protected int characterRange = AUTO_DETECT;

    /**
     * A cmap specifying how to map from the internal character encoding to the
     * generated text encoding (ANSI or Unicode) will be generated and embedded in
     * the PDF.  This is true by default.
     * 
     * @see #getIncludeUnicodeMap
     * @see #setIncludeUnicodeMap
     */
    protected boolean includeUnicodeMap = true;

    /**
     * Keeps the field defaults: no embedding, auto-detected range, and the Unicode map included.
     */
    public TrueTypeFontProperties()
    {
    }

    /**
     * Values are stored as given. Only the setters reject codes outside the listed constants, so 3
     * or -1 passed here is kept as is.
     */
    public TrueTypeFontProperties(int characterRange, int embeddingRules, boolean includeUnicodeMap)
    {
        this.characterRange = characterRange ;
        this.embeddingRules = embeddingRules ;
        this.includeUnicodeMap = includeUnicodeMap;
    }
    
    /**
     * Returns the character range that will be included when the font is
     * embedded. The possible values are <code>AUTO_DETECT</code>,
     * <code>ANSI</code>, and <code>UNICODE</code>.
     * 
     * @see #setCharacterRange(int)
     * @return the character range that will be included
     */
    public int getCharacterRange()
    {
        return characterRange;
    }

    /**
     * Sets the character range that will be included when the font is embedded. The
     * possible values are <code>AUTO_DETECT</code>, <code>ANSI</code>,
     * and <code>UNICODE</code>. The default is <code>AUTO_DETECT</code>.
     * 
     * @param characterRange the character range to include
     * @see #getCharacterRange()
     */
    public void setCharacterRange(int characterRange)
    {
        // Only 0, 1 and 2 pass. Any other int throws before the field is assigned, so the previous
        // range is kept.
        if( characterRange != TrueTypeFontProperties.AUTO_DETECT && 
            characterRange != TrueTypeFontProperties.ANSI && 
            characterRange != TrueTypeFontProperties.UNICODE)
        {
            throw new IllegalArgumentException("Character Range must be one of " +
                                               "AUTO_DETECT, ANSI or UNICODE.");
        }
        this.characterRange = characterRange;
    }
    
    /**
     * Returns the rules used when embedding the font.
     * 
     * @return the embedding rules
     * @see #setEmbeddingRules(int)
     */
    public int getEmbeddingRules()
    {
        return embeddingRules;
    }

    /**
     * Sets the rules used when embedding the font.
     * 
     * @param embeddingRules the rules used when embedding a PDF font.
     * @see #getEmbeddingRules()
     */
    public void setEmbeddingRules(int embeddingRules)
    {
        // Same check as for the character range: 0, 1 and 2 are accepted. Anything else throws and
        // leaves the current rule in place.
        if(embeddingRules != TrueTypeFontProperties.DO_NOT_EMBED &&
           embeddingRules != TrueTypeFontProperties.EMBED_NEEDED &&
           embeddingRules != TrueTypeFontProperties.EMBED_ENTIRE_FONT)
        {
            throw new IllegalArgumentException("Embedding Rules must be one of " +
                                               "DO_NOT_EMBED, EMBED_NEEDED, or " +
                                               "EMBED_ENTIRE_FONT.");
        }
        this.embeddingRules = embeddingRules;
    }
    
    /**
     * A cmap specifying how to map from the internal character encoding to the
     * generated text encoding (ANSI or Unicode) will be generated and embedded in
     * the PDF. 
     * 
     * @return <code>true</code> if the cmap should be generated and embedded.
     * 
     * @see #setIncludeUnicodeMap
     */
    public boolean getIncludeUnicodeMap()
    {
        return includeUnicodeMap;
    }

    /**
     * If specified as <code>true</code> a cmap specifying how to map from the internal 
     * character encoding to the generated text encoding (ANSI or Unicode) will be 
     * generated and embedded in the PDF. If <code>false</code> the cmap won't be 
     * generated and embedded.
     * 
     * @param includeUnicodeMap <code>true</code> if the cmap should be generated and
     *                          embedded.
     * 
     * @see #getIncludeUnicodeMap
     */
    public void setIncludeUnicodeMap(boolean includeUnicodeMap)
    {
        // A boolean needs no range check, so any value is accepted.
        this.includeUnicodeMap = includeUnicodeMap;
    }

}
