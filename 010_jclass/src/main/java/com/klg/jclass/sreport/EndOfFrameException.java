package com.klg.jclass.sreport;

import java.util.List;
import java.util.Vector;

/**
 * Thrown by a report when it has reached the end of its allocated area (a
 * frame).  Includes information which can be used to continue flowing in the
 * next frame. 
 */

public class EndOfFrameException extends Exception
{
    protected JCFlowInfo flowInfo = null;

    protected AbstractPageTable table = null;
    /**
     * The row and start column stay -1 until setTableFlow is called. last_table_column stays 0
     * until then.
     */
    protected int next_table_row = -1;
    protected int next_table_column = -1;
    protected int last_table_column;


    public EndOfFrameException()
    {
    }


    public EndOfFrameException(String s)
    {
	super(s);
    }


    public EndOfFrameException(JCFlowInfo flowInfo, String msg)
    {
	super(msg);
	// The flow info and both of its vectors are cloned so that later edits to the caller's lists
	// do not alter the saved state. The Vector clones are shallow, so the elements are shared.
	// flowInfo, currentLine and floatList must all be non-null.
	this.flowInfo = (JCFlowInfo)flowInfo.clone();
	this.flowInfo.currentLine = (Vector)flowInfo.currentLine.clone();
	this.flowInfo.floatList = (Vector)flowInfo.floatList.clone();
    }


    /**
     * Returns null when the exception carries no flow info.
     */
    public List getCurrentLine()
    {
	if(flowInfo != null)
	{
	    return(flowInfo.currentLine);
	}
	else
	{
	    return(null);
	} 
    }


    public JCTextStyle getCurrentStyle()
    {
	if(flowInfo != null)
	{
	    return(flowInfo.currentTextStyle);
	}
	else 
	{
	    return(null);
	}
    }


    public List getFloatList()
    {
	if(flowInfo != null)
	{
	    return(flowInfo.floatList);
	}
	else
	{
	    return(null);
	}
    }


    /**
     * Returns false when the exception carries no flow info.
     */
    public boolean isFirstLine()
    {
	if(flowInfo != null)
	{
	    return(flowInfo.firstLine);
	}
	else
	{
	    return(false);
	}
    }


    public JCFlowInfo getFlowInfo()
    {
	return(flowInfo);
    }


    public int getTableStartRow()
    {
	return(next_table_row);
    }


    public int getTableStartColumn()
    {
	return(next_table_column);
    }


    public int getTableEndColumn()
    {
	return(last_table_column);
    }

    public AbstractPageTable getTable()
    {
	return(table);
    }


    /**
     * Set the value for the source PageTable, target continuation starting row
     * and column; the ending column is set to -1. 
    */
    public void setTableFlow(AbstractPageTable table, int nextrow, 
						int nextcol)
    {
	this.table = table;
	next_table_row = nextrow; 
	next_table_column = nextcol;
	last_table_column = -1;
    }


    /**
     * Set the value for the source PageTable, target continuation starting row,
     * column and ending column values. 
    */
    public void setTableFlow(AbstractPageTable table, int nextrow, 
						int nextcol, int lastcol)
    {
	this.table = table;
	next_table_row = nextrow; 
	next_table_column = nextcol;
	last_table_column = lastcol;
    }

}
