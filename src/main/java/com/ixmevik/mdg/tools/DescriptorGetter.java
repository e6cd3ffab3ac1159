/*
 * Fetches descriptor objects for a list of instruments and hands each result to a
 * DescriptorCallback. getDescriptors splits the instruments across producer threads. Each thread
 * cuts its share into batches in getInternalDescriptor, builds a general or tool URI per
 * instrument from its descriptor type, and fetches the batch with MDGObject.getArray. Failures
 * that match the retry rules are collected and requested again recursively until MAX_RETRIES is
 * used up. The static tool2Descr cache is shared by all threads and calls, and the last thread to
 * finish calls callback.finished once with the full input array.
 */
package com.ixmevik.mdg.tools;

import com.ixmevik.exceptions.NestedException;
import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.net.HttpError;
import com.ixmevik.util.MutableInteger;
import com.ixmevik.util.NonBlockingFactory;
import com.ixmevik.util.Producer;
import com.ixmevik.util.ProducerException;

import java.util.Hashtable;
import java.util.Vector;

public class DescriptorGetter {
    /**
     * Maps a tool id to its descriptor type as an Integer. It is filled from DescriptorConfig on
     * first lookup and overwritten with GENERAL_DESCRIPTOR when a tool has no URI prefix.
     * Hashtable is synchronized, so the producer threads can share it.
     */
    private static Hashtable tool2Descr = new Hashtable();
    
    /**
	 * Request descriptor objects for a list of instruments. The list of
	 * instruments is split into smaller chunks which are processed in
	 * parallel in separate threads.
	 * 
	 * @param session the mdg session.
	 * @param config the configuration.
	 * @param callback the callback.
	 * @param instruments the array of instruments.
	 */
    public static void getDescriptors(final MDGSession session,
            final DescriptorConfig config,
            final DescriptorCallback callback,
            final Instrument[] instruments) {
        // These hard-coded defaults apply only when the config returns null for the key.
        int chunkSize = 50;
        Integer chunkSizeInt = config.getInteger("CHUNK_SIZE");
        
        if (chunkSizeInt != null) {
            chunkSize = chunkSizeInt.intValue();
        }
        
        int threadLimit = 5;
        Integer threadLimitInt = config.getInteger("NUMBER_THREADS");
        
        if (threadLimitInt != null) {
            threadLimit = threadLimitInt.intValue();
        }
        
        // One thread per started batch of chunkSize instruments, capped by threadLimit. With a
        // batch size of 50, 230 instruments give min(230/50+1, 5) = 5 threads and 20 instruments
        // give min(0+1, 5) = 1.
        final int threads = Math.min((instruments.length / chunkSize) + 1,
                threadLimit);
        
        int maxRetriesInt = 2;
        Integer maxRetriesInteger = config.getInteger("MAX_RETRIES");
        
        if (maxRetriesInteger != null) {
            maxRetriesInt = maxRetriesInteger.intValue();
        }
        
        final int maxRetries = maxRetriesInt;
        // Counts finished producers. Every update happens under its own monitor, so exactly one
        // producer sees the count reach threads.
        final MutableInteger finishedCounter = new MutableInteger(0);
        
        NonBlockingFactory nbfactory = new NonBlockingFactory(threads,
                threads + 2, "DESCR");
    
        for (int i = 0; i < threads; i++) {
            // Numbered from 1, because getInstrumentChunk treats threadNo == threadCnt as the last
            // share, which takes the remainder.
            final int threadNo = i + 1;
            
            nbfactory.create(new Producer() {
                public void produce() {
                    long startTime = System.currentTimeMillis();
                    
                    // Each producer takes its own slice of the original array and requests it in
                    // batches; the call returns only after that slice's retries are done too.
                    Instrument[] instrumentArr = getInstrumentChunk(instruments,
                            threads, threadNo);
                    getInternalDescriptor(session, config, callback,
                            instrumentArr, maxRetries, 0);
                    
                    if (Log.isInfoEnabled()) {
                        Log.info("Finished descriptor-request of thread " +
                                Thread.currentThread().toString() +
                                " after " +
                                (System.currentTimeMillis() - startTime) +
                                "ms for " +
                                instrumentArr.length +
                                " instruments");
                    }
                    
                    // callback.finished runs on whichever producer finishes last, after every
                    // thread's addDescriptor calls and retries. An exception from it is logged and
                    // swallowed.
                    synchronized(finishedCounter) {
                        finishedCounter.increment();
                        
                        if (finishedCounter.getValue() == threads) {
                            try {
                                callback.finished(instruments);
                            }
                            catch (Exception exc) {
                                if (Log.isWarnEnabled()) {
                                    Log.warn("Descriptor(Finished)Callback for notations " +
                                            instruments + " threw exception", exc);
                                }
                            }
                        }
                    }
                }
            }, "requesting chunk of descriptor objects");
        }
    }

