/*
 * Shared constants for the mdg package, covering authentication key names, a logger, an HTTP
 * header name, module names, request length limits and output type codes, all implicitly public
 * static final.
 */
package com.ixmevik.mdg;

import com.ixmevik.log.Logger;

public interface MDGConstants {
    //client-server authentication
    String AUTH_SHORT_NAME_APPLICATION = "SHORT_NAME_APPLICATION";
    String AUTH_ID_APPLICATION = "ID_APPLICATION";
    String AUTH_LOGIN_USER = "LOGIN_USER";
    String AUTH_LOGIN_CUSTOMER = "LOGIN_CUSTOMER";
    String AUTH_NAME_XID = "XID";

    /**
     * One logger, created when the interface is initialised and shared by every class reading it.
     */
    Logger LOGGER = Logger.getLogger("mdg");

    String HTTP_HEADER_MDG_VERSION = "JMDG-Version";

    String STATS_MODULE_NAME = "STATS_MODULE";
    String NON_BLOCKING_MODULE_NAME = "NON_BLOCKING_MODULE";
    String CACHE_MODULE_NAME = "CACHE_MODULE";
    String REQUESTHANDLER_MODULE_NAME = "REQUESTHANDLER_MODULE";
    int MAX_GET_REQUEST_LENGTH_LOWER_BOUND = 1900;
    int DEFAULT_MAX_GET_REQUEST_LENGTH = 4000;
    int DEFAULT_MAX_POST_REQUEST_LENGTH = 64000;

    int OUTTYPE_FORMATTED = 1;
    int OUTTYPE_VALUE = 2;
    int OUTTYPE_RAW = 3;
}
