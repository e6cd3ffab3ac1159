/*
 * Extends CSVRequest with a name derived from the request path and cached until the representation
 * is cleared.
 */
package com.ixmevik.mdg;

import com.ixmevik.util.CSVRequest;

/**
 * Request wrapper for MDG
 */
public class MDGRequest extends CSVRequest {

	private String name = null;

	public MDGRequest(String path) {
		super(path);
	}

	public MDGRequest(MDGRequest req) {
		super(req);
		// The copy keeps the source's cached name so it need not be derived again.
		if (req.name != null)
			name = new String(req.name);
	}

	public final String getName() {
		// Derives the name when there is no representation or no cached name, e.g. path
		// "/prices.csv" becomes "prices".
		if (representation == null || name == null) {
			// With no path, null is returned and nothing is cached.
			if (path == null)
				return null;
			name = path;
			if (name.startsWith("/"))
				name = name.substring(1);
			if (name.endsWith(".csv"))
				name = name.substring(0, name.length() - 4);
		}
		return name;
	}

	public String toString() {
		if (representation == null)
			name = null;
		return super.toString();
	}
}
