/*
 * Holds a bookmark's display text, the name of the destination it points to, and whether it is
 * shown expanded, as plain mutable fields. Each constructor fills only the fields it is given and
 * leaves the rest null or false, and the setters replace values without any checks.
 */
package com.klg.jclass.sreport;

/**
 * A bookmark node: the bookmark text, the name of its destination, and
 * whether the bookmark is shown expanded.
 */

public class BookmarkNode 
{
    protected String bookmarkText = null;
    protected String destinationName = null;
    protected boolean expanded = false;

    public BookmarkNode() 
    {
    }


    /**
     * The expanded flag keeps its default of false here.
     */
    public BookmarkNode(String text, String destName) 
    {
        this.bookmarkText = text;
        destinationName = destName;
    }


    public BookmarkNode(String text, String destName, boolean isExpanded) 
    {
        this.bookmarkText = text;
        destinationName = destName;
        expanded = isExpanded;
    }


    public String getBookmarkText()
    {
        return bookmarkText;
    }


    public void setBookmarkText(String text)
    {
        this.bookmarkText = text;
    }


    public String getDestinationName()
    {
        return destinationName;
    }


    public void setDestinationName(String destinationName)
    {
        this.destinationName = destinationName;
    }


    public boolean isExpanded() 
    {
        return expanded;
    }


    public void setExpanded(boolean _expanded) 
    {
        expanded = _expanded;
    }

}
