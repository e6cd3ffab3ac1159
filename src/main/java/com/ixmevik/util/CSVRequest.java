package com.ixmevik.util;

/**
 * A request for a CSV path. The path is normalized so that it starts with '/' and ends with ".csv",
 * e.g. new CSVRequest("proposals") gets the path "/proposals.csv".
 */
public class CSVRequest extends Request {
  public CSVRequest() {
  }

  public CSVRequest(CSVRequest request) {
	  super(request);
  }

  public CSVRequest(String path) {
    super(path);
	// A null path is kept as is and normalization is skipped.
	if (path == null) {
	  return;
	}
    normalizePath();
  }

  public void setPath(String path) {
    this.path = path;
    normalizePath();
    this.representation = null;
  }

  /**
   * Empty paths are left untouched. Example: "proposals" becomes "/proposals.csv", while "/a.csv"
   * is left unchanged.
   */
  private void normalizePath() {
    if ((path == null) || (path.length() == 0)) {
      return;
    }

    if (!this.path.startsWith("/")) {
      this.path = "/" + this.path;
    }
    if (!this.path.endsWith(".csv")){
      this.path = this.path + ".csv";
    }
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;

	// Do not allow trailing '/'
    if (this.prefix.endsWith("/")) { 
      this.prefix = this.prefix.substring(0, this.prefix.length() - 1);
    }
    this.representation = null;
  }

  /**
   * Adds more levels of subdirectories in front of this request's path.
   * 
   * @param prePathInformation the directories to put in front of the path
   */
  public void prependPath(String prePathInformation) {
    if (prePathInformation == null) {
      return;
    }
	// Example: "a/b/" with path "/x.csv" gives "/a/b/x.csv".
	if (! prePathInformation.startsWith("/")) {
	  prePathInformation = "/" + prePathInformation;
	}

	if (prePathInformation.endsWith("/")) {
	  prePathInformation = prePathInformation.substring(0, prePathInformation
        .length()
        - 1);
	}

    path = prePathInformation + path;
    representation = null;
  }
}
