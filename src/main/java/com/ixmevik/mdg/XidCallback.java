package com.ixmevik.mdg;

/**
 * Owner of an XID that was handed to a session from outside (no login request); the session
 * keeps it with the XID.
 */
public interface XidCallback {
}
