/*
 * Contract for a message listener that records a profiled run's classes and methods and finds them
 * by numeric id.
 */
package com.klg.dratafen;

import com.klg.dratafen.connection.JPMessageListener;

public interface ProgramRunInfoInterface extends JPMessageListener
{
	public void addAsListener();
	public void removeAsListener();

	public void addMethod( JPMethod method );
 	public void addClass( JPClass c );
	public JPMethod findMethod( long id );
	public JPClass findClass( long id );
}
