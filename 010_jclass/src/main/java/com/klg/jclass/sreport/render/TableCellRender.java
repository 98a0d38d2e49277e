package com.klg.jclass.sreport.render;

import com.klg.jclass.cell.EditorRendererRegistry;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCCellRenderer;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCLightCellRenderer;
import com.klg.jclass.sreport.AbstractPageTable;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.Markup;
import com.klg.jclass.sreport.PageTableCellInfo;
import com.klg.jclass.table.TableDataModel;
import com.klg.jclass.util.formulae.ExpressionVariable;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.server.JCServerUtilities;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.CellRendererPane;

/**
  * This class is used to facilitate the rendering of individual table cells.
  * It performs the cell renderer lookup and sets the positioning
  * appropriate for the cell.
  *
  */
public class TableCellRender extends Render implements Cloneable {

    //the table model and the cell  positions.  This information is important
    // in order to find the appropriate cell renderer
    protected TableDataModel tableData;
    protected int row;
    protected int column;

    protected AbstractPageTable table;

    //will get the rendering component
    protected static CellRendererPane cellRendererPane = new CellRendererPane();

    //information about the cell
    protected int horizontalAlignment;
    protected int verticalAlignment;
    protected boolean fillBackground;


    /**
     * Leaves tableData null, so draw and setCellPosition need tableData set before use.
     */
    public TableCellRender() {}
    /**
      * Constructs a TableCellRender.
      *
      * @param atable The table which holds the cell
      * @param row The row value of the cell
      * @param column The column value of the cell
      * @exception ArrayIndexOutOfBoundsException
      */
    public TableCellRender(AbstractPageTable atable,
                           int row, int column) {
        this(atable, row, column, null);
    }

    public TableCellRender(AbstractPageTable atable,
                           int row, int column, JCUnit.Dimension bounds) {


        // Negative indices, or ones greater than the row or column count, throw
        // ArrayIndexOutOfBoundsException before any field is set.
        this.tableData = atable.getTableData();

        //Make sure the cell is in the table... otherwise exception
        if (row < 0 ||
            row > (tableData.getNumRows()) ||
            column < 0 ||
            column > (tableData.getNumColumns())) {

            throw new ArrayIndexOutOfBoundsException("Cell (" +
                                                     row +
                                                     ", " +
                                                     column +
                                                     ") is out of bounds");
        }
        //set the positions and table data
        this.row = row;
        this.column = column;
        this.table = atable;
        if (bounds != null) {

            //set the bounds
            this.bounds.assign(bounds);
        }
    }

    /**
      * Returns the table data model which holds the cell.
      *
      * @return The table data
      */
    public TableDataModel getTableData() {

        return tableData;
    }

    /**
      * Sets the table data model which holds the cell
      *
      * @param tData The table data model with the cell
      */
    public void setTableData(TableDataModel tData) {

        //Make sure the cell is in the table... otherwise exception
        if (row >= 0 &&
            row <= (tData.getNumRows()) &&
            column >= 0 &&
            column <= (tData.getNumColumns())) {

            tableData = tData;
        } else {

            throw new ArrayIndexOutOfBoundsException("Cell (" +
                                                     row +
                                                     ", " +
                                                     column +
                                                     ") is out of bounds");
        }
    }

    /**
      * Returns the row of the cell.
      *
      * @return The row of the cell
      */
    public int getRow() {

        return row;
    }

    /**
      * Returns the column of the cell.
      *
      * @return The column of the cell
      */
    public int getColumn() {

        return column;
    }

    /**
      * Sets the row and column of the cell.
      *
      * @param r The row of the cell
      * @param c The column of the cell
      */
    public void setCellPosition(int r, int c) {

        //Make sure the cell is in the table... otherwise exception
        if (r >= 0 &&
            r <= (tableData.getNumRows()) &&
            c >= 0 &&
            c <= (tableData.getNumColumns())) {

            row = r;
            column = c;
        } else {

            throw new ArrayIndexOutOfBoundsException("Cell (" +
                                                     r +
                                                     ", " +
                                                     c +
                                                     ") is out of bounds");
        }
    }

    /**
      * Return true if this is an atomic render object, which means it should be
      * treated as a single 'line'.
      *
      * @return true
      */
    public boolean isAtomic() {


        return true;

    }



