/*
 * Checks that JPCheckboxGroup.setValue selects the box whose value matches, with the last
 * constructor argument false (checkbox mode) and true (radio mode).
 */
package com.klg.dratafen.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JPCheckboxGroupTest {

    /** setValue checks the first box of that value, in checkbox mode as in radio mode. */
    @Test
    public void setValueChecksTheBoxOfThatValue() {
        JPCheckboxGroup boxes = new JPCheckboxGroup("g", new String[] {"a", "b", "c"}, new int[] {1, 2, 3}, false);
        assertTrue(boxes.setValue(2));
        // Value 2 is the second entry of the values, so index 1 is selected; 9 matches no value
        // and setValue returns false.
        assertArrayEquals(new int[] {1}, boxes.getSelectedIndexes());
        assertEquals(2, boxes.getValue());
        assertFalse(boxes.setValue(9));

        JPCheckboxGroup radios = new JPCheckboxGroup("g", new String[] {"a", "b"}, new int[] {1, 2}, true);
        assertTrue(radios.setValue(2));
        assertArrayEquals(new int[] {1}, radios.getSelectedIndexes());
    }
}
