/*
 * Formats byte counts as numbers divided by a memory unit taken from the ini file (default 1),
 * using the default locale's number format.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPIniFileManager;

import java.text.DecimalFormat;

public class MemoryFormat {
  protected DecimalFormat number_format;
  protected int mem_digits = 0;

  public MemoryFormat() {
    number_format = (DecimalFormat)DecimalFormat.getInstance();
    number_format.setMinimumIntegerDigits(1);
    int unit;
    if(JPIniFileManager.iniFileExists()){
      unit = JPIniFileManager.getInstance().getIniInt("MemoryName","MemoryUnit",1);
    } else unit = 1;
    // Whole numbers when the unit is 1 and one decimal place otherwise; with a unit of 1000, 2500
    // formats as 2.5 in an English locale.
    number_format.setMaximumFractionDigits(unit == 1 ? 0 : 1);
    number_format.setMinimumFractionDigits(unit == 1 ? 0 : 1);
  }

  public int getMemUnits() {
    return JPIniFileManager.getInstance().getIniInt("MemoryName","MemoryUnit",1);
  }

  public String formatMemory(int memory){
    return number_format.format(1.0 * memory / getMemUnits());
    }
  public String formatMemory(long memory) {
    return number_format.format(1.0 * memory / getMemUnits());
  }
}
