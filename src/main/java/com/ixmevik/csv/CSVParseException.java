/*
 * Runtime exception for CSV parse failures that can carry a file name plus line and column
 * numbers, with -1 meaning unknown.
 */
package com.ixmevik.csv;

import com.ixmevik.exceptions.NestedRuntimeException;

public class CSVParseException extends NestedRuntimeException {
	
	private static final long serialVersionUID = 1L;
	private int lineNumber=-1;
	private int columnNumber=-1;
	private String file=null;
	
	public CSVParseException(String msg) {
		super(msg);
	}
	
	public CSVParseException(String msg,Throwable cause) {
		super(msg, cause);
	}
	
	public CSVParseException(String msg,String file,int lineNumber,int columnNumber) {
		super(msg);
		this.lineNumber=lineNumber;
		this.columnNumber=columnNumber;
		this.file=file;
	}	
	
	public CSVParseException(String msg,String file,int lineNumber) {
		this(msg,file,lineNumber,-1);
	}
	
	@Override
	public String toString() {
		return "CSVParseException";
	}
	
	@Override
	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getMessage());
		if (file!=null) {
			sb.append(file);
			if (lineNumber>-1) {
				sb.append(" L:"+lineNumber);
			}
			if (columnNumber>-1) {
				sb.append(" C:"+columnNumber);
			}
		}
		return sb.toString();
	}
}
