/*
 * Holds a request as an optional prefix, path, name/value parameters and target, parsed from text
 * like path?a=1&b=2#t. toString builds the text once and caches it in representation, and each
 * mutator that changes content clears the cache so the next toString rebuilds it.
 */
package com.ixmevik.util;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Request {
	protected Hashtable params;
	protected String path;
	protected String prefix;
	protected String target;

	protected String representation;

	public Request() { 
		params = new Hashtable();
		path = null;
		prefix = null;
		target = null;
		representation = null;
	}
	
	public Request(String string) {
		params = new Hashtable();
		path = null;
		prefix = null;
		target = null;
		representation = null;
		if (string == null)
			return;

		// The target is cut off first, so a '?' inside it is never read as the query separator.
		int index = string.indexOf("#");
		if (index > -1 ) {
			target = string.substring(index+1, string.length());
			string = string.substring(0, index);
		}

		index = string.indexOf('?');
		if (index > -1) {
			path = string.substring(0, index);
			string = string.substring(index+1);
		}
		else if (string.indexOf("=") == -1) {
			path = string;
		}

		StringTokenizer st = new StringTokenizer(string, "&");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int i = -1;
			// A token needs '=' after at least one character, so "=v" and "flag" are dropped;
			// "a=b=c" stores a as "b=c", and a repeated name keeps its last value.
			if ( (i = token.indexOf("=")) > 0) {
				String name = token.substring(0,i);
				String val = token.substring(i+1);
				params.put(name, val);
			}
		}
	}

	/**
	 * Cloning the Hashtable lets the copy change its parameters without touching the original; the
	 * argument must not be null.
	 */
	public Request(Request request) {
		if (request.representation != null)
			representation = new String(request.representation);
		if (request.path != null)
			path = new String(request.path);
		if (request.target != null)
			target = new String(request.target);
		params = (Hashtable)request.params.clone();
		if (request.prefix != null) 
			prefix = new String(request.prefix);
	}

	public final String getParam(String name) {
		return (String)params.get(name);
	}

	/**
	 * The cache is dropped only when a parameter was actually removed.
	 */
	public final String removeParam(String name) {
		String val = (String)params.remove(name);
		if (val != null)
			representation = null;
		return val;
	}

	public final int removeParams(Request request) {
		Enumeration en = request.getParamNames();
		int n = 0;
		while (en.hasMoreElements()) {
			String name = (String)en.nextElement();
			if (params.remove(name) != null) {
				n++;
			}
		}
		if (n > 0)
			representation = null;
		return n;
	}

	public final void setParam(String name, String val) {
		representation = null;
		params.put(name, val);
	}

	/**
	 * The value is stored URL-encoded with the platform default encoding, and getParam returns it
	 * in that form.
	 */
	public final void setEncodedParam(String name, String val) {
		setParam(name, URLEncoder.encode(val));
	}

	public final void setParams(Request request) {
		Enumeration en = request.getParamNames();
		while (en.hasMoreElements()) {
			String name = (String)en.nextElement();
			params.put(name, request.getParam(name));
		}
		representation = null;
	}

	public final int countParams() {
		return params.size();
	}

	public final boolean hasParam(String name) {
		return params.containsKey(name);
	}
	/** 
	 * Returns the path part of the request (the part which stays before the question mark
	 * and after the prefix) 
	 */
	public final String getPath() {
		return path;
	}
	/** 
	 * Sets the path part of the request (the part which stays before the question mark
	 * and after the prefix) 
	 */
	public void setPath(String string) {
		path = string;
		representation = null;
	}

	public final String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		representation = null;
	}
	public String getTarget() {
		return target;
	}
	
	public void setTarget(String target) {
		this.target = target;
		representation = null;
	}
	public final Enumeration getParamNames() {
		return params.keys();
	}
	/**
	 * Sorting makes the text independent of Hashtable order: prefix "/x/", path "p", params b=2
	 * and a=1, and target "t" give "/x/p?a=1&b=2#t".
	 */
	public String toString() {
		if (representation != null)
			return representation;
		
		String names[] = new String[params.size()];
		Enumeration e = params.keys();
		int j = 0;
		while (e.hasMoreElements()) {
			names[j] = (String)e.nextElement();
			j++;
		}
		// After pass i, names[i] holds the smallest remaining name, so the array ends in ascending
		// order.
		for (int i = 0; i < names.length; i++)
		{
			for (j = i+1; j < names.length; j++)
			{
				if (names[i].compareTo(names[j]) > 0)
				{
					String s = names[i];
					names[i] = names[j];
					names[j] = s;
				}
			}
		}
		StringBuffer sb = new StringBuffer();

		if (names.length > 0) {
			sb.append(names[0] + "=" + params.get(names[0]));
			for (int i = 1; i < names.length; i++)
				sb.append("&" + names[i] + "=" + params.get(names[i]));
		}
		representation = 
			(path != null ? path + "?" : "") + sb.toString();
		if (target != null)
			representation += "#" + target;
		if (prefix != null)
			representation = prefix + representation;
		return representation;
	}
	
	public int length() {
		if (representation != null)
			return representation.length();
		return toString().length();
	}

	/**
	 * Prefix counts only when checkPrefix is true; path and target must match, null with null, and
	 * each parameter of the argument must appear here with the same value, so "p?a=1&b=2" includes
	 * "p?a=1" but not the reverse.
	 */
	public boolean includes(Request request, boolean checkPrefix) {
		if (checkPrefix) {
			if (prefix != null) {
				if (request.prefix == null || !prefix.equals(request.prefix))
					return false;
			}
			else if (request.prefix != null) {
					return false;
			}
		}

		if (path != null) {
			if (request.path == null || !path.equals(request.path))
				return false;
		}
		else if (request.path != null) {
			return false;
		}

		if (target != null) {
			if (request.target == null || !target.equals(request.target))
				return false;
		}
		else if (request.target != null) {
			return false;
		}

		Enumeration keys = request.params.keys();
		int keylen = 0;
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// A name missing here gives null, which equals rejects.
			if (!request.getParam(key).equals(params.get(key)))
				return false;
			keylen++;
		}
		return true;
	}
}
