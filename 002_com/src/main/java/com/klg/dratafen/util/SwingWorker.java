package com.klg.dratafen.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread and then finished() on the event dispatch thread.
 */
public abstract class SwingWorker
{
	/**
	 * The work done off the event dispatch thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread once construct() has returned. Does nothing by default.
	 */
	public void finished()
	{
	}

	/** Starts the worker thread. */
	public void start()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				construct();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						finished();
					}
				});
			}
		}, "SwingWorker").start();
	}
}
