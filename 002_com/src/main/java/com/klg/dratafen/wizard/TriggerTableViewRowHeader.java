/*
 * Row header for the trigger table that adds a trigger-control entry to the base popup menu and
 * shows an icon on rows whose fire settings are not all at their defaults. The menu entry opens a
 * TriggerControlDialog for the TriggerRow that was clicked, taken from the model's data vector.
 * createPopup must run before setupPopup, since setupPopup enables the item that createPopup
 * creates.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTrigger;
import com.klg.dratafen.wizard.table.TableRowHeader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TriggerTableViewRowHeader extends TableRowHeader
{
private static final String TRIGGER_CONTROL = JPResourceManager.getInstance().getString("TriggerControl");
private static final Icon controlLabel = IconManager.getInstance().getIcon("controlLabel");
private JMenuItem controlItem;
private TriggerControlDialog triggerControlDialog;

/**
 * The item uses this header as its listener, so its clicks reach actionPerformed below.
 */
public JPopupMenu createPopup()
{
	JPopupMenu popup = super.createPopup();
	popup.add(new JSeparator());
	controlItem = new JMenuItem(TRIGGER_CONTROL);
	controlItem.addActionListener(this);
	popup.add(controlItem);
	return popup;
}

/**
 * The control entry is disabled for a void row, which has no method to configure.
 */
public void setupPopup(MouseEvent e)
{
	TableModel model = getTable().getModel();
	controlItem.setEnabled(!((TriggerTableModel) model).isVoidRow(rowClicked));
	popup.pack();
	popup.show(this,e.getX(),e.getY());
}

/**
 * A JMenuItem's action command defaults to its text, so comparing with TRIGGER_CONTROL picks out
 * the added item; other commands go to the base popup handling. The dialog is created once and
 * reused.
 */
public void actionPerformed(ActionEvent e)
{
	if (e.getActionCommand().equals(TRIGGER_CONTROL))
	{
		if (triggerControlDialog == null)
		{
			triggerControlDialog = new TriggerControlDialog();
		}
		TriggerTableModel model = (TriggerTableModel) getTable().getModel();
		TriggerTableModel.TriggerRow row = 
			(TriggerTableModel.TriggerRow) model.getDataVector().get(rowClicked);
		triggerControlDialog.initData(row);
		triggerControlDialog.setVisible(true);
	}
	else
	{
		super.actionPerformed(e);
	}
}

/**
 * The icon is shown when first-fire, fire-frequency or fire-count differ from the JPTrigger
 * defaults, or when the type is TIME_TRIGGER_START_HERE; otherwise the cell is blank. The text is
 * always cleared, and the cell border and centring follow the table header.
 */
protected TableCellRenderer createDefaultRenderer()
{
	DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
	{
		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,
			boolean hasFocus, int row, int column)
		{
			TriggerTableModel model = (TriggerTableModel) getTable().getModel();
			TriggerTableModel.TriggerRow triggerRow = 
				(TriggerTableModel.TriggerRow) model.getDataVector().get(column);
			
			// See if the trigger row has all default values. If so, set
			// the icon to null - otherwise set the icon to a valid icon
			if(triggerRow.getFirstFire().equals(JPTrigger.DEFAULT_FIRST_FIRE) &&
				triggerRow.getFireFrequency().equals(JPTrigger.DEFAULT_FIRE_FREQUENCY) &&
				triggerRow.getFireNum().equals(JPTrigger.DEFAULT_FIRE_NUM) &&
				!triggerRow.getTriggerType().equals(JPTrigger.TIME_TRIGGER_START_HERE))
			{
				setIcon(null);
			}
			else
			{
				setIcon(TriggerTableViewRowHeader.controlLabel);
			}
			setText(null);
			return this;
		}
	};
	renderer.setBorder(UIManager.getBorder("TableHeader.cellBorder"));

	renderer.setHorizontalAlignment(SwingConstants.CENTER);

	return renderer;
}
}
