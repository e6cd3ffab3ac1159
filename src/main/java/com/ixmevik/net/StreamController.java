/*
 * Holds an input stream so it can be closed later in one call; close does nothing for a null
 * stream and logs any failure at debug level instead of throwing it.
 */
package com.ixmevik.net;

import com.ixmevik.log.Log;

import java.io.InputStream;

public class StreamController
{
    private InputStream stream = null;

    public StreamController(InputStream stream)
    {
        this.stream = stream;
    }

    public void close()
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (Exception e)
            {
                if (Log.isDebugEnabled())
                {
                    Log.debug("Exception occured while closing stream ", e);
                }
            }
        }
    }
}
