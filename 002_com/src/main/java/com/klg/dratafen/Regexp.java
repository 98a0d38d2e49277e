/*
 * Converts a wildcard filter string into a compiled regex and tests names against it. setPattern
 * keeps the raw string for getPattern and primes a single Matcher. matches resets that Matcher for
 * each name, so calls on one instance must not run concurrently.
 */
package com.klg.dratafen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * That ia a wrapper for the Java regexp library. It helps building a
 * regular expression equivalent to a list of include/exlude strings used
 * in different places of DrataFen.
 */
public class Regexp {

    private Pattern mPattern;
    private Matcher mMatcher;
    private String  mOriginalPattern;

    public Regexp(String pattern, boolean ignoreCase) {
        setPattern(pattern, ignoreCase);
    }

    public void setPattern(String pattern, boolean ignoreCase) {
        mOriginalPattern = pattern;
        mPattern = Pattern.compile(toRegexPattern(pattern), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
        mMatcher = mPattern.matcher("");
    }

    private static String toRegexPattern(String words) {
        // Null, empty or "*.*" become ".*", which matches any name; this also keeps letters[0]
        // from indexing an empty array.
        if (words == null || words.equals("*.*") || words.equals(""))
            return ".*";

        char[] letters = words.toCharArray();
        StringBuffer converted = new StringBuffer();

        // The leading dot becomes one required non-dot character, and * cannot cross dots: ".a*"
        // gives "^[^.]a[^.]*$".
        if (letters[0] == '.') {
            converted.append("^[^.]");
            for (int i = 1; i < letters.length; i++) {
                if (letters[i] == '.')
                    converted.append("\\."); //$NON-NLS-1$
                else if (letters[i] == '*')
                    converted.append("[^.]*");
                else
                    converted.append(letters[i]);
            }
            converted.append("$"); // $NON-NLS-1$
        } else {
            // Here dots and dollars are escaped, * spans anything, and matches needs the whole
            // name to fit: "com.*" gives "com\..*".
            for (int i = 0; i < letters.length; i++) {
                if (letters[i] == '.')
                    converted.append("\\."); //$NON-NLS-1$
                else if (letters[i] == '$')
                    converted.append("\\$"); //$NON-NLS-1$
                else if (letters[i] == '*')
                    converted.append(".*");
                else
                    converted.append(letters[i]);
            }
        }
        return converted.toString();
    }

    public String getPattern() {
        return mOriginalPattern;
    }

    public final boolean matches(String name) {
        return mMatcher.reset(name).matches();
    }

}
