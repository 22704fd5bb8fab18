package com.cynerex.steinsgate.util;

/**
 * Thrown by Plist when a file is not a well-formed XML property list.
 */
public class XmlParseException extends Exception
{
	public XmlParseException(String message)
	{
		super(message);
	}

	public XmlParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
