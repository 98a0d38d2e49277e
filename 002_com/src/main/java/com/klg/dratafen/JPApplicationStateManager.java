package com.klg.dratafen;

/**
 * This interface can be used to control the behavior of DrataFen graphical components
 * with respect to the JVM to which the DrataFen UI is connected and the DrataFen snapshot
 * data currently loaded in the UI.
 */

public interface JPApplicationStateManager
{
	/**
	 * Call this method when the state of the JVM to which the DrataFen UI is connected
	 * has changed.
	 * 
	 * Through this interface it is generally possible to control the graphical components
	 * of the DrataFen UI that will be available to the end user. This change in state can be
	 * reflected by calling this method on the ApplicationStateManager. This method determines
	 * reacts specifically to changes which are related to any program data, whether that
	 * program data be available through a snapshot or a live JVM.
	 */
	public void programStateChanged();

	/**
	 * Call this method when the state of the snapshot data currently in the DrataFen UI
	 * has changed. In this method specific to actions and reactions controlled via the
	 * live JVM state are not made.
	 */
	public void snapshotStateChanged();

	/**
	 * This method is true when the recording, import and save use cases
	 * are enabled in this application.
	 */
	public boolean isUseCaseSupported();

}
