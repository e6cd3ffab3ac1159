package com.ixmevik.mdg.tools;

import com.ixmevik.mdg.MDGObject;

/**
 * Receives the results of DescriptorGetter.getDescriptors. The calls come from the worker threads
 * of the getter, so an implementation shared between threads has to be thread-safe.
 */
public interface DescriptorCallback {
    /**
     * Called once per instrument. Only the descriptor the config asks for is set, the other one is
     * null; both are null for an instrument whose tool is ignored. A descriptor that could not be
     * fetched is passed as an invalid object.
     *
     * @param instrument the instrument.
     * @param generalDescriptor the general descriptor, or null.
     * @param toolDescriptor the tool descriptor, or null.
     */
    public void addDescriptor(Instrument instrument, MDGObject generalDescriptor,
            MDGObject toolDescriptor);

    /**
     * Called once after the last descriptor of a getDescriptors call.
     *
     * @param instruments all instruments of the call.
     */
    public void finished(Instrument[] instruments);
}
