package com.ixmevik.util;

public class DirConcat {
  /**
   * The result has a single '/' at the join when at most one side has one. For example, "a/" and
   * "/b" give "a/b".
   */
  public final static String concat(String parent, String child) {
    // Parent is null
	if (parent == null) {
	  return child;
	}
	
	// Child is null
	if (child == null) {
	  return parent;
	}

    if (parent.endsWith("/")) {
	  if (child.startsWith("/")) {
		return parent + child.substring(1);
	  } else {
		return parent + child;
	  }
	} else { // Parent does not end with '/'
	  if (child.startsWith("/")) {
		return parent + child;
	  } else {
		return parent + "/" + child;
	  }
	} 
  }
}
