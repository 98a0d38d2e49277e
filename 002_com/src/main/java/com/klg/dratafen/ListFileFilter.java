/*
 * A Swing file-chooser filter that accepts directories and files whose lowercased absolute path
 * ends with one of a comma-separated list of suffixes. Its description lists those suffixes,
 * followed by a label looked up through JPResourceManager.
 */
package com.klg.dratafen;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A generic file filter
 */
public class ListFileFilter extends FileFilter {

    private Vector filterList = new Vector();
    private int filterSize;
    private String description;

    public ListFileFilter(String filters,
            String description) {
        // Entries are stored untrimmed and in their given case. Because paths are lowercased
        // before comparison, an entry containing capitals never matches.
        String splitArray[] = filters.split(",");
        for (int i = 0; i < splitArray.length; i++)
            filterList.addElement(splitArray[i]);
        // filterSize must be set before setDescription runs, since that method reads it.
        filterSize = filterList.size();
        setDescription(description);
    } 


    /* Is this file in the list?
     */
    public boolean accept(File f) {

        if (f == null) return false;

        if ((filterSize == 0) || (f.isDirectory()))
            return true;

        String thisfile = f.getAbsolutePath().toLowerCase();
        // This is a plain suffix test with no dot added, so the entry "jpl" also matches a path
        // ending in "xjpl".
        for (int i = 0; i < filterSize; i++)
            if (thisfile.endsWith(filterList.elementAt(i).toString()))
                return true;
        return false;
    } 


    /* Return an appropriate file description
     */
    public String getDescription() {
        return description;
    } 


    public void setDescription(String description) {
        StringBuffer temp = new StringBuffer();
        // For "jpl,txt" with a null description, the result is "(*.jpl, *.txt)". A non-null
        // description appends a space and its resolved label.
        temp.append("(");
        /* First add each of the filterList
         */
        for (int i = 0; i < filterSize; i++) {
            if (i > 0) temp.append(", ");
            temp.append(new StringBuffer()
                    .append("*.")
                    .append(filterList.elementAt(i).toString())
                    .toString());
        }
        temp.append(")");

        if (description != null) {
            temp.append(" ");
            temp.append(JPResourceManager
                .getInstance()
                .getLabel(description));
        }

        this.description = temp.toString();
    } 
}