    /**
	 * Request descriptor objects for a subset of a list of instruments.
	 * 
	 * @param session the mdg session.
	 * @param config the configuration.
	 * @param callback the callback, which will be called for every descriptor
	 *        which had been read.
	 * @param instruments the array of instruments.
	 * @param chunkOffset the offset of the instrument array.
	 * @param chunkLength the length of the instruments which are to be read,
	 *        starting at chunkOffset.
	 */
    public static void getDescriptors(final MDGSession session,
            final DescriptorConfig config,
            final DescriptorCallback callback,
            final Instrument[] instruments,
            final int chunkOffset,
            final int chunkLength) {
        // Accepts only slices inside the array: with 10 instruments, offset 8 and length 2 pass,
        // but length 3 fails because 8+3 > 10. A passing slice is copied and handled like a full
        // list.
        if (chunkOffset >= instruments.length ||
                chunkLength + chunkOffset > instruments.length) {
            if (Log.isWarnEnabled()) {
                Log.warn("Received invalid arguments in getDescrptors: " +
                        "length=" + chunkLength + ";offset=" + chunkOffset +
                        ";instruments.length=" + instruments.length);
            }
            
            return;
        }
        
        Instrument[] chunk = new Instrument[chunkLength];
        System.arraycopy(instruments, chunkOffset, chunk, 0, chunkLength);
        getDescriptors(session, config, callback, chunk);
    }

