package com.klg.dratafen;

import javax.swing.SwingUtilities;

public class JPProgressMeterUpdater {
	
	protected JPConnectionIndicator connect_indicator;
	/**
	 * Set only by the runnable in show(), after the indicator closes.
	 */
	public boolean cancelled = false;
	private volatile boolean shown = false;
	private volatile boolean closed = false;

	public JPProgressMeterUpdater(boolean cancel, int max, String desc){
		connect_indicator = new JPConnectionIndicator(cancel, max, desc);
	}

	public JPProgressMeterUpdater(boolean cancel, String desc){
		connect_indicator = new JPConnectionIndicator(cancel, desc);
	}

	public void show(){
		// Runs on the event thread; cancelled is read and the indicator disposed only once
		// setVisible returns.
		shown = true;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				connect_indicator.setVisible(true);
				closed = true;
				if (connect_indicator.wasCancelled()){
					cancelled = true;
				}
				connect_indicator.dispose();
			}
		});
	}

	public void setMessage(final String host, final int port){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				connect_indicator.setMessage(host, port);
				connect_indicator.validate();
			}
		});				
	}

	public boolean wasCancelled(){
		return connect_indicator.wasCancelled();
	}
	
	public void stopUpdate(){
		// Waits, polling each second, until the indicator is on screen or has closed, so dispose
		// does not come before show. Without a show there is no wait; an interrupt ends the wait
		// and disposes anyway.
		while(shown && !closed && !connect_indicator.isShowing()){
			try{
				Thread.sleep(1000);
			} catch (InterruptedException ie){
				break;
			}
		}
		connect_indicator.dispose();
	}
}
