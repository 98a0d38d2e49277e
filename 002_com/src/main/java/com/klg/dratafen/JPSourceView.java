/*
 * Finds the source file for a class and offers the console action that shows source.
 * openSourceFile builds a search path from the configured source path entries and takes a class
 * path from the current snapshot or the run settings. It then passes both to
 * JPSourceFile.getSourceFile. The Action enables itself only for views that accept source display.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base panel for showing source files.
 *
 */

public class JPSourceView extends JPPanel
{
	public static final String SOURCE_VIEW_NAME = "source";

	public JPSourceView()
	{
		super("Source");
	}
	
	public JPSourceView(String name)
	{
		super(name);
	}

	/**
	 * Open the source file for the specified class.
	 *
	 * @param jpc	the class
	 */

	public static File openSourceFile(JPClass jpc) {
        // Outside the viewer both paths stay null, so JPSourceFile searches only the current
        // directory.
        String sourcepath = null;
        String classpath = null;
		if (JPApplication.isViewer()) {
            Snapshot snapshot = JPConsole.instance.getCurrentSnapshot( JPConsole.instance.getSelectedAnalysisType() );
            if (snapshot == null) {
                // Without a snapshot, the class path comes from the current run settings.
                RunSettings settings = new RunSettings( RunSettingsMgr.getInstance().getCurrentSettings() );
                if (settings != null) {
                    classpath = settings.getClasspath();
                }
            } else {
                // The class path the profiled program ran with, or an empty string if it was not
                // recorded.
                classpath = snapshot.getExecutionLog().getProperty("java.class.path", "");
            }

            Vector v = DrataFen.app.getOptions().getSourcePathOptions().getSourcepath();
            for (int x = 0; x < v.size(); ++x) {
                // Joins the entries in their configured order, starting from null.
                sourcepath = JPUtil.appendToPath( sourcepath, (String)v.get( x ) );
            }
        }
		// The class path becomes the extra path, so only its directories are searched and its jars
		// are not opened.
		return JPSourceFile.getSourceFile(jpc, sourcepath, classpath);
	}

	/**
	 *
	 * Replace tabs with spaces.
	 *
	 * @param linestring	the line to modify
	 *
	 * @return the modified string
	 */

	public static String replaceTabs(String linestring) {
		StringBuffer sbuf = new StringBuffer();
		int length = linestring.length();
		int i;
		{
			char[] chars = new char[length];
			int n = 0;
			linestring.getChars(0, chars.length, chars, 0);
			int length2 = chars.length;
			for (i = 0; i < length2; i++) {
				if (chars[i] == '\t') {
					// Copies the run of characters since the last tab before writing the
					// replacement.
					sbuf.append(chars, n, i-n);
					n = i+1;

					// Each tab becomes exactly four spaces, with no column alignment. For example,
					// "a\tb" becomes "a    b".
					sbuf.append(JPSourceFile.spaces);
				}
			}
			// Appends the rest after the last tab. If there are no tabs, this is the whole line.
			sbuf.append(chars, n, chars.length - n);
		}
		return(sbuf.toString());
	}

    public static interface SourceActionListener extends EventListener {
        public void showSource();
        public boolean enableSource();
    }

	/**
	 * An action
	 */

	public static class Action extends JPAction implements SelectedViewListener, ChangeListener
	{
		public Action()
		{
			super("source");

			// Stays disabled until a view selection reports a view that supports source.
			setEnabled(false);

			// Tab changes in all three view managers and analysis switches all re-evaluate the
			// enabled state.
			JPConsole.prof.getViewManager().addSelectedListener(this);
			JPConsole.heap.getViewManager().addSelectedListener(this);
			JPConsole.cov.getViewManager().addSelectedListener(this);
			JPConsole.instance.addAnalysisListener(this);
		}

		public void actionPerformed(ActionEvent ev)
		{
			// analysis type 2 is coverage
			if (JPConsole.instance.getSelectedAnalysisType() == 2) {
                JPApplication.getActionManager().invokeAction("covSource");
			} else {
                // Every other analysis type is routed to the profiling and heap source action.
                JPApplication.getActionManager().invokeAction("profHeapSource");
			}
		}

		public void selectedTabChanged(JPTabbedView view)
		{
			if (view == null)
				setEnabled(false);
			else
				setEnabled(view instanceof SourceActionListener &&
						   ((SourceActionListener)view).enableSource() );
		}

		public void stateChanged(ChangeEvent ev) {
			// After an analysis change, the console's currently selected view is evaluated again.
			selectedTabChanged(JPConsole.instance.getSelectedView());
		}

		public static final String ACTION_NAME = "source";
	}

}
