package com.klg.dratafen.wizard.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.wizard.CodeTableModel;
import com.klg.dratafen.wizard.CodeTableView;
import com.klg.dratafen.wizard.FileCellEditor;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Paste into the two-column tables of the settings wizard (filters, triggers, thresholds).
 */
public class BasicTableViewTest
{
    /**
     * A copied row wider than the selection is cut at its last column, and a Windows line break
     * starts one row.
     */
    @Test
    public void pastedRowsFillTheSelectedColumns ()
    {
        BasicTableModel model = new BasicTableModel();
        model.addColumn("A");
        model.addColumn("B");
        BasicTableView table = new BasicTableView(model);

        Rectangle pasted = table.pasteString("a\tb\tc\r\nd\te", new int[] {0}, new int[] {0, 1});

        assertEquals(new Rectangle(0, 0, 2, 2), pasted);
        assertEquals("a", model.getValueAt(0, 0));
        assertEquals("b", model.getValueAt(0, 1));
        assertEquals("d", model.getValueAt(1, 0));
        assertEquals("e", model.getValueAt(1, 1));
    }

    /**
     * Dragging the first row header down past half the next row moves the row, when the model
     * can move rows; otherwise nothing moves.
     */
    @Test
    public void draggingARowHeaderMovesTheRowOnlyWhenTheModelCan ()
    {
        BasicTableModel model = new BasicTableModel();
        model.addColumn("A");
        BasicTableView table = new BasicTableView(model);
        model.setValueAt("a", 0, 0);
        dragFirstRowDown(table.getTableRowHeader());
        assertEquals("a", model.getValueAt(1, 0));

        DefaultTableModel plain = new DefaultTableModel(new Object[][] {{"a"}, {"b"}}, new Object[] {"A"});
        TableRowHeader header = new TableRowHeader();
        header.setTable(new JTable(plain));
        dragFirstRowDown(header);
        assertEquals("a", plain.getValueAt(0, 0));
    }

    private static void dragFirstRowDown (TableRowHeader header)
    {
        int y = header.getTable().getRowHeight() / 2;
        MouseEvent press = new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, 2, y, 1, false);
        MouseEvent drag = new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, 0, 2, y * 3, 1, false);
        for (MouseListener l : header.getMouseListeners())
            l.mousePressed(press);
        for (MouseMotionListener l : header.getMouseMotionListeners())
            l.mouseDragged(drag);
    }

    /** The code column of a code table browses for code. */
    @Test
    public void codeColumnEditsWithTheFileEditor ()
    {
        assertTrue(new CodeTableView(new CodeTableModel()).getCellEditor(0, 0) instanceof FileCellEditor);
    }
}
