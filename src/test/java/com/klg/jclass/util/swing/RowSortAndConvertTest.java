/*
 * Three independent checks: sorting a wrapped table model on one column, round-tripping colours,
 * fonts and numbers through the string converters, and the snapshot behaviour of the static
 * listener-list helpers. Each test builds its own data, so none depends on another's state.
 */
package com.klg.jclass.util.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.klg.jclass.util.JCListenerList;
import com.klg.jclass.util.JCTypeConverter;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Sorting a table model on a column, the strings colours and fonts are saved as in INI files,
 * and the listener lists of the console's models.
 */
public class RowSortAndConvertTest
{
    @Test
    public void sortsRowsOnTheKeyColumnBothWays()
    {
        // Row "a" has a null count, which exercises where missing values go. Counts 10 and 2 tell
        // numeric order from string order, since as strings "10" sorts before "2".
        DefaultTableModel data = new DefaultTableModel(new Object[][] {
            {"b", Integer.valueOf(2)}, {"a", null}, {"c", Integer.valueOf(10)}, {"d", Integer.valueOf(1)}
        }, new Object[] {"name", "count"});
        DefaultRowSortTableModel sorted = new DefaultRowSortTableModel(data);
        // The sort settings are reached through the JCRowSortModel interface, while the rows are
        // read back through the concrete model.
        JCRowSortModel model = sorted;
        // Column 1 is the count column. setDataSorted(true) is what applies the sort, so it is
        // called again after the order changes for the new direction to take effect.
        model.setSortColumn(1);
        model.setDataSorted(true);
        // numbers compare as numbers (10 after 2), a missing value first
        assertEquals("a d b c", names(sorted));
        // -1 asks for descending order. The expected result is the exact reverse of the ascending
        // one, with the null row last.
        model.setSortOrder(-1);
        model.setDataSorted(true);
        assertEquals("c b d a", names(sorted));
    }

    /**
     * Joins column 0 of every row with single spaces, so a row order can be compared as one string
     * such as "a d b c".
     */
    private static String names(DefaultRowSortTableModel m)
    {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < m.getRowCount(); r++)
            sb.append(r > 0 ? " " : "").append(m.getValueAt(r, 0));
        return sb.toString();
    }

    @Test
    public void readsBackTheColorsAndFontsItWrites()
    {
        Color c = new Color(12, 34, 56);
        assertEquals(c, JCSwingTypeConverter.toColor(JCSwingTypeConverter.fromColor(c)));
        // Colours are expected to be read by name, as hex after a leading #, and to fall back to
        // the given default when the text cannot be parsed.
        assertEquals(Color.lightGray, JCSwingTypeConverter.toColor("LightGray"));
        assertEquals(new Color(0xff8000), JCSwingTypeConverter.toColor("#FF8000"));
        assertEquals(Color.blue, JCSwingTypeConverter.toColor("no colour", Color.blue));
        Font f = new Font("Serif", Font.BOLD | Font.ITALIC, 13);
        assertEquals(f, JCSwingTypeConverter.toFont(JCSwingTypeConverter.fromFont(f)));
        // "seven" is not a number, so the default 7 comes back.
        assertEquals(7, JCTypeConverter.toInt("seven", 7));
        // Spaces around entries are tolerated, so "4, 5,6" gives three values. A single
        // unparseable entry makes the whole result null.
        assertEquals(3, JCTypeConverter.toIntList("4, 5,6", ',').length);
        assertNull(JCTypeConverter.toIntList("4,x", ','));
    }

    @Test
    public void listenerListsKeepTheOrderOfAdding()
    {
        // add starts a list from null. The list to use afterwards is always the one returned,
        // which is why every call's result is reassigned.
        JCListenerList list = JCListenerList.add(null, "a");
        list = JCListenerList.add(list, "b");
        Enumeration before = JCListenerList.elements(list);
        list = JCListenerList.add(list, "c");
        list = JCListenerList.remove(list, "b");
        StringBuilder sb = new StringBuilder();
        for (Enumeration e = JCListenerList.elements(list); e.hasMoreElements();)
            sb.append(e.nextElement());
        assertEquals("ac", sb.toString());
        // an enumeration shows the list as it was when it was taken
        assertEquals("a", before.nextElement());
        assertEquals("b", before.nextElement());
        // Removing from a null list returns null rather than failing.
        assertNull(JCListenerList.remove(null, "a"));
    }
}
