package com.ixmevik.net;

import com.ixmevik.log.Logger;

public interface NetConstants {

    /**
     * Interface fields are implicitly static and final, so every implementing class shares this
     * single "net" logger.
     */
    Logger LOGGER = Logger.getLogger("net");
}
