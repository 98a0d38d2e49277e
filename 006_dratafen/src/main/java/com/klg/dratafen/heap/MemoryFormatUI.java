/*
 * Takes the memory unit from the heap display options instead of the ini file and, as a settings
 * listener, resets the decimal places whenever those options change.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.heap.options.HeapDisplayDataOptions;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

public class MemoryFormatUI extends MemoryFormat implements SettingsListener {
  protected HeapDisplayDataOptions dataOptions;

  public MemoryFormatUI(HeapDisplayDataOptions dataOptions) {
    super();
    this.dataOptions = dataOptions;
    dataOptions.addSettingsListener(this);
  }

  public int getMemUnits() {
    return dataOptions.getMemoryUnit();
  }

  public void settingsChanged(SettingsEvent e) {
    // Until the first change arrives, the decimal places set by the base constructor from the ini
    // unit stay in force.
    if (getMemUnits() == 1)  mem_digits = 0;
    else mem_digits = 1;
    number_format.setMaximumFractionDigits(mem_digits);
    number_format.setMinimumFractionDigits(mem_digits);
  }
}
