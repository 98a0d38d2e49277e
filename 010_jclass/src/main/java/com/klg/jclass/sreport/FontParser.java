/*
 * Declares one parse operation that turns an InputStream into a Vector and may throw IOException.
 */
package com.klg.jclass.sreport;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Interface for font parsing.
 */
public interface FontParser {
  Vector parse(InputStream file) throws IOException;
}
