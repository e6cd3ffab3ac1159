package com.ixmevik.csv;

import com.ixmevik.util.MutableInteger;

import java.util.Vector;

/**
 * Simple CSV line decoder.
 * <p>
 * It's a very simple implementation of a string parser for string 
 * type tokens separated by a separator character.
 *
 */
public class CSVDecoder
{
	private char attrSep	=';';
	private char quoteChar	='"';
	private String whiteSp	=" \t";
	/**
	 * The decoder stops at this character. A null EOO disables the stop.
	 */
	protected Character EOO	=null;
	
	private int pos	=0;
	private int lineLen	=0;

	/**
	 * position is shared by every decodeString(String) call, so one instance must not decode on two
	 * threads at once.
	 */
	protected MutableInteger position	=new MutableInteger(0);
	
	public CSVDecoder()
	{
		this(';','"',"",null);
	}

	public CSVDecoder(final char attrSep)
	{
		this(attrSep,'"',"",null);
	}
	
	public CSVDecoder(final char attrSep, final char quoteChar, 
		String whiteSp, final Character EOO)
	{
		if(whiteSp==null) whiteSp	="";
		this.attrSep	=attrSep;
		this.quoteChar	=quoteChar;
		this.whiteSp	=whiteSp;
		this.EOO	=EOO;
	}
	
	/**
	 * Decode a csv line into a line of simple string typed tokens.
	 * 
	 * @param line
	 * @return the tokens
	 * @throws IllegalArgumentException
	 */
	public Vector decodeString(String line) 
		throws IllegalArgumentException
	{
		position.setValue(0);
		return decodeString(line, position);
	}
	
	/**
	 * Decode a csv line into a line of simple string typed tokens.
	 * 
	 * @param line
	 * @param startPos of this substring, is set to the end position
	 * @return the tokens
	 * @throws IllegalArgumentException
	 */
	public Vector decodeString(String line, MutableInteger startPos) 
		throws IllegalArgumentException
	{
		boolean empty	=false;
		lineLen	=line.length();
		pos	=0;
		// A start position outside the line falls back to 0.
		if(startPos.getValue()>=0 && startPos.getValue()<lineLen)
			pos	=startPos.getValue();

		char c; Vector v	=new Vector();
		// An empty line yields one element, the empty line itself.
		if(lineLen<=0)
		{
			v.addElement(line);
			return v;
		}
		do {
			c	=line.charAt(pos);
			
			if(EOO!=null && c==EOO.charValue()) 
				break;
			if (c==quoteChar)
			{
				// start of quoted token
				v.addElement(handleQuoted(line));
				empty	=true;
			}
			else if (c==attrSep)
			{
				// end of token
				v.addElement(null);
				empty	=true;
			}
			else
				// not a format char
				if(whiteSp!=null && whiteSp.indexOf(c)<=-1)
				{
					// start of unquoted token
					v.addElement(handleUnquoted(line));
					empty	=true;
				}
			pos++;
		} while(pos<lineLen);
		// A line of only whitespace is returned whole as a single token.
		if(!empty)
			v.addElement(line);
		
		// After an EOO stop, pos points at the EOO character itself.
		startPos.setValue(pos);
		return v;
	}

	private String handleUnquoted(String line)
	{
		int start	=pos;
		// The token runs to the next separator or the line end, with trailing whitespace cut.
		// Quote characters inside it are kept.
		int p	=line.indexOf(attrSep, pos);
		if(p<0) p	=lineLen;
		int end	=p;
		p	=removeWhiteSpaces(p,line);
		pos	=end;
		return line.substring(start, p);
	}
	
	private String handleQuoted(String line)
			throws IllegalArgumentException
	{
		int start	=pos;
		int p	=pos;
		char c;
		int nrQuotes	=0;
		do
		{
			c	=line.charAt(p);
			if(c==quoteChar)
				nrQuotes++;
			p++;
		} while((c!=attrSep || nrQuotes%2!=0) && p<lineLen);
		
		// quotes must be closed
		if(nrQuotes%2!=0)
			throw new IllegalArgumentException(
				"Unclosed quoted attribute at the end of CSV-line.");
		
		// point to the separator; at the line end p stays behind the last char
		if(c==attrSep) p--;
		// p only points to a separator or the line end.
		// now get rid of the whitespaces 
		p	=removeWhiteSpaces(p,line);
		if(!line.substring(start+1, p).endsWith(quoteChar+""))
			throw new IllegalArgumentException(
				"Quoted attribute trailed by invalid characters " +
				"at position " + p + ".");
		
		// remove the escaping quote characters
		String value	=line.substring(start+1, p-1);
		// Each doubled quote collapses to one. The field "a""b" decodes to a"b.
		for(int i=0;i<value.length();i++)
			if(value.charAt(i)==quoteChar)
				value	=value.substring(0,i)+value.substring(i+1,value.length());
		
		pos	=p;
		return value;
	}

	private int removeWhiteSpaces(int p, String line)
	{
		int x	=0;
		// Counts whitespace backwards from p-1, stopping before pos, so the token start is never
		// cut.
		for(int i=p-1;i>pos;i--)
		{
			if(whiteSp!=null)
			{
				if(whiteSp.indexOf(line.charAt(i))<0) break;
				x++;
			}
		}
		return p-x;
	}

}
