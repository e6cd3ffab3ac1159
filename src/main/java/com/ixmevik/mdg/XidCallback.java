package com.ixmevik.mdg;

/**
 * Owner of an XID that was handed to a session from outside (no login request), see
 * push.SessionLauncher.
 */
public interface XidCallback {
}
