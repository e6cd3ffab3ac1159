/*
 * Checks that InstrumentContainer.getInstrumentList turns a request into an array of ID:TOOL
 * entries read through the session. It also checks that a session-wide DEFAULT_BLOCKSIZE does not
 * shorten the list unless the request itself carries BLOCKSIZE.
 */
package com.ixmevik.mdg.tools;

import static org.junit.Assert.assertEquals;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.StandIn;

import java.util.Arrays;

import org.junit.Test;

public class InstrumentContainerTest {

  @Test
  public void readsTheNotationListWithBlocksizeZeroUnlessGiven() throws Exception {
    // DEFAULT_BLOCKSIZE=2 would cut the list if BLOCKSIZE=0 were not set
    MDGSession s = StandIn.session("DEFAULT_BLOCKSIZE=2");
    try {
      assertEquals("[20735:IND, 161766:STO, 324977:STO, 1543196:WAR, 1929749:CER, 1937897:BON, 150288:FUN]",
          Arrays.toString(InstrumentContainer.getInstrumentList(s,
              "general/prices/bidask?ID_EXCHANGE=@DE&QUALITY=RLT&VERSION=2&ID_CONTRIBUTOR=CITI")));
      // The path before the query is x here, and the expected result shows only the ID_TOOL filter
      // narrowing the list.
      assertEquals("[161766:STO, 324977:STO, 20722:STO]", Arrays.toString(InstrumentContainer.getInstrumentList(s, "x?ID_TOOL=STO")));
      // A BLOCKSIZE of 1 in the request keeps only the first entry of the full list.
      assertEquals("[20735:IND]", Arrays.toString(InstrumentContainer.getInstrumentList(s, "x?BLOCKSIZE=1")));
    } finally {
      s.close();
    }
  }
}
