package com.ixmevik.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Utility class to dump arbitrary data into string representation*/

public class Tracer
{
	//=========================================================================
	/** Returns printStackTrace target to string*/
	public static final String getStackTrace(Throwable t)
	{
		StringWriter sr= new StringWriter();
		PrintWriter pr = new PrintWriter(sr);
		// The stack trace goes through the PrintWriter, so it is flushed before the StringWriter
		// is read. A null argument throws NullPointerException here.
		t.printStackTrace(pr);
		pr.flush();
		sr.flush();
		return sr.toString();
	}


	//=========================================================================
}
