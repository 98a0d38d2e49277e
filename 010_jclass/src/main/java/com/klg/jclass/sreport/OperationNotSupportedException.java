/*
 * An unchecked exception that records which operation was refused. The no-argument constructor
 * leaves the operation as an empty string, and the one-argument constructor builds its message
 * from the name.
 */
package com.klg.jclass.sreport;

public class OperationNotSupportedException extends RuntimeException
{
	protected String operation = "";

	public OperationNotSupportedException()
	{
		super();
	}

	public OperationNotSupportedException(String operation)
	{
		super("Operation " + operation + " not supported for this output type");
		this.operation = operation;
	}

	public OperationNotSupportedException(String operation, String msg)
	{
		super(msg);
		this.operation = operation;
	}

	public String getOperation()
	{
		return operation;
	}
}
