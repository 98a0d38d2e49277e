/*
 * Radio buttons labelled and tool-tipped from a resource key, which also becomes the name, and
 * tied to an optional JPCheckboxGroup together with an integer value.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/***
 *	JPRadioButton is a radio button that has a JPCheckboxGroup
 *  associated with it.
 *
 */
public class JPRadioButton extends JRadioButton
{
  JPCheckboxGroup group;
  /**
   * Stays -999 when only the label constructor is used.
   */
  int value = -999;

  public JPRadioButton(String label)
  {
    super( JPResourceManager.getInstance().getLabel(label));
    setName(label);
    String tooltip = JPResourceManager.getInstance().getTooltip(label);
    if (tooltip != null) {
      setToolTipText(tooltip);
    }
  }

  public JPRadioButton(String label, JPCheckboxGroup group, int value)
  {
    this(label);
    this.group = group;
    // With a group, the button is registered there and value is only stored.
    if (group != null)
    {
      group.add(this);
    }
    this.value = value;
    // Without a group, value also sets the initial state: any nonzero value selects, e.g. 1
    // selects and 0 leaves it unselected.
    if (group == null)
    {
      setState(value);
    }
  }


  public JPRadioButton(Icon icon, JPCheckboxGroup group, int value)
  {
    super(icon, false);

    this.group = group;
    if (group != null)
    {
      group.add(this);
    }
    this.value = value;
    if (group == null)
    {
      setState(value);
    }
  }

  public int getValue()
  {
    return value;
  }
  public void setState(int state)
  {
        setSelected(state != 0);
  }
}
