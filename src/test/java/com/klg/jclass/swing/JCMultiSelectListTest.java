/*
 * Exercises the two-list chooser by driving its buttons and its inner source and selection lists
 * directly, then checking what it reports as chosen. The first test counts selection events
 * through a listener while items move back and forth between the two lists. The second sets
 * indices through the public method and then replaces the data.
 */
package com.klg.jclass.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.ListModel;

import org.junit.Test;

public class JCMultiSelectListTest
{
    /**
     * Copies a list model's entries into an array by index, so the whole contents of a model can
     * be compared with assertArrayEquals.
     */
    private static Object[] items(ListModel m)
    {
        Object[] o = new Object[m.getSize()];
        for (int i = 0; i < o.length; i++)
            o[i] = m.getElementAt(i);
        return o;
    }

    /** Items chosen on the left move right, and are reported in the order of the data. */
    @Test
    public void movesChosenItemsAcrossAndReportsThem()
    {
        JCMultiSelectList list = new JCMultiSelectList();
        // A one-element array lets the lambda increment a counter, since a local variable captured
        // by a lambda must be effectively final.
        final int[] events = { 0 };
        list.addListSelectionListener(e -> events[0]++);
        list.setListData(new Vector(Arrays.asList("a", "b", "c", "d")));

        // The indices are given out of order (3, then 1), yet the assertions expect "b" before
        // "d", which is the order of the data.
        list.sourceList.setSelectedIndices(new int[] { 3, 1 });
        list.selectItemButton.doClick();
        assertArrayEquals(new Object[] { "b", "d" }, list.getSelectedValues());
        assertArrayEquals(new int[] { 1, 3 }, list.getSelectedIndices());
        assertArrayEquals(new Object[] { "a", "c" }, items(list.sourceList.getModel()));

        // Index 1 of the chosen list ["b", "d"] is "d", so after the move back only "b" stays
        // chosen.
        list.selectionList.setSelectedIndex(1);
        list.deselectItemButton.doClick();
        assertArrayEquals(new Object[] { "b" }, list.getSelectedValues());

        list.selectAllButton.doClick();
        assertEquals(4, list.getSelectedIndices().length);
        list.deselectAllButton.doClick();
        assertEquals(0, list.getSelectedValues().length);
        // Five is the number of events the component is expected to fire across the data change
        // and the four button clicks above.
        assertEquals(5, events[0]);
    }

    /** Setting indices chooses exactly those that exist; new data chooses nothing. */
    @Test
    public void setSelectedIndicesChoosesOnlyValidIndices()
    {
        JCMultiSelectList list = new JCMultiSelectList();
        list.setListData(new Vector(Arrays.asList("a", "b", "c")));
        // Index 7 lies beyond the three items and is expected to be ignored. Indices 2 and 0 come
        // back as "a" and "c", in data order.
        list.setSelectedIndices(new int[] { 2, 0, 7 });
        assertArrayEquals(new Object[] { "a", "c" }, list.getSelectedValues());
        assertArrayEquals(new Object[] { "a", "c" }, items(list.selectionList.getModel()));
        // Replacing the data is expected to clear the chosen set, even though the new list is not
        // empty.
        list.setListData(new Vector(Arrays.asList("x")));
        assertEquals(0, list.getSelectedIndices().length);
    }
}
