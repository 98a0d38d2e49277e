/*
 * Dialog shown while a connection is being made, with a label showing the host and port (or a
 * given message), an indeterminate progress bar and an optional Cancel button. It listens on the
 * message broker for engine-disconnect messages. Any received message marks it cancelled and, when
 * the message asks for it, disposes the dialog. Cancel and window closing also set the cancelled
 * flag, which callers read through wasCancelled.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.messages.EngineDisconnectMsg;
import com.klg.dratafen.messages.JPMessage;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

class JPConnectionIndicator extends JPDialog implements JPMessageListener {
    private static final Logger MSG_LOG = Logger.getLogger(JPLogger.MESSAGES.getName());

    protected JProgressBar connection_meter;
    protected boolean cancelled;

    private JLabel messageLabel;
    private boolean waitingForPort;


    public JPConnectionIndicator(boolean showCancelButton, int port, String host) {
	super("connectionIndicator", true, false);
	String s = getPortMessage(host, port);
	constructUI(showCancelButton, s);
	// Both constructors set this flag true, so Cancel alone does not dispose the dialog and
	// closing the window dispatches an abort.
	waitingForPort = true;
    }

    public JPConnectionIndicator(boolean showCancelButton, String message) {
	super("connectionIndicator", true, false);
	constructUI(showCancelButton, message);
	waitingForPort = true;
    }

    private void constructUI(boolean showCancelButton, String message) {
	// The base dialog's OK and Cancel buttons are removed from its button row; Cancel is added
	// back beside the progress bar only when showCancelButton is true.
	removeButton(OK);

	// remove the old listener and register our own
	removeWindowListener(getDialogCloser());
	addWindowListener(new ConnectionDialogCloser());

	setResizable(false);

	removeButton(CANCEL);
	// Lay out of the rest of the window
	JPPanel drawingArea = new JPPanel();
	drawingArea.setLayout(new BoxLayout(drawingArea, BoxLayout.Y_AXIS));

	setDrawingArea(drawingArea);
	messageLabel = new JLabel(message);
	JPanel row1 = new JPanel();
	row1.setLayout(new FlowLayout(FlowLayout.LEFT));
	row1.add(messageLabel);

	connection_meter = new JProgressBar();
	// A fixed 300-pixel width keeps the bar's own preferred height.
	int width = 300;
	int height =(int) connection_meter.getPreferredSize().getHeight();
	connection_meter.setPreferredSize(new Dimension(width, height));
	connection_meter.setIndeterminate(true);
	JPanel row2 = new JPanel();
	row2.setLayout(new FlowLayout(FlowLayout.LEFT));
	row2.add(connection_meter);
	if (showCancelButton) {
	    row2.add(cancelButton);
	}

	drawingArea.add(row1);
	drawingArea.add(row2);

	JPMessageBroker broker = DrataFen.getMessageBroker();
	// Without a broker, no disconnect listener is registered.
	if (broker != null) {
	    broker.addListener(this, JPMessage.ENGINE_DISCONNECT);
	}

    }

    public void setMessage(String message) {
	messageLabel.setText(message);
    }

    public void setMessage(String host, int port) {
	setMessage(getPortMessage(host, port));
    }

    private String getPortMessage(String host, int port) {
	// Builds the connecting label, host, onport label and port, separated by single spaces.
	StringBuffer sb = new StringBuffer(JPResourceManager.getInstance().getLabel("connecting"));
	sb.append(" ");
	sb.append(host);
	sb.append(" ");
	sb.append(JPResourceManager.getInstance().getLabel("onport"));
	sb.append(" ");
	sb.append(port);
	return sb.toString();
    }

    public boolean wasCancelled() { 
	return cancelled; 
    }

    public boolean receiveMessage(JPMessage message) {
	// Any message sets cancelled, even one that is not an EngineDisconnectMsg.
	cancelled = true;
	if(message instanceof EngineDisconnectMsg) {
	    MSG_LOG.fine("JPConnectionIndicator received EngineDisconnectMsg, dispose: " + ((EngineDisconnectMsg)message).dispose);
	    EngineDisconnectMsg msg = (EngineDisconnectMsg)message;
	    if(msg.dispose) {
		// Proceed to dispose.
		SwingUtilities.invokeLater (new Runnable() {
			public void run() {
			    dispose();	
			}

		    });
	    }
	}
	// Returns true for every message.
	return true;
    }

    public void actionPerformed(ActionEvent ae) {
	int which = getButtonHit(ae);
	// Only Cancel is handled here. It cancels and clears the viewer agent before the base dialog
	// processes the button.
	if (which == CANCEL) {
	    // Sets cancelled before clearing the viewer agent and passing the event to the base
	    // dialog.
	    cancelled = true;
	    if (!waitingForPort) {
		dispose();
	    }
	    DrataFen.app.setViewerAgent(null);
	    super.actionPerformed(ae);
	}
    }


    protected class ConnectionDialogCloser extends WindowAdapter {
	public void windowClosing(WindowEvent windowEvent) {
	    cancelled = true;
	    // An abort is dispatched only while waiting for the port and with a broker present;
	    // cancelled is set in every case.
	    if (waitingForPort && DrataFen.getMessageBroker() != null) {
		DrataFen.getMessageBroker().dispatchDetectedAbort();
	    }
	}
    }
}
