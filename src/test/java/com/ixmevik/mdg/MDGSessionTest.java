package com.ixmevik.mdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The session's jobs against the stand-in, whose clock is 5 s ahead: the delta time and the
 * cache expiry it shifts, and the refetch of the format container.
 */
public class MDGSessionTest {

  @Test(timeout = 20000)
  public void deltaTimeShiftsCacheExpiryAndFormatsAreRefetched() throws Exception {
    MDGSession s = StandIn.session("CACHE_ADJUST_EXPIRY_TIME=true", "CACHE_ADJUST_EXPIRY_INTERVAL=200");
    assertSame(s, MDGSession.getSessions().get(s.getIDString()));
    while (Math.abs(s._current_delta_time.longValue() - StandIn.CLOCK_OFFSET) > 1000)
      Thread.sleep(20);
    // DeltaTimeProducer asks for the server time again every 200 ms
    int fetched = s.nrNetRequests;
    Thread.sleep(700);
    assertTrue(s.nrNetRequests >= fetched + 2);

    // the quote expires 1 s after the answer in server time, so in the cache 1 s from now
    String r = "general/quote?ID_NOTATION=20735";
    MDGObject q = MDGObject.getInstance(s, r);
    long delta = s._current_delta_time.longValue();
    assertEquals(q.getExpiresTime() - delta, s.getMDGObjectCache().getElement(q.getRequest().toString(), true).getExpires());
    assertSame(q, MDGObject.getInstance(s, r));
    while (System.currentTimeMillis() <= q.getExpiresTime() - delta)
      Thread.sleep(20);
    assertNotSame(q, MDGObject.getInstance(s, r));

    FormatContainer formats = s.getFormatContainer();
    assertTrue(formats.getExpiresTime() > System.currentTimeMillis());
    new FormatProducer(s).produce();
    assertNotSame(formats, s.getFormatContainer());
    assertEquals("#,##0.0000", s.getFormatContainer().getDefinition("PRICE").getPattern(-0.5));
    s.close();
    assertTrue(s.isClosed() && MDGSession.getSessions().get(s.getIDString()) == null);
  }
}