    /**
     * Requests the instruments in consecutive batches of CHUNK_SIZE and calls the callback for
     * every instrument not queued for retry. After the last batch it recurses once with the retry
     * list and retryCount + 1. Each deeper level reruns the same batching over the smaller list.
     */
    private static void getInternalDescriptor(final MDGSession session,
            final DescriptorConfig config,
            final DescriptorCallback callback,
            final Instrument[] instruments,
            int maxRetries,
            int retryCount) {
        MDGObject[] descriptorArr;
        int chunkSize = 50;
        Integer chunkSizeInt = config.getInteger("CHUNK_SIZE");
        
        if (chunkSizeInt != null) {
            chunkSize = chunkSizeInt.intValue();
        }
        
        // offset counts finished batches and origCnt is the absolute index into instruments across
        // all batches. They advance together, so each batch starts where the previous one ended.
        int offset = 0;
        int origCnt = 0;
        Vector retryVec = new Vector();
        
        do {
            Vector uriVec = new Vector();
            Vector instrumentVec = new Vector();
            // Takes the remaining count, capped at chunkSize: 120 instruments with size 50 give
            // batches of 50, 50 and 20.
            int curLen = instruments.length - offset * chunkSize;
            int curChunkSize = (curLen < chunkSize ? curLen : chunkSize);
            
            for (int i = 0; i < curChunkSize; i++, origCnt++) {
                String toolId = instruments[origCnt].getIdTool();
                
                if (Log.isTraceEnabled()) {
                    Log.trace("Found descriptor type "
                            + getDescriptorType(toolId, config)
                            + " for idTool " + toolId);
                }
                
                // Only GENERAL and TOOL types add a URI, and uriVec and instrumentVec always grow
                // together, so fetched result i pairs with instrumentVec element i. IGNORE
                // instruments are reported at once with two nulls. Any other type is logged and
                // gets no callback at all.
                switch (getDescriptorType(toolId, config)) {
                    case DescriptorConfig.GENERAL_DESCRIPTOR:
                        uriVec.addElement(
                                getDescriptorURI(instruments[origCnt],
                                        config, true));
                        instrumentVec.addElement(instruments[origCnt]);
                        break;
                    case DescriptorConfig.TOOL_DESCRIPTOR:
                        uriVec.addElement(
                                getDescriptorURI(instruments[origCnt],
                                        config, false));
                        instrumentVec.addElement(instruments[origCnt]);
                        break;
                    case DescriptorConfig.IGNORE_DESCRIPTOR:
                        try {
                            callback.addDescriptor(instruments[origCnt], null,
                                    null);
                        }
                        catch (Exception exc) {
                            if (Log.isWarnEnabled()) {
                                Log.warn("DescriptorCallback for instrument " +
                                        instruments[origCnt] +
                                        " threw exception", exc);
                            }
                        }
                        break;
                    default:
                        if (Log.isWarnEnabled()) {
                            Log.warn("Wrong config value for id_tool " +
                                    "of instrument " + instruments[origCnt]);
                        }
                        break;
                }
            }
            
            String[] uriArr = new String[uriVec.size()];
            uriVec.copyInto(uriArr);
            
            if (Log.isDebugEnabled()) {
                String uriStr = "";
                
                for (int i = 0; i < uriArr.length; i++) {
                    uriStr += uriArr[i] + ";";
                }
                
                Log.debug("Requesting " + uriArr.length + " descriptors: " +
                        uriStr);
            }

            // Fetched with the cache bypassed. The loop below reads results by position, so it
            // depends on one result per URI, in URI order.
            descriptorArr = MDGObject.getArray(session, uriArr, MDGSession.BYPASS_CACHE_REQUEST);
            
            for (int i = 0; i < descriptorArr.length; i++) {
                Instrument instrument = (Instrument)instrumentVec.elementAt(i);
                
                // An invalid result is considered for retry only while retryCount < maxRetries.
                // Once the limit is reached, invalid results go to the callback like any other.
                if (!descriptorArr[i].isValid() && retryCount < maxRetries) {
                    NestedException exc = descriptorArr[i].getNetException();
                    Throwable nestedThrowable =
                        (exc != null ? exc.getNestedThrowable() : null);
                    
                    // check for retry-cases
                    if (descriptorArr[i].getStatusCode() == -2) {
                        // Because && binds tighter than ||, this reads: (exc is non-null and is an
                        // HttpError whose code is not 4xx) or (the nested throwable is a
                        // ProducerException with state 1). Under the first branch an HttpError 503
                        // is retried and a 404 is not.
                        if (exc != null &&
                                (exc instanceof HttpError &&
                                        ((HttpError)exc).getHttpErrorCode() / 100 !=
                                        4) ||
                                        (nestedThrowable != null &&
                                                nestedThrowable instanceof
                                                ProducerException &&
                                                ((ProducerException)
                                                        nestedThrowable).
                                                        getState() ==
                                                1)) {
                            retryVec.addElement(instrument);
                            
                            // skip the callback call for instruments to retry
                            continue;
                        }
                    }
                }
                
                try {
                    // The type is read again from tool2Descr, which getDescriptorURI may have
                    // switched to GENERAL_DESCRIPTOR. A tool without its own prefix is therefore
                    // reported in the general slot, matching the URI that was requested.
                    switch (getDescriptorType(instrument.getIdTool(), config)) {
                        case DescriptorConfig.GENERAL_DESCRIPTOR:
                            callback.addDescriptor(instrument,
                                    descriptorArr[i], null);
                            break;
                        case DescriptorConfig.TOOL_DESCRIPTOR:
                            callback.addDescriptor(instrument, null,
                                    descriptorArr[i]);
                            break;
                        // IGNORE instruments queued no URI, so they should never reach this
                        // switch.
                        case DescriptorConfig.IGNORE_DESCRIPTOR:
                        default:
                            if (Log.isWarnEnabled()) {
                                Log.warn("Unexpected default in getDescriptor: " +
                                        instrument.getIdTool() + ":" +
                                        getDescriptorType(instrument.getIdTool(),
                                                config));
                            }
                            break;
                    }
                }
                catch (Exception exc) {
                    if (Log.isWarnEnabled()) {
                        Log.warn("DescriptorCallback for instrument " +
                                instrument + " threw exception", exc);
                    }
                }
            }
            
            // Retries start only after the final batch, so every first-pass callback for this list
            // happens before any retry callback. The recursive call finishes before this method
            // returns.
            if (origCnt >= instruments.length) {
                if (retryVec.size() > 0 && retryCount < maxRetries) {
                    retryCount++;
                    
                    if (Log.isInfoEnabled()) {
                        Log.info("Retry (" + retryCount + ") to get " +
                                retryVec.size() + " descrptors");
                    }
                    
                    Instrument[] retryInstruments = new Instrument[retryVec.
                                                                   size()];
                    retryVec.copyInto(retryInstruments);
                    getInternalDescriptor(session, config, callback,
                            retryInstruments, maxRetries, retryCount);
                }
            }
            
            offset++;
        } while (origCnt < instruments.length);
    }

