/*
 * A split pane that saves and restores its layout in an ini file under its own name. writeIni
 * stores the width and height of every child followed by the divider location. readIni applies
 * those values, or, when the stored list is missing or its length does not match the current
 * children, computes half-and-half defaults from the current size. setInnerSplitPane must be
 * called before readIni for the smaller fallback size to apply.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPIniFileManager;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
* JPSplitterWindow is a split pane whose component sizes and divider location are kept in an ini file.
 *
 */
public class JPSplitterWindow extends JSplitPane
{
        int[]   ini_sizes;
        boolean innerSplitPane = false;
  public static int HORIZONTAL = JSplitPane.HORIZONTAL_SPLIT, VERTICAL = JSplitPane.VERTICAL_SPLIT;

  public JPSplitterWindow(String name)
  {
    this(name, HORIZONTAL);
  }

  public JPSplitterWindow(String name, int orientation)
  {
    super(orientation);

    setName(name);
    setOneTouchExpandable(true);
  }

    public void setInnerSplitPane(boolean b)
    {
        innerSplitPane = b;
    }

  public void writeIni(String filename)
  {
    // The name is the ini key, so an unnamed pane writes nothing.
    if (getName() == null)
      return;

        Component[]             components  = getComponents();
        // With n children the list holds 2n + 1 ints; e.g. two children give [w0, h0, w1, h1,
        // divider].
        int[]sizes     = new int[components.length * 2 + 1];
        int                     j           = 0;

        for (int i = 0; i < components.length; i++)
        {
          sizes[j++] = components[i].getSize().width;
          sizes[j++] = components[i].getSize().height;
    }
        sizes[j] = getDividerLocation();

    JPIniFileManager.getInstance().setIniValue(filename, getName(), sizes);
  }

  public void readIni(String filename)
  {
    if (getName() == null)
      return;

    int           divider_location = 0;
        Component[]             components = getComponents();

        ini_sizes  = JPIniFileManager.getInstance().getIniIntList(filename,getName(), null);
        // A missing list or a different child count falls back to computed defaults.
        if (ini_sizes == null || ini_sizes.length != components.length * 2 + 1)
        {
          // Calc initial sizes
          Dimension d = getSize();
          // A pane that is not yet sized falls back to 380x180 when inner and 400x400 otherwise.
          if (d.width == 0 || d.height == 0)
          {
                if (innerSplitPane) {
                  d.width  = 380;
                  d.height = 180;
                } 
            else {
                d.width  = 400;
                d.height = 400;
              }
          }
          // Only the split axis is halved; e.g. horizontal at 400x400 gives each child 200x400.
          int width  = (getOrientation() == HORIZONTAL ? d.width / 2 : d.width);
          int height = (getOrientation() == HORIZONTAL ? d.height : d.height / 2);

            for (int i = 0; i < components.length; i++)
        {
                // A zero minimum size lets the divider move over the whole pane.
                if (components[i] instanceof JComponent)
                {
                  ((JComponent)components[i]).setPreferredSize(new Dimension(width, height));
                  ((JComponent)components[i]).setMinimumSize(new Dimension(0, 0));
          }
        }
        
        // The divider sits one pixel past the half, e.g. 201 for a width of 400.
        if (getOrientation() == HORIZONTAL)
          divider_location = width + 1;
        else
          divider_location = height + 1;
        }
        else
        {
          // Apply ini's and resetup divider
          int index = 0;
      // index moves by two for every child, even for children that are skipped, so the pairs stay
      // aligned with the order in which writeIni stored them.
      for (int i = 0; i < components.length; i++, index += 2)
      {
          if (components[i] instanceof JComponent)
          {
        JComponent c = ((JComponent)components[i]);
        c.setPreferredSize(new Dimension(ini_sizes[index], ini_sizes[index + 1]));
        c.setMinimumSize(new Dimension(0, 0));
          }
      }
      divider_location = ini_sizes[ini_sizes.length - 1];

        }
    // Preferred sizes are applied first, then the explicit divider location overrides the position
    // they produce.
    resetToPreferredSizes();
    setDividerLocation(divider_location);
  }
}
