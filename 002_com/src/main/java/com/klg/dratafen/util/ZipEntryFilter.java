/*
 * Decides which entries of a zip archive the zip iterators return.
 */
package com.klg.dratafen.util;

import java.util.zip.ZipEntry;

public interface ZipEntryFilter
{
	public boolean accept(ZipEntry entry);
}