    public void draw(Graphics2D gc) {

        Object obj = tableData.getTableDataItem(row, column);
        // Nothing is drawn when the cell holds no data. On a Markup target this render also stays
        // silent, since TableMarker draws only on a Markup and emits the whole table itself.
        if (obj == null || gc instanceof Markup) {
            return; //no cell renderer
        }

        // The currentRow and currentColumn variables are set on the table before the renderer is
        // looked up and called, so anything that reads them during this draw sees this cell's
        // position.
        ExpressionVariable.setVariable(table, "currentRow", 
                                       new MathScalar(row));
        ExpressionVariable.setVariable(table, "currentColumn", 
                                       new MathScalar(column));

        Class cl = obj.getClass();

        // The renderer is chosen by the runtime class of the data item. A renderer that is neither
        // light nor component-based, including null, falls through both branches, so only the clip
        // is set and restored.
        JCCellRenderer cr =
            EditorRendererRegistry.getCentralRegistry().
            getCellRendererInstance(cl, null);
            
        JCCellInfo cellInfo = new PageTableCellInfo(table, row, column);
        // Origin and bounds are converted to points and truncated to int, so 10.7 points becomes
        // 10.
        int x = (int) JCUnit.getAsPoints(origin.units, origin.x);
        int y = (int) JCUnit.getAsPoints(origin.units, origin.y);

        int width = (int) JCUnit.getAsPoints(bounds.units, bounds.width);
        int height = (int) JCUnit.getAsPoints(bounds.units, bounds.height);
        // Keeps the caller's clip so it can be restored after clipRect has narrowed it to the cell
        // rectangle.
        Rectangle rect = gc.getClipBounds();
        gc.clipRect(x, y, width, height);
        if (cr instanceof JCLightCellRenderer) {
            JCLightCellRenderer lcr = (JCLightCellRenderer) cr;
            gc.setFont(cellInfo.getFont());

            FontMetrics fm = gc.getFontMetrics();
            // With ascent 12 and height 15, y2 = y + (12 - 11) = y + 1. The increments below then
            // move it to y + 2.
            int y2 = y +
                     (fm.getAscent() -
                      (fm.getHeight() -
                       4));
            // for now just draw in the corner.  Need to fix this to
            // deal with alignment etc.

            x++;
            // With these, a 50x20 cell at (10, 5) is drawn into a 49x19 area, one point in from
            // the left edge.
            y2++;
            width--;
            height--;

			gc.translate(x, y2);

			((PageTableCellInfo) cellInfo).setDrawingArea(new Rectangle(0, 0, width, height));
            lcr.draw(gc, cellInfo, obj, false);

			// The translation is undone before the clip is restored, so later drawing on gc keeps
			// the original origin.
			gc.translate(-x, -y2);

		} else if (cr instanceof JCComponentCellRenderer) {

            JCComponentCellRenderer ccr = (JCComponentCellRenderer) cr;

            Component c = ccr.getRendererComponent(cellInfo, obj, false);
            //for now just draw in the corner.  This needs fixing

            ComponentCellRendererRunner runner = new ComponentCellRendererRunner(cellRendererPane, gc, c, x, y, width, height);
            try{
                // Blocks until the runner has painted. A failure is printed and does not stop
                // draw, so the clip is still restored below.
                JCServerUtilities.invokeAndWait(runner);
            }catch(InterruptedException e){
                e.printStackTrace();

            }catch(InvocationTargetException e){

                // Prints the renderer's own exception when one is wrapped, otherwise the wrapper.
                Throwable t = e.getTargetException();
                if(t!=null)
                    t.printStackTrace();
                else
                    e.printStackTrace();
            }


        }
        // If there was no clip, getClipBounds returned null and setClip(null) clears the clip
        // again.
        gc.setClip(rect);

    }
    public Object clone(){
        return (TableCellRender)super.clone();
    }

    private static class ComponentCellRendererRunner implements Runnable{

        private CellRendererPane cellRendererPane;
        private Component comp;
        private Graphics2D gc;
        private int x;
        private int y;
        private int width;
        private int height;

        private ComponentCellRendererRunner(CellRendererPane cellRendererPane, Graphics2D gc, Component c,
                                    int x, int y, int width, int height) {
            this.cellRendererPane = cellRendererPane;
            this.gc = gc;
            this.comp = c;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
        public void run(){

            // cellRendererPane is static, so every TableCellRender shares it. A new Frame is
            // passed as the parent on each paint, and the final true validates the component
            // before painting.
            cellRendererPane.paintComponent(gc, comp, new Frame(),
                                            x, y, width, height, true);
        }
    }
}
