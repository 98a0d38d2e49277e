/*
 * Callback for broker messages; returning true marks the message as handled by dispatch.
 */
package com.klg.dratafen.connection;

import com.klg.dratafen.messages.JPMessage;

import java.util.EventListener;

public interface JPMessageListener extends EventListener {
	public abstract boolean receiveMessage(JPMessage m);
}
