/*
 * Turns action, table-model, document and change events into one call that marks the current run
 * settings as modified, but only while listening is switched on.
 */
package com.klg.dratafen.launchpad;

import com.klg.dratafen.RunSettingsMgr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ModifiedListener implements ActionListener, TableModelListener, DocumentListener, ChangeListener
{
	/**
	 * Starts false, so every event is ignored until setModifiedListening(true) is called.
	 */
	private boolean modifiedListening;

	public void setModifiedListening(boolean mod) { modifiedListening = mod; }

	public void notifyMgr()
	{
		// Only ever sets the flag to true; nothing in this class clears it again.
		if (modifiedListening) RunSettingsMgr.getInstance().setSettingsModified(true);
	}

	public void actionPerformed(ActionEvent event) { notifyMgr(); }

	public void tableChanged(TableModelEvent event) { notifyMgr(); }

	public void insertUpdate(DocumentEvent event)   { notifyMgr(); }
	public void removeUpdate(DocumentEvent event)   { notifyMgr(); }
	public void changedUpdate(DocumentEvent event)  { notifyMgr(); }

	public void stateChanged(ChangeEvent changeEvent)						{ notifyMgr(); }
}
