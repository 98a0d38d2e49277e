package com.klg.dratafen.wizard.table;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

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
}