    /**
     * Builds "/<prefix>/descriptor.csv?ID_NOTATION=<notation>". The prefix is "general" for
     * general descriptors, otherwise the ToolList value for the instrument's tool id.
     */
    private static String getDescriptorURI(Instrument instrument,
            DescriptorConfig config, boolean general) {
        String prefix = (general ? "general" :
            (String)MDGToolBox.ToolList.get(instrument.getIdTool()));

        // Without a ToolList entry for the tool, the GEN entry's value becomes the prefix and the
        // cache marks the tool GENERAL_DESCRIPTOR. That mark holds for all later lookups,
        // including the callback switch of this same batch.
        if (prefix == null) {
            if (Log.isWarnEnabled()) {
                Log.warn("Couldn't find tool-descriptor for tool " +
                        instrument.getIdTool());
            }
            
            // fall back to general descriptor for this tool
            prefix = (String)MDGToolBox.ToolList.get(DescriptorProperties.GEN);
            tool2Descr.put(instrument.getIdTool(), new Integer(DescriptorConfig.GENERAL_DESCRIPTOR));
        }

        return "/" + prefix + "/descriptor.csv?ID_NOTATION=" +
                instrument.getIdNotation();
    }

    /**
     * The first lookup per tool asks DescriptorConfig and stores the answer. Later lookups return
     * the cached value without consulting config.
     */
    private static int getDescriptorType(String idTool,
            DescriptorConfig config) {
        Integer type = (Integer)tool2Descr.get(idTool);
        
        if (type == null) {
            type = new Integer(config.getDescriptorValue(idTool));
            
            if (Log.isTraceEnabled()) {
                Log.trace("Adding tool " + idTool + " with value " +
                        type.intValue() + " to tool2Descr hash");
            }
            
            tool2Descr.put(idTool, type);
        }
        
        return type.intValue();
    }
    
    private static Instrument[] getInstrumentChunk(Instrument[] instruments,
            int threadCnt, int threadNo) {
        // Each thread gets length / threadCnt instruments starting at chunkSize * (threadNo - 1),
        // and the last thread also takes length % threadCnt. For example, 103 instruments over 3
        // threads give 34 at 0, 34 at 34 and 35 at 68, ending exactly at 103.
        int chunkSize = instruments.length / threadCnt;
        int size = chunkSize;
        
        // the last thread also takes the remainder
        if (threadCnt == threadNo) {
            size += (instruments.length % threadCnt);
        }
        
        Instrument[] group = new Instrument[size];
        System.arraycopy(instruments, chunkSize * (threadNo - 1), group, 0,
                group.length);
        
        return group;
    }    
}
