package com.ixmevik.net;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

/**
 * A class that represents an HTTP response message: its header and its
 * (decompressed) body.
 */
public class HttpResponseMessage implements NetConstants {
  private HttpResponseHeader header;
  private byte[] body;

  public int headerLength, bodyLength, compressedLength, totalLength;
  public boolean gzipped;
  
  /**
   * Create a message from a response header and the raw body bytes.
   *
   * @param hdr the response header
   * @param body the raw body bytes, possibly gzip compressed
   *
   * @exception NetException an error occurred while decompressing
   */
  public HttpResponseMessage(HttpResponseHeader hdr, byte[] body) throws NetException {
    this.header = hdr;
    this.headerLength = this.header.length;

    // If the content was encoded with GZIP compression then decompress it 
    // on-the-fly.
    if (this.header.getContentEncoding() == 1 && body.length > 0){
      if (LOGGER.isTraceEnabled())
        LOGGER.trace("processing gzipped message for header "+hdr.getID());
      this.gzipped = true;
      this.compressedLength = body.length;
      
      // assume approximately 8 to 1 compression ratio to start
      byte[] buf = new byte[body.length * 8];
      try (GZIPInputStream is = new GZIPInputStream( new ByteArrayInputStream( body, 0, body.length ))) {
        // an empty decompressed stream reports -1 on the first read
        int pos=Math.max(is.read(buf), 0);
        for(;;) {
          if (pos >= buf.length) {
            // buffer full; double its size
            byte[] tmp = buf;
            buf = new byte[buf.length*2];
            System.arraycopy(tmp,0,buf,0,pos);
          }
          int len = is.read(buf, pos, buf.length-pos);
          if (len <= 0) {
            break;
          }
          pos += len;
        }    
        this.body = new byte[pos];
        System.arraycopy(buf,0,this.body,0,pos);
      } catch (Exception ex) {
        throw new ServerIOException("trouble with gzip decompression", ex);
      }          
    } else {
      this.gzipped = false;
      this.body = body;
    }
    
    this.bodyLength = this.body.length;
    this.totalLength = this.headerLength + (this.gzipped ? this.compressedLength : this.bodyLength);

    if (LOGGER.isDebugEnabled())
      LOGGER.debug("content:"+(new String(this.body)));	
  }

  /**
   * Get the header.
   *
   * @return the header
   */
  public final HttpResponseHeader getHeader() { return this.header; }

  /**
   * Get the body.
   *
   * @return the body
   */
  public final byte[] getBody() { return this.body; }
}
