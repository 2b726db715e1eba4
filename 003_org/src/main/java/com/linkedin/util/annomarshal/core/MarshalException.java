package com.linkedin.util.annomarshal.core;

/**
 * Exception all {@link AnnoMarshaller} exceptions are wrapped in.
 * 
 */
public class MarshalException extends Exception
{
	/**
	 * Constructor.
	 * 
	 * @param msg exception message.
	 */
	public MarshalException(String msg)
	{
		super(msg);
	}
	
	/**
	 * Constructor that takes a Throwable.
	 * 
	 * @param msg exception message.
	 * @param t Throwable associated with exception.
	 */
	public MarshalException(String msg, Throwable t)
	{
		super(msg, t);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param t Throwable associated with exception.
	 */
	public MarshalException(Throwable t)
	{
		super(t);
	}
}
